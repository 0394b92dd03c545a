/*
 * Query page for futures cancellable orders, orders or trades, picked by the type argument.
 * initData reads the type, creates and registers an OrderQueryPresenter and loads its data. It
 * then shows the buffer area in place of the list and refreshes. The presenter calls back
 * showDetail for headers, showList for rows and showMessage for errors.
 */
package com.sellalia.futures.trade.fragment;

import android.os.Bundle;
import android.view.View;

import com.sellalia.common.adapter.ViewHolder;
import com.sellalia.futures.trade.bean.QueryItem;
import com.sellalia.futures.trade.params.OrderQueryParams;
import com.sellalia.futures.trade.presenter.OrderQueryPresenter;
import com.sellalia.futures.trade.view.OrderQueryView;

import java.util.List;

/**
 * 期货撤单(0)、委托(1)、成交(2)查询页 [180,56]/[180,52]/[180,53]，列取自 futures_trade.ini
 */
public class FuturesOrderQueryFragment extends FuturesBaseQueryFragment implements OrderQueryView {

    private OrderQueryPresenter presenter;
    private int type;

    public static FuturesOrderQueryFragment newInstance(int type) {
        FuturesOrderQueryFragment fragment = new FuturesOrderQueryFragment();
        Bundle bundle = new Bundle();
        // Read back in initData. A fragment built without newInstance has no arguments, and
        // getArguments() returns null there.
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void initData() {
        super.initData();
        // Stored before the presenter is created, so getType returns it from the start.
        type = getArguments().getInt("type");
        presenter = new OrderQueryPresenter(this);
        presenter.register2();
        presenter.loadData();

        queryList.setVisibility(View.GONE);
        bufferLayout.setVisibility(View.VISIBLE);
        presenter.refresh();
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
    public void showDetail(String title, List<String> detailList) {
        nameView.setText(title);
        // Cleared first, so repeated calls do not stack headers.
        groupLayout.removeAllViews();
        for (String name : detailList) {
            groupLayout.addView(newHeaderView(name));
        }
    }

    @Override
    public void showList(List<QueryItem> list) {
        items.clear();
        items.addAll(list);
        adapter.notifyDataSetChanged();
        showResult(items.isEmpty());
    }

    @Override
    public void showMessage(String message) {
        showResult(true);
        showError2(message);
    }

    @Override
    public int getType() {
        return type;
    }

    /**
     * 查询参数：账户由期货交易连接的登录会话确定
     */
    @Override
    public OrderQueryParams getSelectedOrder() {
        // A fresh object whose accountType and account are left null.
        return new OrderQueryParams();
    }

    @Override
    public void hideLoading() {
        progressBar.setVisibility(View.GONE);
    }
}
