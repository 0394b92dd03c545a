package com.sellalia.common.bean;

/**
 * Request of [146,21] 行权协议查询, sent by TradeConnection; AccountQueryRequest carries its fields.
 */
public interface Query21Params {
}
