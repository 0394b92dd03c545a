/*
 * Holds one lockable holding row as public fields, with the volumes as Strings, plus a map of
 * extra values keyed by int.
 */
package com.sellalia.common.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * 可锁定的证券持仓
 */
public class StockHolding {

    public String availableVolume;
    public String code;
    /**
     * The map starts empty; get on a missing key returns null.
     */
    public Map<Integer, String> fieldValues = new HashMap<>();
    public String holderAccount;
    public String lockableVolume;
    public int market;
    public String marketName;
    public int marketType;
    public String name;
    public String securityCode;
    public String shareholderAccount;
    public String stockCode;
    public String stockName;
    public String totalVolume;
    public String unlockableVolume;
}
