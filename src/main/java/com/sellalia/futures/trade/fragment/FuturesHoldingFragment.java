/*
 * Futures holdings page. initData builds a HoldingPresenter, which loads holdings and queries the
 * account, and its results are shown in the inherited table views. showPositions sets the column
 * headers, showOrders replaces the rows, and showMessage shows the error state.
 */
package com.sellalia.futures.trade.fragment;

import android.view.View;

import com.sellalia.common.adapter.ViewHolder;
import com.sellalia.futures.trade.bean.QueryItem;
import com.sellalia.futures.trade.presenter.HoldingPresenter;
import com.sellalia.futures.trade.view.HoldingView;

import java.util.List;

/**
 * 期货持仓查询页 [180,54]，列取自 futures_trade.ini 的 futures_54
 */
public class FuturesHoldingFragment extends FuturesBaseQueryFragment implements HoldingView {

    private HoldingPresenter presenter;

    @Override
    public void initData() {
        super.initData();
        presenter = new HoldingPresenter(this);
        // Registered here, before both requests below are sent, and unregistered in onDestroy.
        presenter.register2();
        presenter.loadHoldings();
        presenter.queryAccount();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.unregister2();
    }

    @Override
    public void bindItem(ViewHolder holder, QueryItem item) {
    }

    @Override
    public void showPositions(List<String> detail, List<Integer> symbol) {
        // 名称列显示合约代码（字段20），其余列按配置顺序
        nameView.setText("合约");
        // Old headers are removed first, so a repeated call does not double the columns.
        groupLayout.removeAllViews();
        for (String name : detail) {
            groupLayout.addView(newHeaderView(name));
        }
    }

    @Override
    public void showOrders(List<QueryItem> list) {
        items.clear();
        items.addAll(list);
        adapter.notifyDataSetChanged();
        showResult(items.isEmpty());
    }

    @Override
    public void showLoading() {
        // Hides the table and result view and shows the buffer area with its progress bar;
        // hideLoading only hides the progress bar again.
        queryList.setVisibility(View.GONE);
        bufferLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        resultView.setVisibility(View.GONE);
    }

    @Override
    public void hideLoading() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void showMessage(String message) {
        showResult(true);
        showError2(message);
    }
}
