/*
 * Hosts SettingFragment as the whole screen: initViews builds it with the "isshowback" flag set to
 * true and swaps it into fl_container, and the other BaseActivity hooks are left empty.
 */
package com.sellalia.main.activity;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;

import com.pingan.paqq.R;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.main.fragment.SettingFragment;

/**
 * 设置
 **/
public class SettingActivity extends BaseActivity {

    /**
     * Public so other code can reach the fragment shown here; it stays null until initViews runs.
     */
    public SettingFragment settingFragment = null;

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_my_choose);
    }

    @Override
    protected void initViews() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isshowback", true);
        settingFragment = SettingFragment.newInstance(bundle);

        transaction.replace(R.id.fl_container, settingFragment);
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
