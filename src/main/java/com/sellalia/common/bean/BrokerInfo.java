package com.sellalia.common.bean;

/**
 * 券商 (brokers.cfg): 券商序列号 and name
 */
public class BrokerInfo {

    public int code;
    public String name;
}
