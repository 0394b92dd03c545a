package com.sellalia.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import java.util.List;

/**
 * Horizontal scroll view of a watch-list header or row. All views handed the same list scroll
 * together: the one the user touches moves the others.
 */
public class HScrollViewZx extends HorizontalScrollView {

    private List<HScrollViewZx> views;
    private boolean touched;

    public HScrollViewZx(Context context) {
        super(context);
    }

    public HScrollViewZx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HScrollViewZx(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Joins the shared list; a newly added row starts at the offset of the first view. */
    public void setViews(List<HScrollViewZx> views) {
        this.views = views;
        if (!views.isEmpty() && views.get(0) != this) {
            final HScrollViewZx first = views.get(0);
            post(new Runnable() {
                @Override
                public void run() {
                    scrollTo(first.getScrollX(), 0);
                }
            });
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && views != null) {
            for (HScrollViewZx view : views) {
                view.touched = view == this;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (touched && views != null) {
            for (HScrollViewZx view : views) {
                if (view != this) {
                    view.scrollTo(l, t);
                }
            }
        }
    }
}
