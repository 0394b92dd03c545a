/*
 * Holds one minute of trend data as plain fields: prices are ints, volume, amount, turnOver and
 * openInterest are longs, and time is a String.
 */
package com.sellalia.common.bean;

/**
 * 分时走势的一分钟
 */
public class MinuteBar {

    public long amount;
    public int avgBuyPrice;
    public int avgPrice;
    public int avgSellPrice;
    public int buyPrice;
    public int closePrice;
    public int highPrice;
    public int limitPrice;
    public int lowPrice;
    /**
     * minuteDelta and tradeCount are shorts, so each holds at most 32767.
     */
    public short minuteDelta;
    public long openInterest;
    public int openPrice;
    public int orderRatio;
    public long prevHoldVolume;
    public int price;
    public int sellCount;
    public int sellPrice;
    public long sequenceNo;
    public int sortKey;
    public String time;
    public short tradeCount;
    public long turnOver;
    public int volOffset;
    public long volume;
}
