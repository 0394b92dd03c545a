/*
 * Keeps several horizontal scroll views in HybjActivity in step. Every constructor casts the
 * context to HybjActivity, so building the view in any other activity throws ClassCastException.
 * The view the user touches records itself as the activity's scrollView. Only that view forwards
 * its scroll changes to activity.syncScroll; the others take the default callback.
 */
package com.sellalia.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import com.sellalia.hq.activity.HybjActivity;

public class HScrollViewContract extends HorizontalScrollView {

	private HybjActivity activity;
	
	public HScrollViewContract(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		activity = (HybjActivity)context;
	}

	public HScrollViewContract(Context context, AttributeSet attrs) {
		super(context, attrs);
		activity = (HybjActivity)context;
	}

	public HScrollViewContract(Context context) {
		super(context);
		activity = (HybjActivity)context;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Set on every touch event, so whichever view was touched last leads the scrolling.
		activity.scrollView = this;
		return super.onTouchEvent(ev);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// 当前触摸的滚动视图负责同步其他视图的滚动
		if(activity.scrollView == this){
			// The leading view calls syncScroll in place of the superclass callback.
			activity.syncScroll(l,t,oldl,oldt);
		}else{
			super.onScrollChanged(l, t, oldl, oldt);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

}
