/*
 * Holds quote request fields; market and accountType are bytes, start and offset are ints.
 */
package com.sellalia.common.bean;

/**
 * 行情请求
 */
public class QuoteBean {

    public String account;
    public byte accountType;
    public String code;
    public byte market;
    public int offset;
    public int start;
}
