/*
 * Holds one shareholder account string, which is null until set.
 */
package com.sellalia.common.bean;

/**
 * 保存账户下的一个股东账号
 */
public class AccountItem {

    public String account;
}
