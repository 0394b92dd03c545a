/*
 * Holds one K-line bar as plain fields; prices are ints, while volume, amount and openInterest are
 * longs, so large totals fit without overflow. isFirst and useOpenAsBase default to false.
 */
package com.sellalia.common.bean;

/**
 * K线的一根
 */
public class KLine {

    public long amount;
    public int buy;
    public long buyPrice;
    public int close;
    public int date;
    public long detailCount;
    public int detailTime;
    public int high;
    public boolean isFirst;
    public int low;
    public int mark;
    public int old;
    public int open;
    public long openInterest;
    public int preClose;
    public int run;
    public long sell;
    public long sellCount;
    public int tradeTime;
    public boolean useOpenAsBase;
    public long volume;
}
