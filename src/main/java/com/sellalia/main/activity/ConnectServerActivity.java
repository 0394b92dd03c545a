/*
 * Shows the market-data address, the option and stock trade addresses and the two trade server
 * version strings held in app.mConnectAddress, one per text view. initListeners fills each view
 * and hides any whose source string is empty. The trade addresses also require the matching login
 * flag. A click on the back view finishes the activity.
 */
package com.sellalia.main.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.pingan.paqq.R;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.utils.StockUtils;

/**
 * 当前连接服务器及版本信息界面
 */
public class ConnectServerActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleView;
    private TextView backView;
    private TextView hqView;
    private TextView tradeQqView;
    private TextView tradeGpView;
    private TextView gpServerView;
    private TextView qqServerView;

    @Override
    protected void initData(Bundle bundle) {
        setContentView(R.layout.ql_activity_connect_server);
    }

    @Override
    protected void initViews() {

        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText("当前连接服务器");

        hqView = (TextView) findViewById(R.id.tv_hq);
        tradeQqView = (TextView) findViewById(R.id.tv_qq);
        tradeGpView = (TextView) findViewById(R.id.tv_gp);
        gpServerView = (TextView) findViewById(R.id.tv_gp_server);
        qqServerView = (TextView) findViewById(R.id.tv_qq_server);
        backView = (TextView) findViewById(R.id.tv_back);
    }

    @Override
    protected void initListeners() {
        // All five strings are read once from app.mConnectAddress when the screen is filled and
        // are not refreshed afterwards.
        String hq_connect = app.mConnectAddress.hqAddress;

        String qq_connect = app.mConnectAddress.qqTradeAddress;

        String gp_connect = app.mConnectAddress.gpTradeAddress;

        String gp_version = app.mConnectAddress.gpServerVersion;

        String qq_version = app.mConnectAddress.qqServerVersion;

        if (TextUtils.isEmpty(hq_connect)) {
            hqView.setVisibility(View.GONE);
        } else {
            // Shows only the field at index 2 of the '|'-separated entry, as
            // StockUtils.extractFieldByIndex selects it.
            String hqAddress = StockUtils.extractFieldByIndex(hq_connect, 2, '|');
            StringBuffer sb = new StringBuffer();
            sb.append("行情:").append("\n").append(hqAddress);
            hqView.setText(sb.toString());
        }

        if (TextUtils.isEmpty(qq_connect)) {
            tradeQqView.setVisibility(View.GONE);
        } else if (app.isTradeLogin) {
            String qqAddress = StockUtils.extractFieldByIndex(qq_connect, 2, '|');
            StringBuffer sb = new StringBuffer();
            sb.append("期权交易:").append("\n").append(qqAddress);
            tradeQqView.setText(sb.toString());
        } else {
            tradeQqView.setVisibility(View.GONE);
        }

        if (TextUtils.isEmpty(gp_connect)) {
            tradeGpView.setVisibility(View.GONE);
        } else if (app.isGpLogin) {
            String gpAddress = StockUtils.extractFieldByIndex(gp_connect, 2, '|');
            StringBuffer sb = new StringBuffer();
            sb.append("股票交易:").append("\n").append(gpAddress);
            tradeGpView.setText(sb.toString());
        } else {
            tradeGpView.setVisibility(View.GONE);
        }

        if (TextUtils.isEmpty(gp_version)) {
            gpServerView.setVisibility(View.GONE);
        } else {
            // Keeps the text up to and including the first ')', so "V1.0(a)b" becomes "V1.0(a)".
            // Without a ')', indexOf returns -1, the end index becomes 0, and the view shows only
            // the label.
            String gpVersion = gp_version.substring(0, gp_version.indexOf(")") + 1);
            StringBuffer sb = new StringBuffer();
            sb.append("股票交易服务器版本信息:").append("\n").append(gpVersion);
            gpServerView.setText(sb.toString());
        }

        if (TextUtils.isEmpty(qq_version)) {
            qqServerView.setVisibility(View.GONE);
        } else {
            // Applies the same cut to the option server version.
            String gpVersion = qq_version.substring(0, qq_version.indexOf(")") + 1);
            StringBuffer sb = new StringBuffer();
            sb.append("期权交易服务器版本信息:").append("\n").append(gpVersion);
            qqServerView.setText(sb.toString());
        }
    }

    @Override
    protected void initEvents() {
        backView.setOnClickListener(this);
    }

    @Override
    protected void initVariables() {

    }

    @Override
    protected void handleUiMessage(Message msg) {

    }

    @Override
    public void onClick(View view) {
        // Only backView has this listener, so any click that arrives here means back.
        ConnectServerActivity.this.finish();
    }

}
