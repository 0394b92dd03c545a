/*
 * Shows a screen titled "撤单", with a back action that finishes it and a StockWithdrawFragment
 * placed in fl_withd_open.
 */
package com.sellalia.stock.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.pingan.paqq.R;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.stock.fragment.StockWithdrawFragment;

public class StockWithdrawActivity extends BaseActivity {

	@Override
	protected void initLayout(Bundle savedInstanceState) {
		this.setContentView(R.layout.ql_activity_withdraw_open);
	}

	@Override
	protected void initView() {
		findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView tvTitle = (TextView)findViewById(R.id.tv_title);
		tvTitle.setText("撤单");
	}

	@Override
	protected void initData() {
        // The fragment receives "history_query_child_type" set to 3 as its only argument. replace
        // keeps a single fragment in the container.
        Bundle queryType = new Bundle();
        queryType.putInt("history_query_child_type", 3);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_withd_open, StockWithdrawFragment.newInstance(queryType))
                .commit();
	}


	@Override
	protected void initListener() {

	}

	@Override
	protected void initIntent() {

	}

	@Override
	protected void handleMessage(Message msg) {

	}
}
