/*
 * Holds a position query with startIndex and queryCount as paging ints; market is a byte.
 */
package com.sellalia.common.bean;

/**
 * 策略下单用的股票持仓查询请求
 */
public class QueryAccountPosition {

    public String accountCode;
    public byte market;
    public String password;
    public int queryCount;
    public int startIndex;
    public String stockCode;
}
