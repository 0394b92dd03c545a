/*
 * Holds three String fields, each null until set; no checks are done here.
 */
package com.sellalia.common.bean;

/**
 * 心跳请求
 */
public class HeartbeatParams {

    public String fundAccount;
    public String password;
    public String sessionId;
}
