package com.sellalia.options.qqtrade.view;

import com.sellalia.common.bean.PositionItem;

import java.util.List;

/**
 * startRequest/endRequest bracket order submission. This is separate from showLoading/hideLoading,
 * which the holdings query uses.
 */
public interface HoldingsView extends LoadingView {
    void showQuoteFields(List<Integer> fields);
    void showCodes(List<String> codes);
    void showHoldings(List<PositionItem> holdings);
    void showError(String msg);
    void showTip(String msg);
    PositionItem initFragment();
    String getAccount();
    void startRequest();
    void endRequest();
}
