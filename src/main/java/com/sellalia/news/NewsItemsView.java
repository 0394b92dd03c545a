package com.sellalia.news;

import com.sellalia.common.bean.NewsInfo;

import java.util.List;

public interface NewsItemsView {
    /**
     * Receives one page of news items of a type ([145,115] reply).
     */
    void showItems(List<NewsInfo> newsItems);
}
