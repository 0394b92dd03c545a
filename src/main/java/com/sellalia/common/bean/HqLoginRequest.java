/*
 * Holds quote login data as public fields; numeric codes such as brokerCode, qsdm and pmdVersion
 * are ints and read 0 if never set.
 */
package com.sellalia.common.bean;

/**
 * 行情登录请求 ([144,7])
 */
public class HqLoginRequest {

    public int brokerCode;
    public String deviceToken;
    public String ext;
    public int osType;
    public String passport;
    public String phone;
    public int pmdType;
    public int pmdVersion;
    public int product;
    public int qsdm;
    public String version;
    public String yybdm;
}
