package com.sellalia.options.qqtrade.view;

import com.sellalia.common.bean.StockHolding;

import java.util.List;

/**
 * The lock/unlock screen as LockUnlockPresenter drives it.
 */
public interface LockUnlockView {
    /** Stocks that can be locked or unlocked, with their names filled from the quotes. */
    void showStockList(List<StockHolding> positions);

    /** The stock the next amount query or order is for; null when none is picked. */
    StockHolding getSelectedStock();

    /** Lockable (lock mode) or unlockable (unlock mode) amount of the selected stock [146,215]. */
    void showAvailableAmount(String amount);

    /** Lock/unlock order accepted [146,216]; the text is the order number. */
    void onOrderSuccess(String orderNo);

    void showErrorMessage(String errStr);
}
