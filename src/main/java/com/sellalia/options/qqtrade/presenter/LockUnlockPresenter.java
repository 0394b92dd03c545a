package com.sellalia.options.qqtrade.presenter;

import android.text.TextUtils;

import com.sellalia.common.base.BaseEventSubscriber;
import com.sellalia.common.bean.SecurityInfo;
import com.sellalia.common.protocol.RecordSet;
import com.sellalia.options.qqtrade.data.QqTradeRequester;
import com.sellalia.options.qqtrade.view.LockUnlockView;
import com.sellalia.utils.LogUtils;

import java.util.List;

/**
 * Presenter for the lock/unlock screen. The stock list comes from [146,245] (falling back to
 * [146,228] when that has no rows), its names from the quote reply [145,36]; the amount that can
 * be locked or unlocked from [146,215]; the order goes out as [146,216]. Events arrive only
 * between start and stop.
 */
public class LockUnlockPresenter extends BaseEventSubscriber {
    private static final String TAG = LockUnlockPresenter.class.getSimpleName();

    private LockUnlockView view;
    private QqTradeRequester model;

    public LockUnlockPresenter(LockUnlockView view) {
        this.view = view;
        this.model = new QqTradeRequester();
    }

    public void start() {
        register2();
    }

    public void stop() {
        unregister2();
    }

    public void queryStockList() {
        LogUtils.info(TAG, "[146,245] 可锁定证券查询");
        model.queryFund();
    }

    /**
     * Asks for the amount of the selected stock that can be locked (isLockMode) or unlocked.
     * Nothing is sent while no stock is selected.
     */
    public void queryAvailableAmount(boolean isLockMode) {
        model.placeOrder(view.getSelectedStock(), isLockMode);
    }

    public void submitOrder(String quantity, boolean isLockMode) {
        model.placeOrderWithVolume(view.getSelectedStock(), quantity, isLockMode);
    }

    @Override
    public void handleEvent(int type, int arg0, int arg1, Object arg2) {
        switch (type) {
            case 0: // 行情
                if (arg0 == 100 && arg1 == 36 && arg2 instanceof List) {
                    // Names of the listed stocks, in list order.
                    List<SecurityInfo> stocks = (List<SecurityInfo>) arg2;
                    view.showStockList(model.fillMarketValues(stocks));
                }
                break;
            case 1: // 交易
                switch (arg0) {
                    case 100:
                        if (!(arg2 instanceof RecordSet)) {
                            break;
                        }
                        RecordSet recordSet = (RecordSet) arg2;
                        switch (arg1) {
                            case 245:
                                if (recordSet.getRowCount() == 0) {
                                    model.queryPosition();
                                } else {
                                    model.parseStockList(recordSet);
                                }
                                break;
                            case 228:
                                model.parseStockListSwapped(recordSet);
                                break;
                            case 215:
                                recordSet.first();
                                String amount = recordSet.getString(22);
                                if (TextUtils.isEmpty(amount)) {
                                    amount = "0";
                                }
                                // 如：23.000000，去掉小数部分
                                if (amount.indexOf(".") != -1) {
                                    amount = amount.substring(0, amount.indexOf("."));
                                }
                                view.showAvailableAmount(amount);
                                break;
                            case 216:
                                recordSet.first();
                                view.onOrderSuccess(recordSet.getString(24));
                                break;
                        }
                        break;
                    case 102:
                        if (arg1 == 245) {
                            model.queryPosition();
                        } else if ((arg1 == 215 || arg1 == 216 || arg1 == 228) && arg2 instanceof String) {
                            view.showErrorMessage((String) arg2);
                        }
                        break;
                }
                break;
        }
    }
}
