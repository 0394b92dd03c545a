package com.sellalia.common.bean;

/**
 * Request of [146,228] 锁定查询, sent by TradeConnection; LockableQueryRequest carries its fields.
 */
public interface Query228Params {
}
