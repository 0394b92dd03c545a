package com.sellalia.futures.trade.params;

/**
 * 期货登录参数：[180,2] 登录请求的字段，由登录界面填写
 */
public class LoginParams {
    public String accountType;// 账号类别
    public String publicKey;// 加密公钥串
    public String account;// 期货资金账号
    public String password;// 期货交易密码
    public String ipAddress;// 本机IP地址
    public String macAddress;// 本机mac地址
    public String version;// 客户端版本
}
