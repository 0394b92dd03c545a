/*
 * Shows recent trade history, with a radio group for choosing the time range. Each check change
 * builds a new bundle holding a fixed child type, today as the end date and a start date chosen by
 * the checked button. It then replaces the content with a fresh OrderQueryFragment. initListeners
 * checks the first button so that a range is selected at start.
 */
package com.sellalia.options.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pingan.paqq.R;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.options.fragment.OrderQueryFragment;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.LogUtils;

/**
 * 历史成交查询
 */
public class QueryHistoryOrderActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
	private static final String TAG = QueryHistoryOrderActivity.class.getSimpleName();

	private RadioGroup radioGroup;
	private TextView titleView;
	private TextView backView;

	@Override
	protected void initData(Bundle savedInstanceState) {
		setContentView(R.layout.ql_activity_query_history_order);
	}

	@Override
	protected void initViews() {
		radioGroup = (RadioGroup) findViewById(R.id.rg_main);
		titleView = (TextView) findViewById(R.id.tv_title);
		backView = (TextView) findViewById(R.id.tv_back);
	}

	@Override
	protected void initVariables() {}

	@Override
	protected void initListeners() {
		titleView.setText("历史成交查询");
		
		// Only a RadioButton at index 0 is checked. If the change listener is already registered,
		// this check also loads the first fragment.
		View child = radioGroup.getChildAt(0);
		if(child instanceof RadioButton) {
			((RadioButton) child).setChecked(true);
		}
	}

	@Override
	protected void initEvents() {
		radioGroup.setOnCheckedChangeListener(this);
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	@Override
	protected void handleUiMessage(Message msg) {}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		LogUtils.info(TAG, "checkId:" + checkedId);
		Bundle extras = new Bundle();
		// The end date is today in every case.
		extras.putInt("query_child_type", 225);
		extras.putString("enddate", DateUtils.today());
		
		// The four buttons go back 7 days, 1 month, 3 months or 6 months; any other id leaves
		// startdate unset.
		if(checkedId == R.id.rbtn_1) {
			extras.putString("startdate", DateUtils.daysAgoFormatted(7, "yyyyMMdd"));
		} else if(checkedId == R.id.rbtn_2) {
			extras.putString("startdate", DateUtils.monthsAgoFormatted(1, "yyyyMMdd"));
		} else if(checkedId == R.id.rbtn_3) {
			extras.putString("startdate", DateUtils.monthsAgoFormatted(3, "yyyyMMdd"));
		} else if(checkedId == R.id.rbtn_4) {
			extras.putString("startdate", DateUtils.monthsAgoFormatted(6, "yyyyMMdd"));
		}
		// Replacing removes the previous fragment, so only one result fragment is shown at a time.
		getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, OrderQueryFragment.newInstance(extras)).commit();
	}
}
