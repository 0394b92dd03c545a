/*
 * Order-entry presenter. init loads OrderRequest's configuration and queries funds with a fixed
 * branch number, and submitOrder validates the form before placing the order. handleEvent reacts
 * to what 2. Under arg1 100, arg2 30 reports the new order id and reruns init, and arg2 51 passes
 * parsed results to showOptions. Under arg1 102, arg2 30 shows the error text.
 */
package com.sellalia.futures.trade.presenter;

import android.text.TextUtils;

import com.sellalia.common.base.BaseEventSubscriber;
import com.sellalia.futures.trade.params.QueryParams;
import com.sellalia.futures.trade.params.OrderParams;
import com.sellalia.futures.trade.request.OrderRequest;
import com.sellalia.futures.trade.view.OrderView;

public class OrderPresenter extends BaseEventSubscriber {
    private OrderView view;
    private OrderRequest model;

    public OrderPresenter(OrderView view) {
        this.view = view;
        model = new OrderRequest();
    }

    public void init() {
        model.loadConfig();
        QueryParams params = new QueryParams();
        params.branchNo = "012873";
        model.queryFunds(params);
    }

    public void submitOrder(OrderParams params) {
        // Fields are checked in the order code, price, quantity. The first empty one is reported
        // and no order is sent.
        if (TextUtils.isEmpty(params.code)) {
            view.showMessage("请选择期货");
            return;
        }
        if (TextUtils.isEmpty(params.price)) {
            view.showMessage("请输入价格");
            return;
        }
        if (TextUtils.isEmpty(params.quantity)) {
            view.showMessage("请输入数量");
            return;
        }
        view.showLoading();
        model.placeOrder(params);
    }

    @Override
    public void handleEvent(int what, int arg1, int arg2, Object object) {
        switch (what) {
            case 2:
                switch (arg1) {
                    case 100: {
                        switch (arg2) {
                            case 30:
                                view.hideLoading();
                                view.showMessage(model.parseOrderId(object));
                                // the order takes margin: the funds are asked again
                                init();
                                break;
                            case 51:
                                // init shows no loading, so this reply leaves the loading state
                                // alone.
                                view.showOptions(model.parseResults(object));
                                break;
                        }
                        break;
                    }
                    case 102: {
                        // Other arg2 values under 102 are ignored, so a failed funds query shows
                        // nothing.
                        if (arg2 == 30) {
                            view.hideLoading();
                            view.showMessage((String) object);
                        }
                        break;
                    }
                }
                break;
        }
    }
}
