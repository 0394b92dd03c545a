/*
 * Settings screen for order entry: default price, order confirmation, default open quantity, split
 * quantity, split interval, splitting on or off, and risk reminder, each persisted in shared
 * settings through mobileApp.spUtils. initViews looks up the views, fetches the app singleton and
 * shows the stored default price and confirm state. initListeners then reads the remaining stored
 * values, so it relies on initViews having run first. A single onClick dispatches on view id:
 * toggles flip a field, swap the icon and save at once; the quantity and interval rows open
 * OptionDialog inputs that validate before saving; and the price row opens DefalutPriceActivity,
 * whose result onActivityResult shows.
 */
package com.sellalia.options.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pingan.paqq.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.view.OptionDialog;
import com.sellalia.main.activity.DefalutPriceActivity;

import java.math.BigDecimal;

public class EntrustSetActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set in initViews; every spUtils read and write in this class goes through it.
     */
    private QlMobileApp mobileApp;
    private ImageView orderConfirmIcon;
    private RelativeLayout defaultPriceLayout;
    private TextView defaultPriceText;

    /**
     * In-memory copies of the stored toggles; each click inverts the field and writes it back, so
     * the field, its icon and the stored value stay in step.
     */
    private boolean orderConfirm = true;
    private boolean divide = false;
    private boolean riskRemind = false;

    private RelativeLayout defaultNumberLayout;
    private TextView numberText;

    private RelativeLayout defaultDivideNumLayout;
    private TextView divideNumberText;

    private RelativeLayout defaultTimeLayout;
    private TextView timeText;

    private ImageView divideIcon;
    private ImageView riskIcon;

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_entrust_set);
    }

    @Override
    protected void initListeners() {
        // Splitting defaults to off and risk reminder to on when nothing is stored; only a state
        // that differs from its default swaps the icon here.
        divide = mobileApp.spUtils.getBoolean("dp_is_divide", false);
        if (divide) {
            divideIcon.setImageResource(R.mipmap.rbtn_on);
        }

        riskRemind = mobileApp.spUtils.getBoolean("is_risk_remind", true);
        if (!riskRemind) {
            riskIcon.setImageResource(R.mipmap.rbtn_off);
        }
        // An empty or missing stored quantity falls back to a string resource, so the text is
        // filled in on first launch.
        String dpNumber = mobileApp.spUtils.getString("dp_number");
        if (TextUtils.isEmpty(dpNumber)) {
            dpNumber = getString(R.string.txt_default_kc_number);
        }
        numberText.setText(dpNumber);

        String dpDivideNumber = mobileApp.spUtils.getString("dp_divide_number");
        if (TextUtils.isEmpty(dpDivideNumber)) {
            dpDivideNumber = getString(R.string.txt_split_number);
        }
        divideNumberText.setText(dpDivideNumber);

        // The interval default is parsed from a string resource, which must hold an integer or
        // Integer.valueOf throws; a stored dp_time overrides it.
        int defaultTime = Integer.valueOf(getString(R.string.txt_split_interval_time));
        defaultTime = mobileApp.spUtils.getInt("dp_time", defaultTime);
        timeText.setText(defaultTime + "");
    }

    @Override
    protected void initEvents() {
        orderConfirmIcon.setOnClickListener(this);
        defaultNumberLayout.setOnClickListener(this);
        defaultTimeLayout.setOnClickListener(this);
        defaultDivideNumLayout.setOnClickListener(this);
        divideIcon.setOnClickListener(this);
        riskIcon.setOnClickListener(this);
    }

    @Override
    protected void initVariables() {

    }

    @Override
    protected void handleUiMessage(Message msg) {

    }

    @Override
    protected void initViews() {
        ((TextView) findViewById(R.id.tv_title)).setText("委托设置");
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        defaultPriceLayout = (RelativeLayout) findViewById(R.id.rl_defaultPrice);
        defaultPriceText = (TextView) findViewById(R.id.tv_dPrice);
        defaultNumberLayout = (RelativeLayout) findViewById(R.id.rl_defaultNumber);
        numberText = (TextView) findViewById(R.id.tv_num);
        defaultDivideNumLayout = (RelativeLayout) findViewById(R.id.rl_defaultDivideNum);
        divideNumberText = (TextView) findViewById(R.id.tv_Dividenum);
        defaultTimeLayout = (RelativeLayout) findViewById(R.id.rl_defaultTime);
        timeText = (TextView) findViewById(R.id.tv_defaultTime);
        defaultPriceLayout.setOnClickListener(this);
        mobileApp = QlMobileApp.getInstance();
        // An empty stored name shows 对手价. A stored 最新价 is replaced by 挂单价 and written back, so
        // later reads of dp_name get the replacement.
        String priceName = mobileApp.spUtils.getString("dp_name");
        if (TextUtils.isEmpty(priceName)) {
            priceName = "对手价";
        } else if (TextUtils.equals(priceName, "最新价")) {
            priceName = "挂单价";
            mobileApp.spUtils.putString("dp_name", priceName);
        }
        defaultPriceText.setText(priceName);

        orderConfirmIcon = (ImageView) findViewById(R.id.iv_order);
        divideIcon = (ImageView) findViewById(R.id.iv_defaultDivide);
        riskIcon = (ImageView) findViewById(R.id.iv_risk);
        orderConfirm = mobileApp.spUtils.getBoolean("is_order_confirm", true);
        orderConfirmIcon.setImageResource(orderConfirm ? R.mipmap.rbtn_on : R.mipmap.rbtn_off);
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();

        if (id == R.id.rl_defaultPrice) {
            Intent intent = new Intent(EntrustSetActivity.this, DefalutPriceActivity.class);
            // Request code 1; onActivityResult does not check it and reacts only to result code
            // 101.
            startActivityForResult(intent, 1);
        } else if (id == R.id.iv_order) {
            if (orderConfirm) {
                orderConfirm = false;
                orderConfirmIcon.setImageResource(R.mipmap.rbtn_off);
            } else {
                orderConfirm = true;
                orderConfirmIcon.setImageResource(R.mipmap.rbtn_on);
            }
            mobileApp.spUtils.putBoolean("is_order_confirm", orderConfirm);
        } else if (id == R.id.rl_defaultNumber) {
            showNumberDialog(R.id.tv_num);
        } else if (id == R.id.rl_defaultDivideNum) {
            showNumberDialog(R.id.tv_Dividenum);
        } else if (id == R.id.rl_defaultTime) {
            // Opens the split-interval dialog.
            initApp();
        } else if (id == R.id.iv_defaultDivide) {
            if (divide) {
                divideIcon.setImageResource(R.mipmap.rbtn_off);
                divide = false;
            } else {
                divideIcon.setImageResource(R.mipmap.rbtn_on);
                divide = true;
            }
            mobileApp.spUtils.putBoolean("dp_is_divide", divide);
        } else if (id == R.id.iv_risk) {
            if (riskRemind) {
                riskIcon.setImageResource(R.mipmap.rbtn_off);
                riskRemind = false;
            } else {
                riskIcon.setImageResource(R.mipmap.rbtn_on);
                riskRemind = true;
            }
            mobileApp.spUtils.putBoolean("is_risk_remind", riskRemind);
        }
    }

    /**
     * Shared by the open-quantity and split-quantity rows. viewId chooses the dialog title, the
     * settings key (dp_number or dp_divide_number) and the TextView refreshed after input. The
     * dialog starts from the text currently shown.
     */
    private void showNumberDialog(final int viewId) {
        OptionDialog optionDialog = new OptionDialog(this);
        String message = "";
        if (viewId == R.id.tv_num) {
            message = "设置默认开仓张数";
        } else if (viewId == R.id.tv_Dividenum) {
            message = "设置默认期权每单拆单张数";
        }
        optionDialog.setTitle(message);
        TextView textView = (TextView) findViewById(viewId);
        optionDialog.setInputText(textView.getText().toString(), new OptionDialog.OnItemSelectListener() {
            @Override
            public void onItemSelect(String text, int position) {
                // Example: input 007 becomes 7, and input 000 becomes empty and is then replaced
                // by 1, so the stored quantity is never empty and never starts with zero.
                text = text.replaceAll("^(0+)", "");// 去掉开头的零
                if (TextUtils.isEmpty(text)) {
                    text = "1";
                }
                if (viewId == R.id.tv_num) {
                    mobileApp.spUtils.putString("dp_number", text);
                } else if (viewId == R.id.tv_Dividenum) {
                    mobileApp.spUtils.putString("dp_divide_number", text);
                }
                TextView textView = (TextView) findViewById(viewId);
                textView.setText(text);
            }
        });
        optionDialog.show();
    }

    /**
     * Edits the split interval in milliseconds. The minimum is the string-resource default, read
     * again on each confirm. Empty input, text BigDecimal cannot parse, or a value whose integer
     * part is below the minimum only shows an error and leaves the stored value as it was.
     */
    private void initApp() {
        OptionDialog optionDialog = new OptionDialog(this);
        optionDialog.setTitle("设置默认拆单间隔时间");
        optionDialog.setInputText(timeText.getText().toString(), new OptionDialog.OnItemSelectListener() {
            @Override
            public void onItemSelect(String text, int index) {
                int defaultTime = Integer.valueOf(getString(R.string.txt_split_interval_time));
                if (TextUtils.isEmpty(text)) {
                    showError("最小间隔应大于" + defaultTime + "毫秒");
                } else {
                    BigDecimal bigDecimal;
                    try {
                        bigDecimal = new BigDecimal(text);
                    } catch (NumberFormatException e) {
                        showError("最小间隔应大于" + defaultTime + "毫秒");
                        return;
                    }
                    // intValue drops any fraction, so an input of 150.9 is compared and stored as
                    // 150.
                    if (bigDecimal.intValue() < defaultTime) {
                        showError("最小间隔应大于" + defaultTime + "毫秒");
                    } else {
                        // The integer goes to dp_time, the same key initListeners reads back.
                        mobileApp.spUtils.putInt("dp_time", bigDecimal.intValue());
                        timeText.setText(text);
                    }
                }
            }
        });
        optionDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The null check covers a picker that finished without supplying an intent; the label then
        // stays as it was.
        if (resultCode == 101 && data != null) {
            defaultPriceText.setText(data.getStringExtra("dp_name"));
        }
    }
}
