/*
 * Implements the empty Query232Params interface, so it can be passed wherever that type is taken.
 */
package com.sellalia.common.bean;

/**
 * 自动行权撤销请求 ([146,232])
 */
public class CancelOrderParams implements Query232Params {

    public String contractCode;
    public String fundAccount;
    public int market;
    public String password;
    public String shareholderAccount;
}
