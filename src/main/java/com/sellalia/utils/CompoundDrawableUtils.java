/*
 * Sets start, top, end and bottom compound drawables on a TextView or RadioButton from resource
 * ids, where 0 means no drawable, and ignores a null view. On API 17 and later the platform's
 * relative call loads and sizes the drawables. Below that, the drawables are loaded by hand, sized
 * by setDrawableBounds, and passed to the absolute left/top/right/bottom setter.
 */
package com.sellalia.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.widget.RadioButton;
import android.widget.TextView;

public class CompoundDrawableUtils {
	
	@SuppressWarnings("deprecation")
	public static void setCompoundDrawables(Context context, TextView textView, int start, int top, int end, int bottom) {
		if (textView != null){
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				textView.setCompoundDrawablesRelativeWithIntrinsicBounds(start, top, end, bottom);
			} else {
				// Below API 17, start is placed on the left and end on the right, so they are not
				// mirrored for right-to-left layouts.
				Drawable startDrawable = start == 0 ? null : context.getResources().getDrawable(start);
				Drawable topDrawable = top == 0 ? null : context.getResources().getDrawable(top);
				Drawable endDrawable = end == 0 ? null : context.getResources().getDrawable(end);
				Drawable bottomDrawable = bottom == 0 ? null : context.getResources().getDrawable(bottom);
				// setCompoundDrawables needs bounds already set on each drawable, so each one that
				// was loaded is given a size first.
				if (startDrawable != null) {
					setDrawableBounds(startDrawable);
				}
				if (topDrawable != null) {
					setDrawableBounds(topDrawable);
				}
				if (endDrawable != null) {
					setDrawableBounds(endDrawable);
				}
				if (bottomDrawable != null) {
					setDrawableBounds(bottomDrawable);
				}
				textView.setCompoundDrawables(startDrawable, topDrawable, endDrawable, bottomDrawable);
			}
		}
	}
	
	@SuppressWarnings("deprecation")
	public static void setCompoundDrawables(Context context, RadioButton radioButton, int start, int top, int end, int bottom) {
		// Overload resolution picks this version for RadioButton arguments; its body is the same
		// as the TextView version's.
		if (radioButton != null){
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				radioButton.setCompoundDrawablesRelativeWithIntrinsicBounds(start, top, end, bottom);
			} else {
				Drawable startDrawable = start == 0 ? null : context.getResources().getDrawable(start);
				Drawable topDrawable = top == 0 ? null : context.getResources().getDrawable(top);
				Drawable endDrawable = end == 0 ? null : context.getResources().getDrawable(end);
				Drawable bottomDrawable = bottom == 0 ? null : context.getResources().getDrawable(bottom);
				if (startDrawable != null) {
					setDrawableBounds(startDrawable);
				}
				if (topDrawable != null) {
					setDrawableBounds(topDrawable);
				}
				if (endDrawable != null) {
					setDrawableBounds(endDrawable);
				}
				if (bottomDrawable != null) {
					setDrawableBounds(bottomDrawable);
				}
				radioButton.setCompoundDrawables(startDrawable, topDrawable, endDrawable, bottomDrawable);
			}
		}
	}

	/**
	 * Sizes the drawable from (0,0) to its minimum width and height; despite the parameter name,
	 * it is used for all four positions.
	 */
	private static void setDrawableBounds(Drawable startDrawable) {
		startDrawable.setBounds(0, 0, startDrawable.getMinimumWidth(), startDrawable.getMinimumHeight());
	}
}
