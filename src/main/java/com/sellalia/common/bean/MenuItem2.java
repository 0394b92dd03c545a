package com.sellalia.common.bean;

/**
 * 首页快捷入口: icon resource and title.
 */
public class MenuItem2 {

    public int iconId;

    public String name;

    public MenuItem2(int iconId, String name) {
        this.iconId = iconId;
        this.name = name;
    }
}
