/*
 * Common account, credential and market fields that the order, entrust and stock-account beans
 * extend.
 */
package com.sellalia.common.bean;

public class BaseTradeBean {
    public int type;

    public String accountName;

    /**
     * 资金账户
     */
    public String fundAccount;

    /**
     * 交易密码
     */
    public String password;

    public int market;

    public String token;

    public String shareholderCode;
}
