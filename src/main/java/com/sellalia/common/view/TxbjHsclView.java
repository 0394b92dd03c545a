package com.sellalia.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Horizontal scroll view of the T-quote board. Call columns (left) and put columns (right) scroll
 * as mirror images: the left side rests at its far end (scrollDistance) and the right side at 0,
 * so when a view of one side moves to x, its side follows to x and the other side to
 * scrollDistance - x.
 */
public class TxbjHsclView extends HorizontalScrollView {

    /** The view last touched by the user; only it drives the others. */
    private static WeakReference<TxbjHsclView> touchedView = new WeakReference<>(null);

    private List<TxbjHsclView> leftViews;
    private List<TxbjHsclView> rightViews;
    private int scrollDistance;
    private boolean isLeft;

    public TxbjHsclView(Context context) {
        super(context);
    }

    public TxbjHsclView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TxbjHsclView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setSyncScrollViews(List<TxbjHsclView> leftViews, List<TxbjHsclView> rightViews, int scrollDistance, boolean isLeft) {
        this.leftViews = leftViews;
        this.rightViews = rightViews;
        this.scrollDistance = scrollDistance;
        this.isLeft = isLeft;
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
        if (touchedView.get() != this || leftViews == null || rightViews == null) {
            return;
        }
        List<TxbjHsclView> sameSide = isLeft ? leftViews : rightViews;
        List<TxbjHsclView> otherSide = isLeft ? rightViews : leftViews;
        for (TxbjHsclView view : sameSide) {
            if (view != this) {
                view.scrollTo(l, 0);
            }
        }
        for (TxbjHsclView view : otherSide) {
            view.scrollTo(scrollDistance - l, 0);
        }
    }
}
