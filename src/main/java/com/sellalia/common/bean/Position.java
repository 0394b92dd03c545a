/*
 * Holds position data as fields; field27 and price are doubles, and the other numbers are ints
 * that read 0 when unset.
 */
package com.sellalia.common.bean;

/**
 * 提醒用的期权持仓
 */
public class Position {

    public String code;
    public double field27;
    public String field28;
    public String field29;
    public int market;
    public String optionCode;
    public int optionType;
    public double price;
    public int type;
    public String underlyingCode;
}
