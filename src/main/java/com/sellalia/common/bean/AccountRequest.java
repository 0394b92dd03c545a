/*
 * Holds device login data as public fields; platform, product and qsdm are ints and read 0 when
 * unset.
 */
package com.sellalia.common.bean;

/**
 * 设备登录请求 (certify login)
 */
public class AccountRequest {

    public String deviceId;
    public String deviceToken;
    public String password;
    public String phone;
    public int platform;
    public int product;
    public int qsdm;
    public String version;
    public String yybdm;
}
