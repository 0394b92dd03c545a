/*
 * Implements the empty Query22Params interface; triggerPrice is text, while conditionId and market
 * are ints that read 0 when unset.
 */
package com.sellalia.common.bean;

/**
 * 协议行权签署请求 ([146,22])
 */
public class ConditionOrderParams implements Query22Params {

    public int conditionId;
    public String fundAccount;
    public int market;
    public String password;
    public String shareholderAccount;
    public String triggerPrice;
}
