package com.sellalia.common.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 期权标的菜单项 ([145,26] 码表), also the request of the T-quote list [145,27].
 * Kept in OrderCache and saved with Gson, so the fields stay plain.
 */
public class MenuItem implements Serializable {

    /**
     * 市场
     */
    public byte market;

    /**
     * 标的代码
     */
    public String code;

    /**
     * 标的名称, filled from the quote after the menu is loaded
     */
    public String name;

    /**
     * 标的现价, the scaled quote price divided out
     */
    public double price;

    /**
     * 到期日 of one menu row
     */
    public int date;

    /**
     * 该标的的全部到期日
     */
    public List<Integer> dates = new ArrayList<>();

    /**
     * Request: the chosen expiry date, start index and count
     */
    public int month;

    public short start;

    public short count;

    public byte rankAlgorithm;
}
