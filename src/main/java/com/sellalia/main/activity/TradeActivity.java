/*
 * Hosts a TradeFragment in fl_content, hands it the starting tab from the "trade_index" extra
 * (default 0), and forwards activity results to it.
 */
package com.sellalia.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;

import com.pingan.paqq.R;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.main.fragment.TradeFragment;

/**
 * 交易主界面
 **/
public class TradeActivity extends BaseActivity {
	private TradeFragment tradeFragment = null;

	@Override
	protected void initData(Bundle savedInstanceState) {
		setContentView(R.layout.ql_activity_trade);
	}

	@Override
	protected void initViews() {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		tradeFragment = new TradeFragment();
		// currentTab is set before the transaction commits, so the fragment already has it when it
		// is attached.
		tradeFragment.currentTab = getIntent().getIntExtra("trade_index", 0);
		transaction.replace(R.id.fl_content, tradeFragment);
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			// Results are passed on so the fragment can handle requests it started; any exception
			// it throws is caught and discarded.
			tradeFragment.onActivityResult(requestCode, resultCode, data);
		} catch (Exception e) {
		}
	}
}
