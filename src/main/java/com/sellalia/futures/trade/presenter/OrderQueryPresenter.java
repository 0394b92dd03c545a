/*
 * Order-list presenter whose behaviour follows view.getType(). loadData loads that type's
 * configuration and passes its key name and field names to the view. refresh picks one of three
 * queries and uses the view's selected-order parameters. Replies with arg2 52, 53 or 56 are
 * handled the same way: under arg1 100 parsed orders go to showList, under arg1 102 the String
 * object goes to showMessage, and both hide loading.
 */
package com.sellalia.futures.trade.presenter;

import com.sellalia.common.base.BaseEventSubscriber;
import com.sellalia.futures.trade.params.OrderQueryParams;
import com.sellalia.futures.trade.request.OrderQueryRequest;
import com.sellalia.futures.trade.view.OrderQueryView;

public class OrderQueryPresenter extends BaseEventSubscriber {

    private OrderQueryView view;

    private OrderQueryRequest model;

    public OrderQueryPresenter(OrderQueryView view) {
        this.view = view;
        model = new OrderQueryRequest();
    }

    public void loadData() {
        int type = view.getType();
        model.loadConfig(type);
        view.showDetail(model.getKeyName(), model.getFieldNames());
    }

    public void refresh() {
        // Type 0 queries cancelled orders, 1 entrusts and 2 deals; any other value sends nothing.
        switch (view.getType()) {
            case 0:
                queryAll();
                break;
            case 1:
                queryActive();
                break;
            case 2:
                queryHistory();
                break;
        }
    }

    private void queryAll() {
        // getSelectedOrder is read on each refresh, so a changed selection applies from the next
        // call.
        OrderQueryParams params = view.getSelectedOrder();
        model.queryCancelledOrders(params);
    }

    private void queryActive() {
        OrderQueryParams params = view.getSelectedOrder();
        model.queryEntrusts(params);
    }

    private void queryHistory() {
        OrderQueryParams params = view.getSelectedOrder();
        model.queryDeals(params);
    }

    @Override
    public void handleEvent(int what, int arg1, int arg2, Object object) {
        switch (what) {
            case 2:
                switch (arg1) {
                    case 100: {
                        switch (arg2) {
                            case 52:
                            case 53:
                            case 56:
                                view.hideLoading();
                                view.showList(model.parseOrders(object));
                                break;
                        }
                        break;
                    }
                    case 102: {
                        switch (arg2) {
                            case 52:
                            case 53:
                            case 56:
                                view.hideLoading();
                                view.showMessage((String) object);
                                break;
                        }
                    }
                }
                break;
        }
    }

}
