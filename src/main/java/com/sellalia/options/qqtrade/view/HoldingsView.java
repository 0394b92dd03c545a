package com.sellalia.options.qqtrade.view;

import com.sellalia.common.bean.PositionItem;

import java.util.List;

/**
 * showOrderLoading/hideOrderLoading bracket order submission. This is separate from showLoading/hideLoading,
 * which the holdings query uses.
 */
public interface HoldingsView extends LoadingView {
    void setColumnIndexes(List<Integer> indexes);
    void showTitles(List<String> values);
    void showPositions(List<PositionItem> positionItems);
    void onOrderSuccess(String orderNo);
    void onOrderFailed(String errorMsg);
    PositionItem getSelectedItem();
    String getPrice();
    void showOrderLoading();
    void hideOrderLoading();
}
