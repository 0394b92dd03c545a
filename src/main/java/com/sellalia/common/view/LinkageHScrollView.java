package com.sellalia.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import java.lang.ref.WeakReference;

/**
 * Horizontal scroll view that reports its scrolling to a listener, which moves the linked views
 * (list header and rows) along. Only the view the user last touched reports, so the views the
 * listener moves do not echo back.
 */
public class LinkageHScrollView extends HorizontalScrollView {

    public interface OnScrollListener {
        void onScrollChanged(LinkageHScrollView scrollView, int x, int y, int oldx, int oldy);
    }

    /** The view last touched by the user; it drives the others. */
    private static WeakReference<LinkageHScrollView> touchedView = new WeakReference<>(null);

    private OnScrollListener listener;

    public LinkageHScrollView(Context context) {
        super(context);
    }

    public LinkageHScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LinkageHScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnScrollViewListener(OnScrollListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            touchedView = new WeakReference<>(this);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener != null && touchedView.get() == this) {
            listener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }
}
