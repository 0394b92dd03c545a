/*
 * Implements the empty Query21Params interface, so it can be passed wherever that type is taken.
 */
package com.sellalia.common.bean;

/**
 * 协议行权查询请求 ([146,21])
 */
public class AccountQueryRequest implements Query21Params {

    public String fundAccount;
    public String password;
    public int queryType;
}
