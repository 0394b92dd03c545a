/*
 * Holds one transfer record; every field is a String, so amount and time stay unparsed text.
 */
package com.sellalia.common.bean;

/**
 * 银证转账流水的一行
 */
public class BankQueryItem {

    public String amount;
    public String bankCode;
    public String bankName;
    public String status;
    public String time;
}
