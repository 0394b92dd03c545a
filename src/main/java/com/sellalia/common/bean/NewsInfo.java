/*
 * Holds plain fields for a column or an item; typeId and typeValue read 0 when unset.
 */
package com.sellalia.common.bean;

/**
 * 资讯栏目与条目
 */
public class NewsInfo {

    public String date;
    public String title;
    public int typeId;
    public String typeName;
    public int typeValue;
    public String url;
}
