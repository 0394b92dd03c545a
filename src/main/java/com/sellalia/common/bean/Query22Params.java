package com.sellalia.common.bean;

/**
 * Request of [146,22] 协议行权签署, sent by TradeConnection; ConditionOrderParams carries its fields.
 */
public interface Query22Params {
}
