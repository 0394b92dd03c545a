/*
 * Hosts one query fragment under a title bar and, for history queries, a bar for the start and end
 * dates. initVariables reads the query type from the intent, and initViews finds the views and
 * creates the shared extras bundle. initListeners needs both to choose and add the fragment. Each
 * date is kept twice: as a yyyyMMdd string in startDate or endDate for requests, and as
 * yyyy年MM月dd日 text in its view, which the date picker parses back. Each pick updates both forms
 * together.
 */
package com.sellalia.options.activity;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.pingan.paqq.R;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.view.DatePickerPopup;
import com.sellalia.options.fragment.QueryFragment;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.LogUtils;

import java.util.Calendar;

/**
 * 查询主页面
 */
public class OptionsQueryManageActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = OptionsQueryManageActivity.class.getSimpleName();
	
	public TextView titleView;
	public TextView backView;

	private TextView queryButton;
	private TextView startDateView;;
	private TextView endDateView;
	private LinearLayout dateLayout;
	private LinearLayout rootLayout;

	/**
	 * Only the history and default branches set this; the query button calls it.
	 */
	private QueryFragment queryFragment;
	private String queryType;
	private String startDate, endDate;

	private Bundle extras;

	@Override
	protected void initData(Bundle savedInstanceState) {
		setContentView(R.layout.ql_activity_options_query_manage);
	}

	@Override
	protected void initViews() {
		rootLayout = (LinearLayout) findViewById(R.id.ll_root);
		dateLayout = (LinearLayout) findViewById(R.id.ll_date);
		titleView = (TextView) findViewById(R.id.tv_title);
		backView = (TextView) findViewById(R.id.tv_back);
		startDateView = (TextView) findViewById(R.id.tv_start);
		endDateView = (TextView) findViewById(R.id.tv_end);
		queryButton = (TextView) findViewById(R.id.tv_query);

		extras = new Bundle();
	}

	@Override
	protected void initListeners() {
		// The same bundle becomes the fragment's arguments, so every entry must be put before the
		// fragment is created.
		extras.putString("query_type", queryType);
		// History queries default to a range from one month ago to today. The same values are
		// shown in the views and sent to the fragment.
		if(queryType.contains("历史")) {
			startDateView.setText(DateUtils.reformatDate(DateUtils.monthsAgoFormatted(1, "yyyyMMdd"), "yyyyMMdd", "yyyy年MM月dd日"));
			endDateView.setText(DateUtils.reformatDate(DateUtils.today(), "yyyyMMdd", "yyyy年MM月dd日"));
			startDate = DateUtils.monthsAgoFormatted(1, "yyyyMMdd");
			endDate = DateUtils.today();
			extras.putString("startdate", startDate);
			extras.putString("enddate", endDate);
			
			dateLayout.setVisibility(View.VISIBLE);
			queryFragment = QueryFragment.newInstance(extras);
			getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, queryFragment).commit();
		} else if (getIntent().hasExtra("query_fragment")) {
			getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, Fragment.instantiate(this,
					"com.sellalia.options.fragment." + getIntent().getStringExtra("query_fragment"), extras)).commit();
		} else {
			queryFragment = QueryFragment.newInstance(extras);
			getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, queryFragment).commit();
		}
	}

	@Override
	protected void initEvents() {
		backView.setOnClickListener(this);
		startDateView.setOnClickListener(this);
		endDateView.setOnClickListener(this);
		queryButton.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.tv_back) {
			finish();
		} else if (view.getId() == R.id.tv_start) {
			String date = startDateView.getText().toString().trim();
			showDatePicker(date, startDateView);
		} else if (view.getId() == R.id.tv_end) {
			String date = endDateView.getText().toString().trim();
			showDatePicker(date, endDateView);
		} else if (view.getId() == R.id.tv_query) {
			// The stored yyyyMMdd strings are compared, not the view text. A same-day range gives
			// a diff of 0 and is sent, while an end date one day before the start gives about
			// -86400000 and shows the toast.
			long start = DateUtils.parseCalendar(startDate, "yyyyMMdd").getTimeInMillis();
			long end = DateUtils.parseCalendar(endDate, "yyyyMMdd").getTimeInMillis();
			long diff = end - start;
			if(diff < -1000) {
				Toast.makeText(this, "结束日期小于开始日期", Toast.LENGTH_LONG).show();
			} else {
				queryFragment.showAndRequest(startDate, endDate);
			}
		}
	}
	
	private void showDatePicker(String date, final TextView tv) {
		// The current view text is parsed so that the picker opens on the date that is shown.
		Calendar calendar = DateUtils.parseCalendar(date, "yyyy年MM月dd日");
		WindowManager.LayoutParams params = getWindow().getAttributes();
		// Dims the window behind the popup; the dismiss listener below restores full opacity.
		params.alpha = 0.7f;
		getWindow().setAttributes(params);
		
		// Calendar.MONTH counts from 0, so 1 is added here. The callback's month is written out
		// without adjustment, both to the view text and to the stored value.
		DatePickerPopup datePopupWindow = new DatePickerPopup(this, 
						calendar.get(Calendar.YEAR), 
						calendar.get(Calendar.MONTH) + 1, 
						calendar.get(Calendar.DAY_OF_MONTH), 
						new DatePickerPopup.OnDateSelectedListener() {
			@Override
			public void onDateSelected(int year, int month, int day) {
				tv.setText(year + "年" + DateUtils.padTwo(month) + "月"
						+ DateUtils.padTwo(day) + "日");
				// One listener serves both views, so the view's id decides which stored date to
				// update.
				if(tv.getId() == R.id.tv_start) {
					startDate = year + DateUtils.padTwo(month) + DateUtils.padTwo(day);
					LogUtils.error(TAG, startDate);
				} else {
					endDate = year + DateUtils.padTwo(month) + DateUtils.padTwo(day);
					LogUtils.error(TAG, endDate);
				}
			}
		});
		datePopupWindow.show(rootLayout);
		datePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams params = getWindow().getAttributes();
				params.alpha = 1.0f;
				getWindow().setAttributes(params);
			}
		});
	}

	@Override
	protected void initVariables() {
		// This must run before initListeners, which reads queryType; if the extra is missing,
		// queryType is left null.
		queryType = getIntent().getStringExtra("query_type");
	}

	@Override
	protected void handleUiMessage(Message msg) {}
}
