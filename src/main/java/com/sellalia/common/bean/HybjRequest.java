/*
 * Holds filter request fields that are mostly bytes, so each holds −128 to 127, and an int wraps
 * when cast, e.g. (byte) 200 is −56. startIndex and count are shorts; strikeRange and the two
 * filters are ints.
 */
package com.sellalia.common.bean;

/**
 * 合约筛选请求 ([145,28])
 */
public class HybjRequest {

    public byte callPut;
    public String code;
    public short count;
    public byte date;
    public byte dateType;
    public byte direction;
    public byte extFlag;
    public byte hyd;
    public byte market;
    public byte marketCode;
    public int moneynessFilter;
    public int optionTypeFilter;
    public int queryType;
    public byte quoteFlag;
    public byte requestAll;
    public byte reserveFlag;
    public byte sortType;
    public short startIndex;
    public byte statusFlag;
    public int strikeRange;
    public byte unit;
    public byte xsd;
}
