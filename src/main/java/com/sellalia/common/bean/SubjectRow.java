/*
 * Holds a plain display row; both constructors store the given objects by reference, so the row
 * shows any later changes to them.
 */
package com.sellalia.common.bean;

/**
 * 五档盘口的一行: label (卖5 ... 买5), price cell and volume text.
 */
public class SubjectRow {

    public String label;

    public ColoredText price;

    public String volume;

    public String extraText;

    public ColoredText extraValue;

    public SubjectRow(String label, ColoredText price, String volume) {
        this.label = label;
        this.price = price;
        this.volume = volume;
    }

    /**
     * Sets the three shared fields through the short constructor, which leaves extraText and
     * extraValue null until they are assigned here.
     */
    public SubjectRow(String label, ColoredText price, String volume, String extraText, ColoredText extraValue) {
        this(label, price, volume);
        this.extraText = extraText;
        this.extraValue = extraValue;
    }
}
