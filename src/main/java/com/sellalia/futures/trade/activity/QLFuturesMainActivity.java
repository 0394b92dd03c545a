/*
 * Hosts the futures trading screen. After the layout is set, it places a new FuturesOrderFragment
 * into fl_container; the other BaseActivity hooks are left empty.
 */
package com.sellalia.futures.trade.activity;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.pingan.paqq.R;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.futures.trade.fragment.FuturesOrderFragment;

public class QLFuturesMainActivity extends BaseActivity {

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_qh_main);
    }

    @Override
    protected void initViews() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        Fragment fragment = new FuturesOrderFragment();
        // replace removes whatever fragment already sits in fl_container, so the container never
        // holds two order fragments at once.
        transaction.replace(R.id.fl_container, fragment);
        transaction.commit();
    }

    @Override
    protected void initListeners() {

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
