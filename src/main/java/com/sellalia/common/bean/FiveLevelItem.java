package com.sellalia.common.bean;

/**
 * 下单页五档行: name (卖5 ... 买5), price cell and volume text.
 */
public class FiveLevelItem {

    public String name;

    public ColoredText price;

    public String volume;

    public FiveLevelItem(String name, ColoredText price, String volume) {
        this.name = name;
        this.price = price;
        this.volume = volume;
    }
}
