package com.sellalia.options.qqtrade.view;

import com.sellalia.common.bean.EntrustOrderInfo;
import com.sellalia.common.bean.SecurityInfo;
import com.sellalia.common.protocol.RecordSet;

import java.util.List;

/**
 * The order screen as MaxOpenPresenter drives it.
 */
public interface IOrderQqView {
    /** Fund figures (总资产, 可用资金, 风险度), one text per money field. */
    void showMoneyInfo(List<String> balances);

    /** Quote of the current contract [145,10]; isFull is true for a pushed update (101). */
    void updateQuote(boolean isFull, SecurityInfo securityInfo);

    /** Contracts found by a code search [145,11]. */
    void showHq11Info(List<SecurityInfo> securityCodes);

    /** Contract trade data [146,252]: margin ratio, risk flag, expiry, unit margin. */
    void updateAccountInfo(RecordSet record);

    /** Request for the maximum lots [146,212]; null when none can be built. */
    EntrustOrderInfo getMaxAmount(boolean isBuy);

    void showMaxAmount(String maxValue);

    /** Order accepted [146,213]; the text is the order number. */
    void onTradeSuccess(String ordersStr);

    void onTradeFailed(String msg);
}
