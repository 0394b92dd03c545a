package com.sellalia.futures.trade.params;

/**
 * 期货修改密码参数：[180,3]
 */
public class ModifyParams {
    public String accountType;// 账号类别
    public String account;// 期货资金账号
    public String oldPassword;// 老密码
    public String newPassword;// 新密码
}
