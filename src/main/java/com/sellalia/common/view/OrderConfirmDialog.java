/*
 * A dialog fragment that shows an order title and one text row for each string in its argument
 * bundle, then reports a confirm tap to a listener. newInstance stores the bundle as the fragment
 * arguments. onCreateView removes the dialog's title bar and background, inflates the layout and
 * fills it through initViews using the keys order_name, order_content and order_color. Both
 * buttons dismiss the dialog, and confirm then calls the listener given to setOnConfirmListener.
 */
package com.sellalia.common.view;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pingan.paqq.R;

import java.util.ArrayList;

/**
 * 委托确认对话框
 */
public class OrderConfirmDialog extends DialogFragment implements View.OnClickListener {

    private View rootView;
    private TextView titleView;
    private LinearLayout contentLayout;
    private OnConfirmListener confirmListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The bundle becomes the fragment arguments, which the framework keeps across recreation;
     * initViews reads them without a null check, so args must not be null.
     */
    public static OrderConfirmDialog newInstance(Bundle args) {
        OrderConfirmDialog dialog = new OrderConfirmDialog();
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title feature has to be requested before the content view is returned; the
        // transparent window background leaves only the inflated layout visible.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        rootView = inflater.inflate(R.layout.ql_dialog_order_confirm, container, false);
        initViews();

        return rootView;
    }

    private void initViews() {
        titleView = (TextView) rootView.findViewById(R.id.tv_title);
        contentLayout = (LinearLayout) rootView.findViewById(R.id.ll_group);

        rootView.findViewById(R.id.btn_cancel).setOnClickListener(this);
        rootView.findViewById(R.id.btn_confirm).setOnClickListener(this);

        // A missing name gives an empty title.
        titleView.setText(getArguments().getString("order_name", ""));
        ArrayList<String> list = getArguments().getStringArrayList("order_content");
        // Without order_content no rows are added and order_color is never read, so the title
        // keeps its layout color.
        if (list != null) {
            // -1 marks "no color given". Opaque white has the same int value, so it also takes
            // this path.
            int color = getArguments().getInt("order_color", -1);
            if (color != -1) {
                titleView.setTextColor(color);
            }
            // isP marks a run of rows. It turns on at the first row containing 委托价格 and stays on
            // through the row containing 合约代码, which resets to the normal color and ends the run.
            // For rows A, 委托价格…, B, 合约代码…, C, only the second and third rows get the order color.
            boolean isP = false;
            for (String s : list) {
                TextView tv = new TextView(getActivity());
                tv.setText(s);
                tv.setTextSize(14);
                tv.setTextColor(cn.feng.skin.manager.d.b.b().a(R.color.ql_text_main));
                // When a color is given, rows are left-aligned with a 60-pixel left padding;
                // otherwise they are centred.
                if (color != -1) {
                    tv.setGravity(Gravity.LEFT);
                    if (s.contains("委托价格")) {
                        isP = true;
                    }
                    if (isP) {
                        tv.setTextColor(color);
                        if (s.contains("合约代码")) {
                            tv.setTextColor(cn.feng.skin.manager.d.b.b().a(R.color.ql_text_main));
                            isP = false;
                        }
                    }
                    tv.setPadding(60, 0, 0, 0);
                } else {
                    tv.setGravity(Gravity.CENTER);
                }
                ViewGroup.LayoutParams mParam = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                contentLayout.addView(tv, mParam);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Both buttons dismiss. Only confirm calls the listener, after dismissing, and it needs
        // setOnConfirmListener to have been called first.
        switch (v.getId()) {
            case R.id.btn_cancel:
                dismiss();
                break;
            case R.id.btn_confirm:
                dismiss();
                confirmListener.onConfirm();
                break;
        }
    }

    public void setOnConfirmListener(OnConfirmListener listener) {
        this.confirmListener = listener;
    }


    public interface OnConfirmListener {
        void onConfirm();
    }
}
