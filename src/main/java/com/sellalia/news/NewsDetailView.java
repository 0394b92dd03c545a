package com.sellalia.news;

public interface NewsDetailView {
    /**
     * Receives the text of a news item ([145,82] reply).
     */
    void showContent(String content);
}
