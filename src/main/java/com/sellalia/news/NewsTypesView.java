package com.sellalia.news;

import com.sellalia.common.bean.NewsInfo;

import java.util.List;

public interface NewsTypesView {
    /**
     * Receives the broker news types ([145,114] reply).
     */
    void showTypes(List<NewsInfo> newsTypes);
}
