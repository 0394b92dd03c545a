/*
 * Holds two String fields, fund account and password, both null until set.
 */
package com.sellalia.common.bean;

/**
 * 资金查询请求 ([146,2])
 */
public class CapitalQueryRequest {

    public String fundAccount;
    public String password;
}
