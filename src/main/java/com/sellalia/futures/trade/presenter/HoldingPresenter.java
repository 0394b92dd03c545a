/*
 * Holdings screen presenter. loadHoldings passes the column configuration from PositionRequest to
 * the view, and queryAccount shows loading and requests positions using a fixed branch number.
 * Replies return through handleEvent, which acts only on what 2 with arg2 54: under arg1 100 the
 * object is parsed into rows for showOrders, and under arg1 102 it is shown as a message.
 */
package com.sellalia.futures.trade.presenter;

import com.sellalia.common.base.BaseEventSubscriber;
import com.sellalia.futures.trade.params.QueryParams;
import com.sellalia.futures.trade.request.PositionRequest;
import com.sellalia.futures.trade.view.HoldingView;
import com.sellalia.utils.LogUtils;

public class HoldingPresenter extends BaseEventSubscriber {
    private static final String TAG = HoldingPresenter.class.getSimpleName();
    private HoldingView view;
    private PositionRequest model;

    public HoldingPresenter(HoldingView view) {
        this.view = view;
        model = new PositionRequest();
    }

    public void loadHoldings() {
        // A synchronous call that sends no request and changes no loading state.
        view.showPositions(model.loadConfig(), model.getFieldIds());
    }

    public void queryAccount() {
        // Loading shown here is hidden on an arg2 54 reply, success or failure.
        view.showLoading();
        QueryParams params = new QueryParams();
        params.branchNo = "012873";
        model.queryPositions(params);
    }

    @Override
    public void handleEvent(int what, int arg1, int arg2, Object object) {
        // Every event is logged before the switches filter it.
        LogUtils.info(TAG, "ResponseListener--->type:" + what + "--->[" + arg1 + "," + arg2 + "]");
        switch (what) {
            case 2:
                switch (arg1) {
                    case 100: {
                        switch (arg2) {
                            case 54:
                                view.hideLoading();
                                view.showOrders(model.parsePositions(object));
                                break;
                        }
                        break;
                    }
                    case 102: {
                        switch (arg2) {
                            case 54:
                                view.hideLoading();
                                // object must be a String here, or the cast throws
                                // ClassCastException.
                                view.showMessage((String) object);
                                break;
                        }
                    }
                }
                break;
        }
    }
}
