/*
 * Rows of the option order query on LinkageRowAdapter. The base class inflates and binds each row.
 * This class gives the row title and the values looked up by field key, and registers each newly
 * inflated row's scroll view with OrderQueryFragment so that all rows scroll together.
 */
package com.sellalia.common.adapter;

import android.content.Context;

import com.sellalia.common.bean.QueryRow;
import com.sellalia.common.view.LinkageHScrollView;
import com.sellalia.options.fragment.OrderQueryFragment;

import java.util.List;

/**
 * Rows of the option order query: the row title, then row.values by the configured field keys.
 */
public class QueryAdapter extends LinkageRowAdapter<QueryRow> {

    private final OrderQueryFragment fragment;

    public QueryAdapter(Context context, int screenWidth, List<Integer> fieldKeys, OrderQueryFragment fragment) {
        super(context, screenWidth, fieldKeys);
        this.fragment = fragment;
    }

    @Override
    protected String getTitle(QueryRow row) {
        return row.title;
    }

    @Override
    protected String getValue(QueryRow row, int index, int key) {
        // Looked up by field key rather than column index, so the cells follow the configured key
        // order.
        return row.values.get(key);
    }

    @Override
    protected void onScrollViewCreated(LinkageHScrollView scrollView) {
        fragment.bindScrollView(scrollView);
    }
}
