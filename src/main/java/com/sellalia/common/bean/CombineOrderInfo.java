/*
 * Holds one combination position row as public fields, plus a map of extra String values keyed by
 * int.
 */
package com.sellalia.common.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * 组合持仓的一行 (拆分组合)
 */
public class CombineOrderInfo {

    public String account;
    public String amount;
    public String code;
    public String comboCode;
    public String comboId;
    public String comboName;
    public String contractNo;
    public int direction;
    public int flag;
    public String holderAccount;
    public String holderName;
    public int market;
    public String name;
    public String price;
    public String productType;
    public int quantity;
    public int status;
    public String time;
    /**
     * The map starts empty; putting an existing key replaces its text, and get on an absent key
     * returns null.
     */
    public Map<Integer, String> values = new HashMap<>();
}
