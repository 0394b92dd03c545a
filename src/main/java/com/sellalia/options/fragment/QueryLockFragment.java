package com.sellalia.options.fragment;

import com.sellalia.common.base.BaseMQueryFragment;
import com.sellalia.common.bean.HeartbeatParams;

public class QueryLockFragment extends BaseMQueryFragment {
    @Override
    protected void initFragment() {
        // Routes the reply to this fragment's handler before sending the lock query, which carries
        // only the fund account and password.
        app.mTradeqqNet.setHandler(handler);
        HeartbeatParams heartbeatParams = new HeartbeatParams();
        heartbeatParams.fundAccount =app.qqAccountInfo.basicInfo.fundAccount;
        heartbeatParams.password =app.qqAccountInfo.basicInfo.password;
        app.mTradeqqNet.queryLock(heartbeatParams);
    }

    @Override
    protected void initColumns() {
    }

}
