/*
 * Callbacks the presenter uses to push the title bar, bottom selector, sortable column headers and
 * loading state to screen.
 */
package com.sellalia.futures.hq;

import com.sellalia.stockmarket.SubtitleItem;

import java.util.ArrayList;

/**
 * 功能: 期货行情页面view
 */
public interface FuturesMainView {

    void showFirstList(ArrayList<SubtitleItem> list);//期货页面标题栏

    void showBottomList(ArrayList<SubtitleItem> list);//期货页面选择栏

    void showTitles(ArrayList<SubtitleItem> list);//期货页面列表标题

    void showLoading();
}
