package com.sellalia.news;

/**
 * Query of the news title request [145,81]: news type, start page, page size and the code whose
 * news are asked for.
 */
public class NewsParams {
    public int newsType;
    public int pageNo;
    public int pageSize;
    public String keyword;
    /**
     * Market of the code in keyword.
     */
    public byte market;
}
