package com.sellalia.common.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * What the app's pop-ups share: their layout across the screen's width, closed by a touch
 * outside, shown at the bottom of the anchor's window.
 */
public class BottomPopup extends PopupWindow {

    public BottomPopup(Context context, int layoutId) {
        super(context);
        setContentView(LayoutInflater.from(context).inflate(layoutId, null));
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
    }

    public void show(View anchor) {
        showAtLocation(anchor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }
}
