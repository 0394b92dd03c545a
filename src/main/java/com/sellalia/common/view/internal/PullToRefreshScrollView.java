/*
 * Wraps a ScrollView in the pull-to-refresh base. A pull from the start is allowed at scroll
 * offset 0, and a pull from the end once the child's bottom has been scrolled into view.
 */
package com.sellalia.common.view.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * Pull-to-refresh around a ScrollView; its XML child becomes the ScrollView's content.
 */
public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

    public PullToRefreshScrollView(Context context) {
        super(context);
    }

    public PullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
        ScrollView scrollView = new ScrollView(context);
        // Content shorter than the viewport is stretched to fill it.
        scrollView.setFillViewport(true);
        return scrollView;
    }

    @Override
    protected boolean isReadyForPullStart() {
        return refreshableView.getScrollY() == 0;
    }

    @Override
    protected boolean isReadyForPullEnd() {
        View content = refreshableView.getChildAt(0);
        if (content == null) {
            return true;
        }
        // Example: content 1200 tall in an 800 view is ready once scrollY reaches 400. Content
        // shorter than the view gives a negative limit, so it is always ready.
        return refreshableView.getScrollY() >= content.getHeight() - refreshableView.getHeight();
    }
}
