/*
 * A list view that passes every touch event it receives to two linked list views, so the same
 * gesture reaches all three. setRelatedListView stores the links. onTouchEvent forwards to each
 * link through handleRelatedTouch, which runs the base ListView handling directly, so the event is
 * not forwarded again. It then handles the event itself.
 */
package com.sellalia.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

import com.sellalia.utils.LogUtils;

public class RelationListView extends ListView {

    private RelationListView rightListView;
    private RelationListView leftListView;

    public RelationListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RelationListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setRelatedListView(RelationListView leftListView, RelationListView rightListView) {
        this.leftListView = leftListView;
        this.rightListView = rightListView;
    }

    public void handleRelatedTouch(MotionEvent event) {
        super.onTouchEvent(event);
        LogUtils.info("onTouchEvent---3");
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        LogUtils.info("onTouchEvent---1");
        // Forwarding needs both links; if either is null, only this list handles the event.
        if (leftListView != null && rightListView != null) {
            LogUtils.info("onTouchEvent---2");
            leftListView.handleRelatedTouch(ev);
            rightListView.handleRelatedTouch(ev);
        }
        return super.onTouchEvent(ev);
    }

}
