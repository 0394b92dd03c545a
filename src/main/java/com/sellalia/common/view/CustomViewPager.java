package com.sellalia.common.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * ViewPager whose swiping can be turned off. While it is off, a swipe towards the next page asks
 * the OnLoginListener to log in (the next page is the trade page, which needs a login).
 */
public class CustomViewPager extends ViewPager {

    public interface OnLoginListener {
        void onLogin();
    }

    private boolean canScroll = true;
    private OnLoginListener loginListener;
    private float downX;
    private boolean loginAsked;
    private final int touchSlop;

    public CustomViewPager(Context context) {
        this(context, null);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledPagingTouchSlop();
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    public void setOnLoginListener(OnLoginListener loginListener) {
        this.loginListener = loginListener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!canScroll) {
            checkLoginSwipe(ev);
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!canScroll) {
            checkLoginSwipe(ev);
            return true;
        }
        return super.onTouchEvent(ev);
    }

    /** Asks for a login once per gesture when the finger moves left past the slop. */
    private void checkLoginSwipe(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                loginAsked = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!loginAsked && downX - ev.getX() > touchSlop) {
                    loginAsked = true;
                    if (loginListener != null) {
                        loginListener.onLogin();
                    }
                }
                break;
        }
    }
}
