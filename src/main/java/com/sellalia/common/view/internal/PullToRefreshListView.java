/*
 * Wraps a ListView in the pull-to-refresh base. The base is told a pull may start only when the
 * top of the first row is fully in view, and may end only when the bottom of the last row is on
 * screen. setAdapter and setOnItemClickListener pass straight through to that list.
 */
package com.sellalia.common.view.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Pull-to-refresh around a ListView. The list carries one empty header frame, so in item click
 * callbacks the first data row has position 1.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new ListView(context);
        // A view id lets the framework save and restore the list's state when the view is
        // recreated.
        listView.setId(android.R.id.list);
        // Passing false makes the header frame not selectable.
        listView.addHeaderView(new FrameLayout(context), null, false);
        return listView;
    }

    public void setAdapter(ListAdapter adapter) {
        refreshableView.setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        refreshableView.setOnItemClickListener(listener);
    }

    @Override
    protected boolean isReadyForPullStart() {
        // With no rows, or nothing laid out yet, there is nothing to scroll, so a pull is allowed.
        if (refreshableView.getCount() == 0 || refreshableView.getChildCount() == 0) {
            return true;
        }
        View first = refreshableView.getChildAt(0);
        return refreshableView.getFirstVisiblePosition() == 0 && first.getTop() >= refreshableView.getPaddingTop();
    }

    @Override
    protected boolean isReadyForPullEnd() {
        int count = refreshableView.getCount();
        if (count == 0 || refreshableView.getChildCount() == 0) {
            return true;
        }
        View last = refreshableView.getChildAt(refreshableView.getChildCount() - 1);
        // Example: height 800 and bottom padding 0. A last row ending at 800 allows the pull; one
        // ending at 805 is still partly hidden, so it does not.
        return refreshableView.getLastVisiblePosition() == count - 1
                && last.getBottom() <= refreshableView.getHeight() - refreshableView.getPaddingBottom();
    }
}
