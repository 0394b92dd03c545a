/*
 * Shows the QR-code sharing screen: the back and title views are looked up, the title text is
 * filled in, and a click on the back view closes the activity.
 */
package com.sellalia.main.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.pingan.paqq.R;
import com.sellalia.common.base.BaseActivity;

/**
 * 二维码分享
 **/
public class ShareActivity extends BaseActivity {

    private TextView backView;
    private TextView titleView;

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_share);
    }

    @Override
    protected void initViews() {
        backView = (TextView) findViewById(R.id.tv_back);
        titleView = (TextView) findViewById(R.id.tv_title);
    }

    @Override
    protected void initListeners() {
        titleView.setText("二维码分享");
    }

    @Override
    protected void initEvents() {
        backView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Finishes without calling setResult, so a caller waiting in onActivityResult gets
                // the default cancelled result.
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

}
