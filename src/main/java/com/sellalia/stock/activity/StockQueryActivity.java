/*
 * Builds a query menu from the "tra_股票查询菜单" section of the trade config. initScreenSize reads each
 * "cN" entry into a label list and a parallel activity-name list, and initApp shows the labels in
 * a list. Tapping a row starts the activity named for it inside com.sellalia.stock.activity,
 * passing "tra_股票" plus the label as "query_type".
 */
package com.sellalia.stock.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.pingan.paqq.R;
import com.sellalia.common.adapter.CommonListAdapter;
import com.sellalia.common.adapter.ViewHolder;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.utils.IniConfig;
import com.sellalia.utils.StockUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 股票查询
 */
public class StockQueryActivity extends BaseActivity {
    private ListView listView;

    private ArrayList<String> titles;
    private ArrayList<String> activityNames;
    private IniConfig tradeCfg;

    /**
     * Only defers to the base class.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    protected void initLayout(Bundle savedInstanceState) {
        this.setContentView(R.layout.ql_activity_options_query);
    }

    @Override
    protected void initView() {
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText("查询");
        listView = (ListView) findViewById(R.id.listview);
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initData() {
        // initScreenSize must run first, because initApp reads the titles it fills.
        initScreenSize();
        initApp();
    }

    @Override
    protected void initListener() {
        listView.setOnItemClickListener(itemClickListener);
    }

    @Override
    protected void initIntent() {

    }

    @Override
    protected void handleMessage(Message msg) {

    }

    private void initApp() {

        // With no configured rows no adapter is set, and the list stays empty.
        if (titles.size() >= 1) {
            List<QueryItem> list = new ArrayList<>();
            for (String titleName : titles) {
                // Each item starts unselected; only its label is displayed.
                QueryItem queryItem = new QueryItem(false, titleName);
                list.add(queryItem);
            }
            CommonListAdapter<QueryItem> adapter = new CommonListAdapter<QueryItem>(StockQueryActivity.this, R.layout.ql_item_opquery_content_black, list) {
                @Override
                protected void convert(ViewHolder holder, QueryItem item) {
                    holder.setText(R.id.tv_label, item.label);
                }
            };
            listView.setAdapter(adapter);
        }
    }

    private void initScreenSize() {
        if (tradeCfg == null)
            tradeCfg = app.getTradeCfg();
        titles = new ArrayList<String>();
        activityNames = new ArrayList<String>();
        // The row count defaults to 0, so a missing section gives an empty menu.
        int count = tradeCfg.getInt("tra_股票查询菜单", "cn", 0);//从配置中获取行数
        for (int i = 0; i < count; i++) {
            String columnName = "c" + (i + 1);
            String value = tradeCfg.getValue("tra_股票查询菜单", columnName, "");
            // Field 1 of the comma-separated entry is the label, and field 3 is the simple class
            // name of the activity to open.
            String labelStr = StockUtils.extractFieldByIndex(value, 1, ',');
            String activityName = StockUtils.extractFieldByIndex(value, 3, ',');
            titles.add(labelStr);
            activityNames.add(activityName);
        }
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent();
            // titles and activityNames are filled together, so the same position indexes both. The
            // configured name is resolved inside com.sellalia.stock.activity.
            ComponentName componentName = new ComponentName(StockQueryActivity.this, "com.sellalia.stock.activity." + activityNames.get(position));
            intent.setComponent(componentName);
            // StockHistoryQueryActivity strips this "tra_股票" prefix back off to build its title.
            intent.putExtra("query_type", "tra_股票" + titles.get(position));
            StockQueryActivity.this.startActivity(intent);
        }
    };


    private class QueryItem {
        public boolean selected;
        public String label;

        public QueryItem(boolean selected, String label) {
            this.selected = selected;
            this.label = label;
        }
    }
}
