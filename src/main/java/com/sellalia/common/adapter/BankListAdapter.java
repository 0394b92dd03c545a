package com.sellalia.common.adapter;

import android.content.Context;

import com.sellalia.common.bean.BankQueryItem;
import com.sellalia.common.view.LinkageHScrollView;
import com.sellalia.options.fragment.BankQueryFragment;

import java.util.List;

/**
 * Rows of the bank transfer query. The columns come in the configured order code, name, time,
 * amount, status: the code is the fixed first column and the other four are the cells.
 */
public class BankListAdapter extends LinkageRowAdapter<BankQueryItem> {

    private final BankQueryFragment fragment;

    public BankListAdapter(Context context, int screenWidth, List<Integer> columnKeys, BankQueryFragment fragment) {
        super(context, screenWidth, columnKeys);
        this.fragment = fragment;
    }

    @Override
    protected String getTitle(BankQueryItem item) {
        return item.bankCode;
    }

    @Override
    protected String getValue(BankQueryItem item, int index, int key) {
        switch (index) {
            case 0:
                return item.bankName;
            case 1:
                return item.time;
            case 2:
                return item.amount;
            case 3:
                return item.status;
            default:
                return "";
        }
    }

    @Override
    protected void onScrollViewCreated(LinkageHScrollView scrollView) {
        fragment.bindScrollView(scrollView);
    }
}
