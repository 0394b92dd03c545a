/*
 * Account fields for the cancel, order and trade queries.
 */
package com.sellalia.futures.trade.params;

/**
 * 期货撤单、委托、成交查询参数：[180,56]、[180,52]、[180,53]
 */
public class OrderQueryParams {
    public String accountType;// 账号类别
    public String account;// 期货资金账号
}
