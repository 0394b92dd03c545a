/*
 * Holds one tick as plain fields; volume, hands, lots and volumeLots are longs, so they do not
 * overflow past 2^31−1, while price and times are ints.
 */
package com.sellalia.common.bean;

/**
 * 成交明细的一笔 (tick)
 */
public class DetailRecord {

    public byte direction;
    public long hands;
    public int holdingChange;
    public int holdingDelta;
    public boolean live;
    public long lots;
    public int price;
    public boolean pushed;
    public int side;
    public int startTime;
    public int time;
    public long volume;
    public long volumeLots;
}
