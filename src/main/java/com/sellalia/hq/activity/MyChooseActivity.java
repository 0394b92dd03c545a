/*
 * Hosts a ZxFragment in standalone mode inside fl_container; the layout is set in initData and the
 * fragment is placed in initViews. The other hooks are left empty.
 */
package com.sellalia.hq.activity;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;

import com.pingan.paqq.R;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.hq.fragment.ZxFragment;

public class MyChooseActivity extends BaseActivity {

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_my_choose);
    }

    @Override
    protected void initViews() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace rather than add, so whatever fragment sits in the container is swapped out and
        // only one remains.
        transaction.replace(R.id.fl_container, new ZxFragment().setStandalone(true));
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
