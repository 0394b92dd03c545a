/*
 * Binds combined-position rows to the shared linked-scroll layout. LinkageRowAdapter inflates each
 * row and asks for the title and one value per column key. This class answers with the
 * combination's name and its values by key, hands each new row's scroll view to SeparateFragment,
 * and sends row taps to an optional listener.
 */
package com.sellalia.common.adapter;

import android.content.Context;
import android.view.View;

import com.sellalia.common.bean.CombineOrderInfo;
import com.sellalia.common.view.LinkageHScrollView;
import com.sellalia.options.fragment.SeparateFragment;

import java.util.List;

/**
 * Rows of the combined positions: the combination name, then its values by the configured
 * field keys. Tapping a row reports it to the OnDetailClickListener.
 */
public class DepositAdapter extends LinkageRowAdapter<CombineOrderInfo> {

    public interface OnDetailClickListener {
        void onDetailClick(CombineOrderInfo info);
    }

    private final SeparateFragment fragment;
    private OnDetailClickListener detailClickListener;

    public DepositAdapter(Context context, int screenWidth, List<Integer> columnKeys, SeparateFragment fragment) {
        super(context, screenWidth, columnKeys);
        this.fragment = fragment;
    }

    public void setOnDetailClickListener(OnDetailClickListener listener) {
        this.detailClickListener = listener;
    }

    @Override
    protected String getTitle(CombineOrderInfo info) {
        return info.name;
    }

    @Override
    protected String getValue(CombineOrderInfo info, int index, int key) {
        // The value is looked up by field key, not by column index, so reordering columnKeys
        // reorders the cells without any change here.
        return info.values.get(key);
    }

    @Override
    protected void onScrollViewCreated(LinkageHScrollView scrollView) {
        // LinkageRowAdapter calls this only when a row is first inflated, so the fragment receives
        // each scroll view once even as rows recycle.
        fragment.bindScrollView(scrollView);
    }

    @Override
    protected void onRowBound(View nameView, View groupLayout, final CombineOrderInfo info) {
        // A new listener is built on every bind because recycled rows are rebound to other items;
        // it captures this bind's info. detailClickListener is read at tap time, so a listener set
        // later still receives taps, and with none set a tap does nothing.
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (detailClickListener != null) {
                    detailClickListener.onDetailClick(info);
                }
            }
        };
        // Both the fixed name and the cell strip take the click, so the whole row reacts.
        nameView.setOnClickListener(click);
        groupLayout.setOnClickListener(click);
    }
}
