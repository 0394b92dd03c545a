package com.sellalia.common.bean;

/**
 * Request of [146,231] 自动行权设置, sent by TradeConnection; StockAccountInfo carries its fields.
 */
public interface Query231Params {
}
