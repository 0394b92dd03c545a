package com.sellalia.common.bean;

/**
 * Request of [146,216] 锁定/解锁委托, sent by TradeConnection; SubmitOrderRequest carries its fields.
 */
public interface Query216Params {
}
