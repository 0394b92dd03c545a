/*
 * Hosts an OrderCancelFragment in fl_content with directCancel set, and wires the title bar to it.
 * Back finishes the activity, the right text button calls confirmCancelAll, and the refresh icon
 * calls initFragment. The two fragment calls run only while app.isTradeLogin is true and after
 * initListeners has created the fragment.
 */
package com.sellalia.options.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pingan.paqq.R;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.options.fragment.OrderCancelFragment;

public class OptionsCancelActivity extends BaseActivity {
    /**
     * Stays null until initListeners runs, which is why both click handlers test it before use.
     */
    private OrderCancelFragment cancelFragment = null;

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_options_cancel);
    }

    @Override
    protected void initViews() {
        ((TextView) findViewById(R.id.tv_title)).setText("撤单");
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (app.isTradeLogin && cancelFragment != null) {
                    cancelFragment.confirmCancelAll();
                }
            }
        });
        ((ImageView) findViewById(R.id.iv_refresh)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (app.isTradeLogin && cancelFragment != null) {
                    cancelFragment.initFragment();
                }
            }
        });
    }

    @Override
    protected void initListeners() {
        cancelFragment = new OrderCancelFragment();
        // Set on the instance before it is handed to the fragment transaction.
        cancelFragment.directCancel = true;
        // replace removes any fragment already in fl_content before adding this one.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, cancelFragment).commit();
    }

    @Override
    protected void initEvents() {

    }

    @Override
    protected void initVariables() {

    }

    @Override
    protected void handleUiMessage(Message msg) {

    }
}
