package com.sellalia.news;

/**
 * One row of a news title reply [145,81]: its date, the item name (bhName) that asks for the text
 * with [145,82], and the title shown in the list.
 */
public class NewsTitle {
    public String date;
    public String bhName;
    public String title;
}
