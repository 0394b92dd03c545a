package com.sellalia.common.bean;

/**
 * 成交明细请求 ([145,14]): market, code and how many ticks to fetch
 */
public class AccountBean {

    public String account;
    public byte accountType;
    public String code;
    public int count;
    public byte market;
    public Integer queryType;
}
