/*
 * Shows a QQBDFragment full screen, reusing the ql_activity_my_choose layout and its fl_container.
 * The fragment is placed in initViews, and the other base-class hooks do nothing.
 */
package com.sellalia.hq.activity;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;

import com.pingan.paqq.R;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.hq.fragment.QQBDFragment;

public class QQBDActivity extends BaseActivity {

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_my_choose);
    }

    @Override
    protected void initViews() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fl_container, new QQBDFragment());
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
