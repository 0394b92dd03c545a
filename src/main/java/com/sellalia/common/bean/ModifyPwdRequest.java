/*
 * Holds password change fields; pairs such as oldPassword and oldPwd are separate fields, so
 * setting one leaves the other null.
 */
package com.sellalia.common.bean;

/**
 * 修改密码请求 ([146,25])
 */
public class ModifyPwdRequest {

    public String account;
    public String accountId;
    public String confirmPassword;
    public String fundAccount;
    public int modifyType;
    public String newPassword;
    public String newPwd;
    public String oldPassword;
    public String oldPwd;
    public String password;
    public int pwdType;
    public String sessionKey;
    public int type;
}
