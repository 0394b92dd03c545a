/*
 * Horizontal scroll views whose scrolling is relayed through a HybjActivity so several rows can
 * move together. The view that last received a touch records itself in activity.scrollView, and
 * only that view passes its scroll changes to activity.syncScroll; every other instance handles
 * scroll changes the ordinary way.
 */
package com.sellalia.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import com.sellalia.hq.activity.HybjActivity;

/**
 * The hosting context must be a HybjActivity; any other context makes the constructor cast
 * throw.
 */
public class MCHScrollView extends HorizontalScrollView {
    HybjActivity activity;

    public MCHScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        activity = (HybjActivity) context;
    }

    public MCHScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        activity = (HybjActivity) context;
    }

    public MCHScrollView(Context context) {
        super(context);
        activity = (HybjActivity) context;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // This is set before super handles the event, so the scroll that this touch causes already
        // finds this view registered as the source.
        activity.scrollView = this;
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // 只有被触摸的滚动视图把滚动交给界面同步
        if (activity.scrollView == this) {
            // The source view skips super.onScrollChanged and leaves the handling to syncScroll.
            activity.syncScroll(l, t, oldl, oldt);
        } else {
            super.onScrollChanged(l, t, oldl, oldt);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

}
