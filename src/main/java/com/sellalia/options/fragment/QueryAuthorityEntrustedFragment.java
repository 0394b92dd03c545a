/*
 * Fills the two hooks of BaseMQueryFragment: requestData sends the account's fund account and
 * password through sendQuery237, and initColumns takes queryKey from the "query_type" argument.
 */
package com.sellalia.options.fragment;

import com.sellalia.common.base.BaseMQueryFragment;
import com.sellalia.common.bean.BaseTradeBean;

/**
 * 功能：权益已委托
 */

public class QueryAuthorityEntrustedFragment extends BaseMQueryFragment {

    @Override
    protected void requestData() {
        // The handler is set first so the reply reaches this fragment.
        app.mTradeqqNet.setHandler(handler);
        BaseTradeBean baseTradeBean = new BaseTradeBean();
        baseTradeBean.fundAccount = app.qqAccountInfo.account.fundAccount;
        baseTradeBean.password = app.qqAccountInfo.account.password;
        app.mTradeqqNet.sendQuery237(baseTradeBean);
    }

    @Override
    protected void initColumns() {
        // The query section is the one the query menu opened this screen with.
        queryKey = getArguments().getString("query_type");
    }
}
