/*
 * Displays a read-only key/value list built from two parallel string-list extras,
 * "options_detail_label" and "options_detail_value". initVariables pairs them by position into
 * items. initListeners then attaches an adapter and passes it whatever items holds at that moment.
 */
package com.sellalia.options.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pingan.paqq.R;
import com.sellalia.common.adapter.CommonListAdapter;
import com.sellalia.common.adapter.ViewHolder;
import com.sellalia.common.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 期权详情
 */
public class OptionsDetailActivity extends BaseActivity {
    private ListView listView;
    private CommonListAdapter<OptionDetailEntry> adapter;
    private List<OptionDetailEntry> items = new ArrayList<OptionDetailEntry>();

    /**
     * One row: key is the label text, and value is the matching value or an empty string.
     */
    private class OptionDetailEntry {

        public String key;

        public String value;

        public OptionDetailEntry(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_options_detail);
    }

    @Override
    protected void initViews() {
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title)).setText("详情");
        listView = (ListView) findViewById(R.id.listview);
    }

    @Override
    protected void initListeners() {
        adapter = new CommonListAdapter<OptionDetailEntry>(this, R.layout.ql_item_listview_optionsdetail) {
            @Override
            protected void convert(ViewHolder helper, OptionDetailEntry item) {
                helper.setText(R.id.tv_key, item.key);
                helper.setText(R.id.tv_value, item.value);
            }
        };
        listView.setAdapter(adapter);

        // items is filled in initVariables from the intent extras.
        adapter.setData(items);
    }

    @Override
    protected void initEvents() {

    }

    @Override
    protected void initVariables() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        ArrayList<String> labels = intent.getStringArrayListExtra("options_detail_label");
        ArrayList<String> values = intent.getStringArrayListExtra("options_detail_value");
        // Pairs labels and values by position, so the i-th label gets values.get(i). values needs
        // at least as many entries as labels, and both extras must be present. Values beyond the
        // label count are ignored.
        int i = 0;
        for (String label : labels) {
            String value = values.get(i);
            // Null or empty values become "", so each row gets a non-null string for its value
            // column.
            value = (TextUtils.isEmpty(value)) ? "" : value;
            items.add(new OptionDetailEntry(label,value));
            i++;
        }
    }

    @Override
    protected void handleUiMessage(Message msg) {

    }
}
