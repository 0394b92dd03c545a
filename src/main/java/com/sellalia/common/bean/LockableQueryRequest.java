/*
 * Implements the empty Query228Params interface; both Strings start null.
 */
package com.sellalia.common.bean;

/**
 * 锁定查询请求 ([146,228])
 */
public class LockableQueryRequest implements Query228Params {

    public String fundAccount;
    public String password;
}
