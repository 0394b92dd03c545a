/*
 * Implements the empty Query216Params interface; quantity is a String, while side and market are
 * ints that read 0 when unset.
 */
package com.sellalia.common.bean;

/**
 * 锁定/解锁委托请求 ([146,216])
 */
public class SubmitOrderRequest implements Query216Params {

    public String contractCode;
    public String fundAccount;
    public int market;
    public String password;
    public String quantity;
    public String shareholderAccount;
    public int side;
}
