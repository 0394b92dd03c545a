package com.sellalia.common.bean;

/**
 * Request of [146,232] 自动行权撤销, sent by TradeConnection; CancelOrderParams carries its fields.
 */
public interface Query232Params {
}
