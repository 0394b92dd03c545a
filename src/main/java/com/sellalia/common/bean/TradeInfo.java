package com.sellalia.common.bean;

/**
 * 委托-成交-持仓-查询的保留 key value
 */
public class TradeInfo {
}
