package com.sellalia.common.bean;

/**
 * Request of [146,215] 可锁定证券查询, sent by TradeConnection; FundParams carries its fields.
 */
public interface Query215Params {
}
