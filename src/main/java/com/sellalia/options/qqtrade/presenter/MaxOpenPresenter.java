/*
 * Sends the order screen's quote and trade requests and passes replies back to the view. loadCodes
 * loads the risk configuration, giving its result to showMoneyInfo through a callback, then asks
 * the loader for the fund account. The query methods take the fund account or the shared quote and
 * trade connections from the QlMobileApp singleton. queryMaxOpenPosition builds its request from
 * the view and sends nothing when the view returns null. handleEvent hands each accepted reply to
 * exactly one view method.
 */
package com.sellalia.options.qqtrade.presenter;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseEventSubscriber;
import com.sellalia.common.bean.AccountOrderInfo;
import com.sellalia.common.bean.EntrustOrderInfo;
import com.sellalia.common.bean.SecurityInfo;
import com.sellalia.common.bean.StockListResponse;
import com.sellalia.common.constant.ByteCodes;
import com.sellalia.common.protocol.QuoteRequests;
import com.sellalia.common.protocol.RecordSet;
import com.sellalia.options.qqtrade.data.RiskDataLoader;
import com.sellalia.options.qqtrade.view.IOrderQqView;
import com.sellalia.utils.LogUtils;

import java.util.List;

/**
 * Presenter for the order screen (OrderQqFragment). Events are routed by type (0 quote, 1
 * trade), then arg0, then arg1, and a payload reaches the view only when its class matches the
 * branch. Any other combination is dropped without notice.
 */
public class MaxOpenPresenter extends BaseEventSubscriber {
    private static final String TAG = MaxOpenPresenter.class.getSimpleName();

    private RiskDataLoader model;
    private IOrderQqView view;

    public MaxOpenPresenter(IOrderQqView view) {
        this.view = view;
        this.model = new RiskDataLoader();
    }

    public void loadCodes() {
        model.loadRiskConfig(new RiskDataLoader.OnRiskLoadedListener() {
            @Override
            public void onDataLoaded(List<String> codes) {
                // showMoneyInfo is fed both from this callback and from the 217 reply in
                // handleEvent.
                view.showMoneyInfo(codes);
            }
        });
        model.queryFundAccount();
    }

    public void queryStockType(String market) {
        QlMobileApp mAppInstance = QlMobileApp.getInstance();
        // Writes a static field that is shared app-wide, before the request is sent.
        QlMobileApp.queryCodeType = 2;
        QuoteRequests.sendCodeMarketQuery11(mAppInstance.mHqNet, market, ByteCodes.secondCodes);
    }

    public void queryQuote(int market, String code) {
        QuoteRequests.sendCodeNameQuery10(QlMobileApp.getInstance().mHqNet, market, code);
    }

    public void queryTradeData(int riskCode, String code, String market) {
        QlMobileApp app = QlMobileApp.getInstance();
        // qqAccountInfo.account is dereferenced, so it must be set before this runs.
        String id = app.qqAccountInfo.account.fundAccount;
        app.mTradeqqNet.sendQuery252(id, riskCode, code, market);
    }

    public void queryMaxOpenPosition(boolean isRQ) {
        QlMobileApp mAppInstance = QlMobileApp.getInstance();
        EntrustOrderInfo entrustOrderInfo = view.getMaxAmount(isRQ);
        // When the view returns null, no request is sent and nothing is reported.
        if (entrustOrderInfo != null) {
            LogUtils.debug(TAG, "最大可开权利仓/义务仓--->" + entrustOrderInfo.toString());
            mAppInstance.mTradeqqNet.sendQuery212(entrustOrderInfo);
        }
    }

    public void sendTradeRequest(AccountOrderInfo info) {
        QlMobileApp.getInstance().mTradeqqNet.sendOrder(info);
    }

    @Override
    public void handleEvent(int type, int arg0, int arg1, Object arg2) {
        switch (type) {
            case 0: // 行情
                switch (arg0) {
                    case 101:
                        // The 101 and 100 branches differ only in the flag passed to updateQuote:
                        // true here, false under 100.
                        if (arg1 == 10 && arg2 instanceof SecurityInfo) {
                            SecurityInfo info = (SecurityInfo) arg2;
                            view.updateQuote(true, info);
                        }
                        break;
                    case 100:
                        if (arg1 == 10 && arg2 instanceof SecurityInfo) {
                            SecurityInfo info = (SecurityInfo) arg2;
                            view.updateQuote(false, info);
                        } else if (arg1 == 11 && arg2 instanceof StockListResponse) {
                            List<SecurityInfo> infos = ((StockListResponse) arg2).stocks;
                            // Only the stocks list of the response reaches the view.
                            view.showHq11Info(infos);
                        }
                        break;
                }
                break;
            case 1:// 交易
                switch (arg0) {
                    case 100:
                        if (arg1 == 217 && arg2 instanceof RecordSet) {
                            RecordSet recordSet = (RecordSet) arg2;
                            // The risk row computed by the loader goes to showMoneyInfo, the same
                            // view method that loadCodes feeds.
                            view.showMoneyInfo(model.computeRiskRow(recordSet));
                        } else if (arg1 == 213 && arg2 instanceof String) {
                            String message = (String) arg2;
                            view.onTradeSuccess(message);
                        } else if (arg1 == 252 && arg2 instanceof RecordSet) {
                            RecordSet recordSet = (RecordSet) arg2;
                            // The whole record set goes to the view, which reads its own columns.
                            view.updateAccountInfo(recordSet);
                        } else if (arg1 == 212 && arg2 instanceof RecordSet) {
                            RecordSet recordSet = (RecordSet) arg2;
                            // Only column 27 of the record set is passed on, as a string, to
                            // showMaxAmount.
                            String fund = recordSet.getString(27);
                            view.showMaxAmount(fund);
                        }
                        break;
                    case 102:
                        // Under arg0 102 a String goes to onTradeFailed. Under 100 the same arg1
                        // goes to onTradeSuccess.
                        if (arg1 == 213 && arg2 instanceof String) {
                            String errStr = (String) arg2;
                            view.onTradeFailed(errStr);
                        }
                        break;
                }
                break;
        }
    }
}
