/*
 * Holds server addresses and version texts as Strings; any that are not yet filled stay null.
 */
package com.sellalia.common.bean;

/**
 * 当前连接的服务器地址与版本
 */
public class ConnectAddress {

    public String address;
    public String gpServerVersion;
    public String gpTradeAddress;
    public String hqAddress;
    public String qqServerVersion;
    public String qqTradeAddress;
}
