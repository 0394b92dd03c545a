/*
 * Intercepts touches from its children only when ScrollView's own logic and a gesture detector
 * both agree that the drag is more vertical than horizontal. Horizontal drags therefore stay with
 * horizontally scrolling children.
 */
package com.sellalia.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.sellalia.utils.LogUtils;

public class CustomScrollView extends ScrollView {
    // 只在纵向滑动时拦截触摸事件
    private GestureDetector gestureDetector;

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The fading edge is set to zero, so no fade is drawn at the scroll edges.
        gestureDetector = new GestureDetector(new ScrollDirectionListener());
        setFadingEdgeLength(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean b1 = super.onInterceptTouchEvent(ev);
        boolean b2 = gestureDetector.onTouchEvent(ev);
        LogUtils.info("CustomScrollView", "---onInterceptTouchEvent---yl:" + b1 + " scl:" + b2);
        // SimpleOnGestureListener returns false from onDown, so a down event is never intercepted.
        // Example: distanceY 12 and distanceX 3 make onScroll return true, and the scroll view
        // takes the drag if ScrollView also wants it.
        return b1 && b2;
    }

    class ScrollDirectionListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            boolean b = false;
            // Equal distances count as horizontal, so the child keeps the drag.
            if (Math.abs(distanceY) > Math.abs(distanceX)) {
                b = true;
                LogUtils.info("CustomScrollView", "onScroll：true");
            } else {
                LogUtils.info("CustomScrollView", "onScroll：false");
            }
            return b;
        }
    }
}
