/*
 * Implements the empty Query215Params interface; side and market are ints, 0 until set.
 */
package com.sellalia.common.bean;

/**
 * 可锁定证券查询请求 ([146,215])
 */
public class FundParams implements Query215Params {

    public String contractCode;
    public String fundAccount;
    public int market;
    public String password;
    public String shareholderAccount;
    public int side;
}
