package com.sellalia.common.bean;

/**
 * Request of [146,225]/[146,240] 按日期区间查询, sent by TradeConnection; OrderParams carries its fields.
 */
public interface Query225Params {
}
