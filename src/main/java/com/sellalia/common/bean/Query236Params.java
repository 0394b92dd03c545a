package com.sellalia.common.bean;

/**
 * Request of [146,236], sent by TradeConnection.
 */
public interface Query236Params {
}
