/*
 * Shows SettingFragment, with "isshowback" set to true, inside fl_main of its own layout. Unlike
 * the BaseActivity screens, it extends FragmentActivity directly and does all its setup in
 * onCreate.
 */
package com.sellalia.main.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.pingan.paqq.R;
import com.sellalia.main.fragment.SettingFragment;

/**
 * 系统设置
 **/
public class SystemSettingActivity extends FragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ql_activity_system_setting);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		Bundle bundle = new Bundle();
		bundle.putBoolean("isshowback", true);
		transaction.replace(R.id.fl_main, SettingFragment.newInstance(bundle)).commit();
	}
}
