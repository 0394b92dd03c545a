/*
 * Callbacks HoldingPresenter drives: loading state, messages, the position column configuration
 * and parsed holding rows.
 */
package com.sellalia.futures.trade.view;

import com.sellalia.futures.trade.bean.QueryItem;

import java.util.List;

public interface HoldingView {
    void showLoading();

    void hideLoading();

    void showMessage(String message);

    void showPositions(List<String> detail, List<Integer> symbol);

    void showOrders(List<QueryItem> list);
}
