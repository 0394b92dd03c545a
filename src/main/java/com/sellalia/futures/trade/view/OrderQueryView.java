/*
 * Order-list screen contract: getType selects which query refresh runs, getSelectedOrder supplies
 * its parameters, results return here.
 */
package com.sellalia.futures.trade.view;

import com.sellalia.futures.trade.bean.QueryItem;
import com.sellalia.futures.trade.params.OrderQueryParams;

import java.util.List;

public interface OrderQueryView {
    void showList(List<QueryItem> list);

    void showDetail(String title, List<String> detailList);

    void showMessage(String message);

    int getType();

    OrderQueryParams getSelectedOrder();

    void hideLoading();
}
