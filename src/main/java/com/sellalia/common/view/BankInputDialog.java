/*
 * Shows a dialog without a window title that has an optional title and up to two text inputs, and
 * returns the trimmed entries through ConfirmListener. An input appears only when it has a hint.
 * setHints and setTitleText only store values, and onCreate applies them when the dialog is first
 * shown, so call both before show(). On confirm, each visible input must be non-empty. The first
 * empty one shows its hint as a toast and the dialog stays open. Otherwise the listener gets both
 * texts and the dialog closes.
 */
package com.sellalia.common.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pingan.paqq.R;

public class BankInputDialog extends Dialog implements View.OnClickListener {

    private View bankDivider;
    private View brokerDivider;
    private EditText bankInput;
    private EditText brokerInput;
    private Button confirmButton;
    private Button cancelButton;
    /**
     * Set only through setHints. onClick calls it once every visible input has passed the empty
     * check.
     */
    private ConfirmListener callback;
    private Context context;
    private String bankText;
    private String brokerText;
    private String bankHint;
    private String brokerHint;
    private String title;
    private TextView titleView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ql_dialog_bankinput);
        initViews();

        titleView.setText(title);
        // A null or empty title removes the title row entirely instead of leaving a blank line.
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
        }

        // An input with no hint is removed together with its divider. Because onClick tests
        // visibility before emptiness, this also exempts that input from the empty check.
        if (!TextUtils.isEmpty(bankHint)) {
            bankInput.setHint(bankHint);
        } else {
            bankInput.setVisibility(View.GONE);
            bankDivider.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(brokerHint)) {
            brokerInput.setHint(brokerHint);
        } else {
            brokerInput.setVisibility(View.GONE);
            brokerDivider.setVisibility(View.GONE);
        }
    }

    public BankInputDialog(Context context) {
        super(context);
        // Requested here because the window feature must be set before setContentView, which runs
        // later in onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.context = context;
    }

    private void initViews() {
        titleView = (TextView)findViewById(R.id.tv_title);
        bankInput = (EditText)findViewById(R.id.et_yh);
        brokerInput = (EditText)findViewById(R.id.et_qs);
        bankDivider = findViewById(R.id.divider_yh);
        brokerDivider = findViewById(R.id.divider_qs);

        confirmButton = (Button)findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(this);
        cancelButton = (Button)findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_cancel) {
            dismiss();
        } else if (id == R.id.btn_confirm) {
            // Both fields are read even when one is hidden. A hidden field still goes to the
            // listener, normally as an empty string.
            bankText = bankInput.getText().toString().trim();
            brokerText = brokerInput.getText().toString().trim();

            // The checks run in order, so when both visible fields are empty only the first hint
            // is shown. The dialog stays open until the input is corrected or cancel is pressed.
            if (bankInput.getVisibility() == View.VISIBLE && TextUtils.isEmpty(bankText)) {
                Toast.makeText(context, bankHint, Toast.LENGTH_SHORT).show();
            } else if (brokerInput.getVisibility() == View.VISIBLE && TextUtils.isEmpty(brokerText)) {
                Toast.makeText(context, brokerHint, Toast.LENGTH_SHORT).show();
            } else {
                callback.onConfirm(bankText, brokerText);
                dismiss();
            }
        }
    }

    /**
     * 设置提示和确定事件回调
     * 
     * @param bankHint
     * @param brokerHint
     * @param listener
     */
    public void setHints(String bankHint, String brokerHint, ConfirmListener listener) {
        this.bankHint = bankHint;
        this.brokerHint = brokerHint;
        this.callback = listener;
    }

    /**
     * 设置弹框文字
     * @param title
     */
    public void setTitleText(String title) {
        this.title = title;
    }

    /**
     * 点击确定按钮
     */
    public interface ConfirmListener {
        /**
         * Receives the trimmed text of bankInput and then of brokerInput, in that order.
         */
        public void onConfirm(String bankCode, String fundPwd);
    }
}
