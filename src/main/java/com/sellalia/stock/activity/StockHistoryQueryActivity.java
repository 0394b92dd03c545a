/*
 * Provides a query screen whose title and behavior come from the "query_type" intent extra, and
 * hosts a HistoryQueryFragment in fl_content that receives that type through the queryArgs Bundle.
 * When the type contains "历史", the screen also shows a start and end date, defaulting to one month
 * ago through today. Each date is kept twice: as "yyyy年MM月dd日" text in its view and as a
 * "yyyy/MM/dd" string in startDate or endDate. Tapping a date opens a DatePickerPopup that updates
 * both forms. The query button checks the range and hands the two slash-form strings to the
 * registered QueryListener.
 */
package com.sellalia.stock.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.pingan.paqq.R;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.view.DatePickerPopup;
import com.sellalia.options.fragment.HistoryQueryFragment;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.LogUtils;

import java.util.Calendar;

public class StockHistoryQueryActivity extends BaseActivity implements View.OnClickListener {
    public TextView titleView;
    public TextView backView;
    private TextView startView;
    private TextView endDateView;
    private TextView queryButton;
    private LinearLayout dateLayout;

    private LinearLayout rootLayout;

    /**
     * Receives the date range from the query button once it has passed the order check; it is
     * assigned only through setQueryListener.
     */
    private QueryListener queryListener;

    /**
     * Query-form dates in "yyyy/MM/dd". initData sets them only for history types, and the date
     * picker callback replaces them afterwards.
     */
    private String startDate;
    private String endDate;
    private Bundle queryArgs;
    private String queryType;
    private BaseFragment fragment;

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        this.setContentView(R.layout.ql_activity_options_query_manage);
    }

    @Override
    protected void initView() {
        rootLayout = (LinearLayout) findViewById(R.id.ll_root);
        dateLayout = (LinearLayout) findViewById(R.id.ll_date);
        titleView = (TextView) findViewById(R.id.tv_title);
        backView = (TextView) findViewById(R.id.tv_back);
        startView = (TextView) findViewById(R.id.tv_start);
        endDateView = (TextView) findViewById(R.id.tv_end);
        queryButton = (TextView) findViewById(R.id.tv_query);

        // Strips the "tra_股票" prefix that StockQueryActivity prepends, so "tra_股票" followed by a
        // menu label shows just that label. initIntent must already have set queryType when this
        // runs.
        titleView.setText(queryType.substring("tra_股票".length(), queryType.length()));
        queryArgs = new Bundle();
    }


    @Override
    protected void initData() {
        // Every query type passes its type to the fragment; only history types also add the two
        // date keys below.
        queryArgs.putString("query_type", queryType);
        if (queryType.contains("历史")) {
            // The start date is computed as "yyyyMMdd" one month back and then reformatted for
            // display; the end date handles today the same way.
            startView.setText(DateUtils.reformatDate(DateUtils.monthsAgoFormatted(1, "yyyyMMdd"), "yyyyMMdd", "yyyy年MM月dd日"));
            endDateView.setText(DateUtils.reformatDate(DateUtils.today(), "yyyyMMdd", "yyyy年MM月dd日"));
            startDate = DateUtils.monthsAgoFormatted(1, "yyyy/MM/dd");
            endDate = DateUtils.reformatDate(DateUtils.today(), "yyyyMMdd", "yyyy/MM/dd");
            queryArgs.putString("startdate", startDate);
            queryArgs.putString("enddate", endDate);
            dateLayout.setVisibility(View.VISIBLE);
            fragment = HistoryQueryFragment.newInstance(queryArgs);
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, fragment).commit();
        }else{
            fragment = HistoryQueryFragment.newInstance(queryArgs);
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, fragment).commit();
        }
    }

    @Override
    protected void initListener() {
        backView.setOnClickListener(this);
        startView.setOnClickListener(this);
        endDateView.setOnClickListener(this);
        queryButton.setOnClickListener(this);
    }

    @Override
    protected void initIntent() {
        Intent intent = getIntent();
        queryType = intent.getStringExtra("query_type");

    }

    @Override
    protected void handleMessage(Message msg) {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_back) {
            finish();
        } else if (v.getId() == R.id.tv_start) {
            String startDateStr = startView.getText().toString().trim();
            showDatePicker(startDateStr, startView);
        } else if (v.getId() == R.id.tv_end) {
            String endDateStr = endDateView.getText().toString().trim();
            showDatePicker(endDateStr, endDateView);
        } else if (v.getId() == R.id.tv_query) {
            // The comparison is a millisecond difference. An equal start and end gives 0 and is
            // accepted, while an end one day earlier gives -86,400,000 and is rejected with a
            // toast; the -1000 bound lets differences under a second through.
            long startTime = DateUtils.parseCalendar(startDate, "yyyy/MM/dd").getTimeInMillis();
            long endTime = DateUtils.parseCalendar(endDate, "yyyy/MM/dd").getTimeInMillis();
            long diff = endTime - startTime;
            if (diff < -1000) {
                Toast.makeText(this, "结束日期小于开始日期", Toast.LENGTH_LONG).show();
                return;
            }
            // Only a range that passed the check reaches the listener, and always in the slash
            // form.
            queryListener.onQuery(startDate, endDate);
        }
    }

    private void showDatePicker(String dateStr, final TextView textView) {
        // Reads the date back from the view's display text, so that text must stay in
        // "yyyy年MM月dd日" form. Calendar months are zero-based, so the +1 passes a 1-based month.
        // The callback's month is used as is, so month 3 is written as "03".
        Calendar calendar = DateUtils.parseCalendar(dateStr, "yyyy年MM月dd日");
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        // Dims the activity window while the popup is open; the dismiss listener restores alpha to
        // 1.
        attrs.alpha = 0.7f;
        getWindow().setAttributes(attrs);

        DatePickerPopup datePopup = new DatePickerPopup(this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH), new DatePickerPopup.OnDateSelectedListener() {
            @Override
            public void onDateSelected(int year, int month, int day) {
                textView.setText(year + "年" + DateUtils.padTwo(month) + "月" + DateUtils.padTwo(day) + "日");
                // The view id decides which stored date changes: tv_start updates startDate, and
                // any other view updates endDate.
                if (textView.getId() == R.id.tv_start) {
                    startDate = year + "/" + DateUtils.padTwo(month) + "/" + DateUtils.padTwo(day);
                    LogUtils.error("StockHistoryQueryActivity", startDate);
                } else {
                    endDate = year + "/" + DateUtils.padTwo(month) + "/" + DateUtils.padTwo(day);
                    LogUtils.error("StockHistoryQueryActivity", endDate);
                }
            }
        });

        datePopup.show(rootLayout);
        datePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams attrs = getWindow().getAttributes();
                attrs.alpha = 1f;
                getWindow().setAttributes(attrs);
            }
        });
    }


    public void setQueryListener(QueryListener queryListener) {
        this.queryListener = queryListener;
    }

    /**
     * 查询
     */
    public interface QueryListener {
        void onQuery(String startDate, String endDate);
    }
}
