package com.sellalia.common.view.internal;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * A vertical layout holding a scrollable view between a header and a footer LoadingLayout.
 * Pulling down at the top (or up at the end) drags the header (footer) into view; letting go past
 * its height starts a refresh and calls the OnRefreshListener, and onRefreshComplete() hides it
 * again. Children given in XML go into the scrollable view.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** Which edges may be pulled. */
    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean permitsPullFromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean permitsPullFromEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    private enum State {
        RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING
    }

    /** Finger travel is divided by this, so the header moves slower than the finger. */
    private static final float FRICTION = 2.0f;
    private static final int LOADING_HEIGHT_DP = 60;
    private static final int SCROLL_DURATION = 200;

    protected T refreshableView;
    private LoadingLayout headerLayout;
    private LoadingLayout footerLayout;
    private int loadingHeight;
    private int touchSlop;

    private Mode mode = Mode.PULL_FROM_START;
    private Mode currentMode = Mode.PULL_FROM_START;
    private State state = State.RESET;
    private OnRefreshListener<T> refreshListener;

    private boolean beingDragged;
    private float initialX, initialY, lastY;
    private ValueAnimator scrollAnimator;

    public PullToRefreshBase(Context context) {
        super(context);
        init(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        loadingHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, LOADING_HEIGHT_DP,
                getResources().getDisplayMetrics());

        headerLayout = new LoadingLayout(context);
        footerLayout = new LoadingLayout(context);
        refreshableView = createRefreshableView(context, attrs);
        super.addView(headerLayout, -1, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, loadingHeight));
        super.addView(refreshableView, -1, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        super.addView(footerLayout, -1, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, loadingHeight));
        // Header and footer sit just outside the visible area; pulling scrolls them in.
        setPadding(getPaddingLeft(), -loadingHeight, getPaddingRight(), -loadingHeight);
    }

    /** Makes the view that scrolls inside this layout. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the view is scrolled to its top, so a pull down may start. */
    protected abstract boolean isReadyForPullStart();

    /** True when the view is scrolled to its end, so a pull up may start. */
    protected abstract boolean isReadyForPullEnd();

    /** Children from XML go into the scrollable view. */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (refreshableView instanceof ViewGroup) {
            ((ViewGroup) refreshableView).addView(child, index, params);
        } else {
            throw new UnsupportedOperationException("Refreshable View is not a ViewGroup so can't addView");
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The scrollable view fills exactly the visible height.
        final ViewGroup.LayoutParams lp = refreshableView.getLayoutParams();
        if (lp.height != h) {
            lp.height = h;
            post(new Runnable() {
                @Override
                public void run() {
                    requestLayout();
                }
            });
        }
    }

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final void setMode(Mode mode) {
        if (mode != this.mode) {
            this.mode = mode;
            if (state != State.REFRESHING) {
                currentMode = mode == Mode.PULL_FROM_END ? Mode.PULL_FROM_END : Mode.PULL_FROM_START;
            }
        }
    }

    public final Mode getMode() {
        return mode;
    }

    /** The edge that was pulled for the current (or last) refresh. */
    public final Mode getCurrentMode() {
        return currentMode;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        this.refreshListener = listener;
    }

    public final boolean isRefreshing() {
        return state == State.REFRESHING;
    }

    /** Ends a refresh: the header or footer slides back out of view. */
    public final void onRefreshComplete() {
        if (state != State.RESET) {
            setState(State.RESET);
        }
    }

    /** The header (start) or footer (end) layout. */
    public final LoadingLayout getLoadingLayout(boolean includeStart, boolean includeEnd) {
        return includeStart ? headerLayout : footerLayout;
    }

    /** Sets texts and icon on the header, the footer or both at once. */
    public final ILoadingLayout getLoadingLayoutProxy(final boolean includeStart, final boolean includeEnd) {
        return new ILoadingLayout() {
            @Override
            public void setPullLabel(CharSequence label) {
                if (includeStart) headerLayout.setPullLabel(label);
                if (includeEnd) footerLayout.setPullLabel(label);
            }

            @Override
            public void setReleaseLabel(CharSequence label) {
                if (includeStart) headerLayout.setReleaseLabel(label);
                if (includeEnd) footerLayout.setReleaseLabel(label);
            }

            @Override
            public void setRefreshingLabel(CharSequence label) {
                if (includeStart) headerLayout.setRefreshingLabel(label);
                if (includeEnd) footerLayout.setRefreshingLabel(label);
            }

            @Override
            public void setLoadingDrawable(Drawable drawable) {
                if (includeStart) headerLayout.setLoadingDrawable(drawable);
                if (includeEnd) footerLayout.setLoadingDrawable(drawable);
            }

            @Override
            public void setLastUpdatedLabel(CharSequence label) {
                if (includeStart) headerLayout.setLastUpdatedLabel(label);
                if (includeEnd) footerLayout.setLastUpdatedLabel(label);
            }
        };
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (mode == Mode.DISABLED || state == State.REFRESHING) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialX = event.getX();
                initialY = lastY = event.getY();
                beingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - initialY;
                float dx = event.getX() - initialX;
                if (Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(dx)) {
                    if (dy > 0 && mode.permitsPullFromStart() && isReadyForPullStart()) {
                        currentMode = Mode.PULL_FROM_START;
                        beingDragged = true;
                    } else if (dy < 0 && mode.permitsPullFromEnd() && isReadyForPullEnd()) {
                        currentMode = Mode.PULL_FROM_END;
                        beingDragged = true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                beingDragged = false;
                break;
        }
        return beingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mode == Mode.DISABLED || state == State.REFRESHING) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Only reached when no child took the touch: start tracking here.
                initialX = event.getX();
                initialY = lastY = event.getY();
                return mode.permitsPullFromStart() && isReadyForPullStart()
                        || mode.permitsPullFromEnd() && isReadyForPullEnd();
            case MotionEvent.ACTION_MOVE:
                lastY = event.getY();
                if (!beingDragged) {
                    float dy = lastY - initialY;
                    if (Math.abs(dy) > touchSlop) {
                        if (dy > 0 && mode.permitsPullFromStart() && isReadyForPullStart()) {
                            currentMode = Mode.PULL_FROM_START;
                            beingDragged = true;
                        } else if (dy < 0 && mode.permitsPullFromEnd() && isReadyForPullEnd()) {
                            currentMode = Mode.PULL_FROM_END;
                            beingDragged = true;
                        }
                    }
                }
                if (beingDragged) {
                    pullEvent();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (beingDragged) {
                    beingDragged = false;
                    if (state == State.RELEASE_TO_REFRESH) {
                        setState(State.REFRESHING);
                    } else {
                        setState(State.RESET);
                    }
                    return true;
                }
                break;
        }
        return false;
    }

    /** Moves the header or footer with the finger and flips its label at the threshold. */
    private void pullEvent() {
        int value;
        if (currentMode == Mode.PULL_FROM_START) {
            value = Math.round(Math.min(initialY - lastY, 0) / FRICTION);
            value = Math.max(value, -loadingHeight * 2);
        } else {
            value = Math.round(Math.max(initialY - lastY, 0) / FRICTION);
            value = Math.min(value, loadingHeight * 2);
        }
        stopAnimation();
        scrollTo(0, value);
        if (value == 0) {
            state = State.RESET;
            return;
        }
        LoadingLayout layout = currentMode == Mode.PULL_FROM_START ? headerLayout : footerLayout;
        if (Math.abs(value) >= loadingHeight) {
            if (state != State.RELEASE_TO_REFRESH) {
                state = State.RELEASE_TO_REFRESH;
                layout.releaseToRefresh();
            }
        } else if (state != State.PULL_TO_REFRESH) {
            state = State.PULL_TO_REFRESH;
            layout.pullToRefresh();
        }
    }

    private void setState(State newState) {
        state = newState;
        if (newState == State.REFRESHING) {
            LoadingLayout layout = currentMode == Mode.PULL_FROM_START ? headerLayout : footerLayout;
            layout.refreshing();
            smoothScrollTo(currentMode == Mode.PULL_FROM_START ? -loadingHeight : loadingHeight);
            if (refreshListener != null) {
                refreshListener.onRefresh(this);
            }
        } else if (newState == State.RESET) {
            smoothScrollTo(0);
            headerLayout.reset();
            footerLayout.reset();
        }
    }

    private void smoothScrollTo(int y) {
        stopAnimation();
        if (getScrollY() == y) {
            return;
        }
        scrollAnimator = ValueAnimator.ofInt(getScrollY(), y);
        scrollAnimator.setDuration(SCROLL_DURATION);
        scrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo(0, (Integer) animation.getAnimatedValue());
            }
        });
        scrollAnimator.start();
    }

    private void stopAnimation() {
        if (scrollAnimator != null) {
            scrollAnimator.cancel();
            scrollAnimator = null;
        }
    }
}
