/*
 * Holds fixed-width request fields: bytes for market, period and the types, a short version and
 * two int client fields.
 */
package com.sellalia.common.bean;

/**
 * K线请求 ([145,32])
 */
public class LoginBean {

    public String account;
    public byte accountType;
    public int clientInfo;
    public int clientMac;
    public String code;
    public byte loginType;
    public byte market;
    public byte period;
    public byte terminalType;
    public short version;
}
