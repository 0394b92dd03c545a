/*
 * Holds a bank transfer request and the bank's account details as plain public fields with no
 * logic; Strings stay null and ints stay 0 until a caller sets them.
 */
package com.sellalia.common.bean;

/**
 * 银证转账请求与银行账户信息 ([146,40/41/43/44]): account, bank, amount, direction and the password flags of the bank
 */
public class AccountFundBean {

    public String bankAccount;
    public String bankCode;
    public String bankName;
    public String bankPassword;
    public int currency;
    public String fundAccount;
    public String fundPassword;
    public int inBankPwdFlag;
    public int inFundPwdFlag;
    public int kkfs;
    public int outBankPwdFlag;
    public int outFundPwdFlag;
    public String password;
    public int queryBankPwdFlag;
    public int queryBrokerPwdFlag;
    public String remark;
    /**
     * The amount is kept as text and is not parsed here.
     */
    public String transferAmount;
    public int transferType;
}
