/*
 * Implemented by screens that build a title query and show returned titles.
 */
package com.sellalia.news;

import java.util.List;

public interface NewsTitlesView {
    void showTitles(List<NewsTitle> titles);

    /**
     * 获取发送的数据
     */
    NewsParams getTitleQuery();
}
