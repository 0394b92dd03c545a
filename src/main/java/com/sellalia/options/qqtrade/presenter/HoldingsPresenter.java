/*
 * Loads and refreshes the holdings table and submits orders for a selected position. loadData
 * gives the view the column titles and field keys from PositionListLoader. queryHoldings shows
 * loading and sends query 218 with the fund account and password; the loader parses the 218 reply,
 * and the codes it returns are subscribed for quotes. Quote events with arg1 36 hide loading and
 * push the loader's positions to the view, filled with quote data when the payload carries it.
 * Orders go through OrderSender, and their 213 result reaches onOrderSuccess or onOrderFailed
 * before hideOrderLoading.
 */
package com.sellalia.options.qqtrade.presenter;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseEventSubscriber;
import com.sellalia.common.bean.AccountParams;
import com.sellalia.common.bean.PositionItem;
import com.sellalia.common.bean.SecurityInfo;
import com.sellalia.common.protocol.QuoteRequests;
import com.sellalia.common.protocol.RecordSet;
import com.sellalia.options.qqtrade.data.OrderSender;
import com.sellalia.options.qqtrade.data.PositionListLoader;
import com.sellalia.options.qqtrade.view.HoldingsView;
import com.sellalia.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class HoldingsPresenter extends BaseEventSubscriber {
    private static final String TAG = HoldingsPresenter.class.getSimpleName();

    /**
     * Shared by the 218 reply handler and the quote reply handlers, which read positions back from
     * it.
     */
    private PositionListLoader holdingsModel;
    private HoldingsView view;
    private OrderSender orderModel;

    public HoldingsPresenter(HoldingsView view) {
        this.view = view;
        this.holdingsModel = new PositionListLoader();
        this.orderModel = new OrderSender();
    }

    public void loadData() {
        List<String> cpList = holdingsModel.loadHeaders();
        // Titles are sent to the view before the column indexes.
        view.showTitles(cpList);
        view.setColumnIndexes(holdingsModel.getFieldKeys());
    }

    public void queryHoldings() {
        LogUtils.info(TAG, "[146,218] 个股持仓查询");
        // Within this class, hideLoading runs in the type 0 branches with arg1 36 and on a trade
        // error for query 218. An order error calls hideOrderLoading instead.
        view.showLoading();
        QlMobileApp app = QlMobileApp.getInstance();
        AccountParams params = new AccountParams();
        // qqAccountInfo.account is dereferenced, so it must be set before this runs.
        params.fundAccount = (app.qqAccountInfo.account.fundAccount);
        params.password = (app.qqAccountInfo.account.password);
        app.mTradeqqNet.sendQuery218(params);
    }

    @Override
    public void handleEvent(int type, int arg0, int arg1, Object arg2) {
        switch (type) {
            case 0: // 行情
                switch (arg0) {
                    case -100:
                    case 106:
                    case 102:
                        // For these three arg0 values the positions are read again from the
                        // loader, with no new quote data.
                        if (arg1 == 36) {
                            view.hideLoading();
                            List<PositionItem> positions = holdingsModel.getHoldings();
                            view.showPositions(positions);
                        }
                        break;
                    case 100:
                        if (arg1 == 36) {
                            view.hideLoading();
                            // arg2 is cast without a type check, so it must be a List of
                            // SecurityInfo (the quote reply) whenever arg1 is 36.
                            List<SecurityInfo> temp = (List<SecurityInfo>) arg2;
                            // The loader merges the quote values in temp into the holdings before
                            // they are shown.
                            List<PositionItem> positions = holdingsModel.fillComputedFields(temp);
                            view.showPositions(positions);
                        }
                        break;
                }
                break;

            case 1:// 交易
                switch (arg0) {
                    case 100:
                        switch (arg1) {
                            case 213:
                                // arg2 is cast directly to String, so the success payload must be
                                // the order number as a string.
                                view.onOrderSuccess((String) arg2);
                                view.hideOrderLoading();
                                break;
                            // 个股持仓查询
                            case 218:
                                // A payload that is not a RecordSet is ignored, which leaves the
                                // loading indicator shown.
                                if (arg2 instanceof RecordSet) {
                                    List<SecurityInfo> codes = holdingsModel.parseHoldings((RecordSet) arg2);
                                    // 自动订阅行情
                                    subscribeQuotes(codes);
                                }
                                break;
                        }
                        break;
                    case 102:
                        if (arg1 == 213) {
                            String errStr = (String) arg2;
                            // The error text is cast without a check and passed to the view before
                            // order loading is hidden.
                            view.onOrderFailed(errStr);
                            view.hideOrderLoading();
                        } else if (arg1 == 218) {
                            // A failed holdings query only hides loading; no error text reaches
                            // the view.
                            view.hideLoading();
                        }
                        break;
                }
                break;
        }
    }

    private void subscribeQuotes(List<SecurityInfo> codes) {
        QlMobileApp mAppInstance = QlMobileApp.getInstance();
        // Quote field ids requested for every subscribed code; the list is rebuilt on each call.
        List<Integer> fields = new ArrayList<>();
        fields.add(19);
        fields.add(5);
        fields.add(72);
        fields.add(73);
        fields.add(163);
        QuoteRequests.sendStockCodeListQuery(mAppInstance.mHqNet, codes, fields);
    }

    /**
     * 提交委托
     */
    public void submitOrder() {
        // The selected item and price are read from the view at call time.
        view.showOrderLoading();
        PositionItem item = view.getSelectedItem();
        String entrustWay = view.getPrice();
        orderModel.sendOrder(item, entrustWay);
    }

    /**
     * 提交委托
     */
    public void submitOrderWithFlag2() {
        view.showOrderLoading();
        PositionItem item = view.getSelectedItem();
        String entrustWay = view.getPrice();
        // Same as submitOrder, but sent through sendOrderWithType with flag 2.
        orderModel.sendOrderWithType(item, entrustWay, 2);
    }

    /**
     * 提交委托
     */
    public void submitOrderWithFlag1() {
        // Unlike the other two submit methods, this one skips showOrderLoading, so no
        // request-in-progress state is shown.
        PositionItem item = view.getSelectedItem();
        String entrustWay = view.getPrice();
        // Flag 1 is passed on unchanged to sendOrderWithType.
        orderModel.sendOrderWithType(item, entrustWay, 1);
    }
}
