/*
 * A Dialog that shows a title, an optional scrolling message, optional centred extra lines and
 * OK/cancel buttons, and reports presses through an IClickCallBack. The constructor only stores
 * values. onCreate, which Dialog runs when the dialog is first created, inflates the layout, looks
 * up the views and wires the buttons. setEditTextItem, setBtnYesTitle and setBtnCancelTitle touch
 * those views, so they work only after onCreate has run, because the view fields stay null until
 * then.
 */
package com.sellalia.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pingan.paqq.R;
import com.sellalia.common.app.IClickCallBack;

import java.util.List;

public class DialogUtils extends Dialog {
    private String msg;
    private String title;
    /**
     * When true, the cancel button and its divider are hidden, leaving only OK.
     */
    private boolean trun;
    private List<String> lst;
    private TextView tvTitle;
    private LinearLayout llGroup;
    private TextView TvMsg;
    private Button btnYes;
    private Button btnNo;
    private EditText et_input;
    private IClickCallBack icallBack = null;
    private Context mContext;

    public DialogUtils(Context context, String title, String msg, List<String> lst, boolean trun) {
        super(context);
        // Window features must be requested before content is set, so this happens in the
        // constructor, ahead of setContentView in onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.msg = msg;
        this.title = title;
        this.trun = trun;//取消按钮隐藏
        this.lst = lst;
        this.mContext = context;
    }
    public void setonClick(IClickCallBack icallBack) {
        this.icallBack = icallBack;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ql_toast_main);
        tvTitle = (TextView) findViewById(R.id.tv_toast_title);
        TvMsg = (TextView) findViewById(R.id.tv_toast_message);
        et_input = (EditText) findViewById(R.id.et_input);
        TvMsg.setMovementMethod(ScrollingMovementMethod.getInstance());

        View view_line = (View) findViewById(R.id.divider_line);
        tvTitle.setText(title);
        // 显示描述
        if (TextUtils.isEmpty(msg)) {
            TvMsg.setVisibility(View.GONE);
        } else {
            TvMsg.setVisibility(View.VISIBLE);
        }
        TvMsg.setText(msg);

        llGroup = (LinearLayout) findViewById(R.id.ll_group);
        // Each string in lst becomes its own full-width, centred TextView appended to ll_group. A
        // null list adds nothing.
        if (lst != null) {
            for (String str : lst) {
                TextView tvtemp = new TextView(mContext);
                tvtemp.setText(str);
                tvtemp.setTextSize(14);
                tvtemp.setTextColor(cn.feng.skin.manager.d.b.b().a(R.color.ql_text_main));
                tvtemp.setGravity(Gravity.CENTER);
                llGroup.addView(tvtemp, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }

        btnYes = (Button) findViewById(R.id.btn_toast_ok);
        btnNo = (Button) findViewById(R.id.btn_toast_no);
        if (trun) {
            btnNo.setVisibility(View.GONE);
            view_line.setVisibility(View.GONE);
        } else {
            btnNo.setVisibility(View.VISIBLE);
            view_line.setVisibility(View.VISIBLE);
            btnNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both buttons dismiss before calling back, so the callback runs while the
                    // dialog is already closing. With no callback set, a press only dismisses.
                    dismiss();
                    if (icallBack != null) {
                        icallBack.onClickCancel();//点击取消
                    }
                }
            });
        }
        btnYes.setHeight(5);//设置按钮高度
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (icallBack != null) {
                    icallBack.onClickOk();//点击确定
                }
            }
        });
    }

    public void setSingleChoiceItems(int inputType, int defaultInput, DialogInterface.OnClickListener onClickListener) {
        String[] items = mContext.getResources().getStringArray(inputType);
    }

    public void setEditTextItem(IClickCallBack icallBack) {
        // Swaps the message view for the input field, prefilled with msg, and replaces any
        // callback set through setonClick.
        et_input.setVisibility(View.VISIBLE);
        et_input.setText(msg);   //设置默认值
        TvMsg.setVisibility(View.GONE);
        this.icallBack = icallBack;
    }

    /**
     * 设置确定按钮名称
     *
     * @param title 按钮名称
     */
    public void setBtnYesTitle(String title) {
        // btnYes is assigned in onCreate, so this must run after the dialog has been created.
        btnYes.setText(title);
    }

    /**
     * 设置取消按钮名称
     *
     * @param title 按钮名称
     */
    public void setBtnCancelTitle(String title) {
        // Same requirement as setBtnYesTitle; in addition, when trun is true the button is hidden
        // and a new title is not seen.
        btnNo.setText(title);
    }
}
