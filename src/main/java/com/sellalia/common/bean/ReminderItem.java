package com.sellalia.common.bean;

/**
 * 提醒列表的一行: a section title or one reminder text.
 */
public class ReminderItem {

    public boolean isTitle;

    public String text;

    /**
     * 认购合约 (name holds "购")
     */
    public boolean isCall;

    public ReminderItem(boolean isTitle, String text, boolean isCall) {
        this.isTitle = isTitle;
        this.text = text;
        this.isCall = isCall;
    }
}
