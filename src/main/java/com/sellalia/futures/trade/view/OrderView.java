/*
 * Order-entry callbacks; showOptions receives OrderRequest's parsed results list.
 */
package com.sellalia.futures.trade.view;

import java.util.List;

public interface OrderView {
    void showLoading();

    void hideLoading();

    void showMessage(String message);

    void showOptions(List<String> list);
}
