package com.sellalia.common.bean;

/**
 * 期权账户查询请求 (fund account and password)
 */
public class AccountParams {

    public int accountType;
    public String clientCode;
    public String fundAccount;
    public String password;
    public int queryType;
}
