package com.sellalia.main.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pingan.paqq.R;
import com.sellalia.common.adapter.ReminderAdapter;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.QueryRow;

import java.util.List;

/**
 * 重要消息提醒
 */
public class ImportantRemindActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Shows the reminder rows passed in by the caller in a single list, with a back button that
     * closes the screen. initViews must run before initListeners and initEvents, which use the
     * views it finds.
     */
    private TextView titleView;
    private ListView listView;
    private ReminderAdapter adapter;
    private List<QueryRow> reminders;

    @Override
    protected void initData(Bundle savedInstanceState) {

        setContentView(R.layout.ql_activity_important_remind);

    }

    @Override
    protected void initViews() {

        titleView = (TextView) findViewById(R.id.tv_title);
        listView = (ListView) findViewById(R.id.lst_remind);

    }

    @Override
    protected void initListeners() {

        titleView.setText("重要消息提醒");

        // The rows arrive as a Serializable extra under "Remind_Query_List" and are cast
        // unchecked, so the caller must put a List of QueryRow there; a missing extra gives null.
        reminders = (List<QueryRow>) getIntent().getSerializableExtra("Remind_Query_List");

        adapter = new ReminderAdapter(ImportantRemindActivity.this, reminders, 1);


        listView.setAdapter(adapter);

    }

    @Override
    protected void initEvents() {

        findViewById(R.id.tv_back).setOnClickListener(this);

    }

    @Override
    protected void initVariables() {

    }

    @Override
    protected void handleUiMessage(Message msg) {

    }

    @Override
    public void onClick(View v) {

        // Checks the id even though the back view is the only one registered with this listener.
        int id = v.getId();
        if (id == R.id.tv_back) {
            finish();
        }

    }
}
