/*
 * Holds six String fields for phone verification, each null until set.
 */
package com.sellalia.common.bean;

/**
 * 手机验证请求 (SMS code, bind)
 */
public class PhoneAuthBean {

    public String authCode;
    public String extraInfo;
    public String extraParam;
    public String phone;
    public String smsCode;
    public String verCodeId;
}
