/*
 * Holds trade login data as plain public fields; when Gson saves the object, it writes every field
 * except password.
 */
package com.sellalia.common.bean;

/**
 * 交易登录请求 ([146,1]); saved with Gson, without the password
 */
public class LoginRequest {

    public String account;
    public int accountType;
    public String appVersion;
    public String authCode;
    public int authType;
    public int channel;
    public String clientHost;
    public int clientType;
    public String deviceModel;
    public String fileVersion;
    public String imei;
    public int lang;
    public String localIp;
    public int loginFlag;
    public int loginOption;
    public int loginType;
    public String macAddress;
    public int occupyAccount;
    public int pageIndex;
    /**
     * The transient keyword makes Gson skip this field, so saved JSON holds no password, and a
     * restored object has it null until it is set again.
     */
    public transient String password;
    public String phone;
    public int platform;
    public int product;
    public int productType;
    public String qsdm;
    public int subType;
    public int terminal;
    public String yybCode;
}
