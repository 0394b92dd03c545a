/*
 * Lets the user choose between two order-button styles, stored as the boolean entrust_btn_style in
 * shared settings. initViews reads the flag, treating an unset flag as true, to mark the current
 * choice. Each of the two select handlers swaps the marks, saves the flag and closes. Every exit
 * path, including the back view and the back key, sets result code 222.
 */
package com.sellalia.options.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pingan.paqq.R;
import com.sellalia.common.base.BaseActivity;

public class EntrustBtnStyleActivity extends BaseActivity {

    private TextView titleView;
    private ImageView styleIcon1;
    private ImageView styleIcon2;

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_entrustbtn_style);

    }

    @Override
    protected void initViews() {
        titleView = (TextView) findViewById(R.id.tv_title);
        styleIcon1 = (ImageView) findViewById(R.id.iv_selected);
        styleIcon2 = (ImageView) findViewById(R.id.iv_selected2);
        // With the default of true, a fresh install marks the second style as current.
        if (app.spUtils.getBoolean("entrust_btn_style", true)) {
            styleIcon1.setVisibility(View.INVISIBLE);
            styleIcon2.setVisibility(View.VISIBLE);
        } else {
            styleIcon1.setVisibility(View.VISIBLE);
            styleIcon2.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void initListeners() {
        titleView.setText("委托风格");
    }

    @Override
    protected void initEvents() {
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(222);
                finish();
            }
        });
    }

    @Override
    protected void initVariables() {

    }

    @Override
    protected void handleUiMessage(Message msg) {

    }

    /**
     * Public with a single View parameter so it can serve as a click handler; picking the first
     * style stores false.
     */
    public void SelectStyle(View view) {
        styleIcon1.setVisibility(View.VISIBLE);
        styleIcon2.setVisibility(View.INVISIBLE);
        app.spUtils.putBoolean("entrust_btn_style", false);
        setResult(222);
        finish();
    }

    /**
     * Picking the second style stores true, the same value used when nothing is saved.
     */
    public void SelectStyle2(View view) {
        styleIcon1.setVisibility(View.INVISIBLE);
        styleIcon2.setVisibility(View.VISIBLE);
        app.spUtils.putBoolean("entrust_btn_style", true);
        setResult(222);
        finish();
    }

    @Override
    public void onBackPressed() {
        setResult(222);
        finish();
    }
}
