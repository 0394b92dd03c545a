/*
 * Lists the brokers read from the brokers.cfg asset and publishes the tapped one as a sticky
 * BrokerSelectEvent before closing. initListeners parses the file, builds the brokers list and
 * binds it to the list view. The item listener then looks up the tapped row in that same list by
 * position.
 */
package com.sellalia.policy.activity;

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
import com.sellalia.common.bean.BrokerInfo;
import com.sellalia.common.bean.BrokerSelectEvent;
import com.sellalia.utils.IniConfig;
import com.sellalia.utils.StockUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 功能：选择券商
 */
public class QLSelectBrokersActivity extends BaseActivity {


    private ListView listView;
    private List<BrokerInfo> brokers = null;

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_select_brokers);
    }

    @Override
    protected void initViews() {
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText("请选择");
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        listView = (ListView) findViewById(R.id.lv_brokers);
    }

    @Override
    protected void initListeners() {
        // Section list_all holds num, the entry count, and entries c1 to cN; for example, loop
        // index 0 reads c1. Each entry is comma-separated: field 1 is read as the integer code and
        // field 2 as the name. When num is missing the count defaults to 0 and the list stays
        // empty.
        IniConfig iniFile = new IniConfig();
        iniFile.parse(iniFile.readAsset(appContext, "brokers.cfg"));
        brokers = new ArrayList<>();
        int maxCount = iniFile.getInt("list_all", "num", 0);
        for (int i = 0; i < maxCount; i++) {
            BrokerInfo broker = new BrokerInfo();
            String item = iniFile.getValue("list_all", "c" + (i + 1), "");
            broker.code = StockUtils.extractIntByIndex(item, 1, ',');//券商序列号
            broker.name = StockUtils.extractFieldByIndex(item, 2, ',');//券商名称
            brokers.add(broker);
        }

        CommonListAdapter<BrokerInfo> adapter = new CommonListAdapter<BrokerInfo>(appContext, R.layout.ql_item_listview_textview) {
            @Override
            protected void convert(final ViewHolder holder, final BrokerInfo item) {
                holder.setText(R.id.tv_label, item.name);
            }
        };
        listView.setAdapter(adapter);
        // Rows are shown in the order brokers were added, so a tapped position indexes brokers
        // directly.
        adapter.setData(brokers);
        listView.setOnItemClickListener(itemClickListener);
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

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // Nothing is posted when the list is empty. postSticky keeps the last event stored in
            // EventBus, so a subscriber that registers after this screen closes still receives it.
            if (brokers == null || brokers.size() == 0) {
                return;
            }
            // The choice is delivered through EventBus, not an activity result. Subscribers to
            // BrokerSelectEvent receive it (a login activity, paused under this screen, when it
            // resumes), then this screen closes.
            EventBus.getDefault().postSticky(new BrokerSelectEvent(brokers.get(position)));
            finish();
        }
    };
}
