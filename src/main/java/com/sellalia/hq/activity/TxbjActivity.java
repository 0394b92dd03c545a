/*
 * Hosts a QLMTxbjFragment in fl_container of the shared ql_activity_my_choose layout and keeps a
 * public reference to it. The other hooks are empty, and the configuration-change override only
 * defers to the base class.
 */
package com.sellalia.hq.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;

import com.pingan.paqq.R;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.hq.fragment.QLMTxbjFragment;

/**
 * T型报价
 */
public class TxbjActivity extends BaseActivity {
    /**
     * Stays null until initViews runs, then points at the fragment committed into fl_container.
     */
    public QLMTxbjFragment fragment = null;

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_my_choose);
    }

    @Override
    protected void initViews() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        fragment = new QLMTxbjFragment();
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

    /**
     * Only calls super, so no extra handling happens here when the configuration changes.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
