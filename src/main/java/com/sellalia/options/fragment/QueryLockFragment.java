/*
 * Query screen that, on each request, sends query 236 with the logged-in fund account and password
 * through the shared network object, routing replies to this fragment's handler, and takes its
 * config key from the query_type argument.
 */
package com.sellalia.options.fragment;

import com.sellalia.common.base.BaseMQueryFragment;
import com.sellalia.common.bean.HeartbeatParams;

public class QueryLockFragment extends BaseMQueryFragment {
    @Override
    protected void requestData() {
        app.mTradeqqNet.setHandler(handler);
        HeartbeatParams heartbeatParams = new HeartbeatParams();
        heartbeatParams.fundAccount =app.qqAccountInfo.account.fundAccount;
        heartbeatParams.password =app.qqAccountInfo.account.password;
        app.mTradeqqNet.sendQuery236(heartbeatParams);
    }

    @Override
    protected void initColumns() {
        // The query section is the one the query menu opened this screen with.
        queryKey = getArguments().getString("query_type");
    }

}
