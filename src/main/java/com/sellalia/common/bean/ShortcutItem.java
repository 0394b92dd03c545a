package com.sellalia.common.bean;

/**
 * 首页快捷入口: icon resource and title.
 */
public class ShortcutItem {

    public int iconId;

    public String name;

    public ShortcutItem(int iconId, String name) {
        this.iconId = iconId;
        this.name = name;
    }
}
