/*
 * Holds a paged query; pageNo, pageSize and offset are ints, 0 until set, and securityCode is a
 * String.
 */
package com.sellalia.common.bean;

/**
 * 股票持仓查询请求 ([146,10])
 */
public class PositionParams {

    public String fundAccount;
    public int market;
    public int offset;
    public int pageNo;
    public int pageSize;
    public String password;
    public int queryFlag;
    public int queryType;
    public String securityCode;
}
