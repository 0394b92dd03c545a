package com.sellalia.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * Horizontal scroll view paired with one other (title row and content): each keeps the other at
 * its own x offset.
 */
public class MLinkageHScrollView extends HorizontalScrollView {

    private MLinkageHScrollView linkageView;

    public MLinkageHScrollView(Context context) {
        super(context);
    }

    public MLinkageHScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MLinkageHScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setLinkageScrollView(MLinkageHScrollView linkageView) {
        this.linkageView = linkageView;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The partner's own onScrollChanged stops here once both sit at the same x.
        if (linkageView != null && linkageView.getScrollX() != l) {
            linkageView.scrollTo(l, linkageView.getScrollY());
        }
    }
}
