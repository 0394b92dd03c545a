/*
 * Shows label/value rows for one fund query. The row layout comes from the trade config section
 * named by the "query_type" extra. initVariables reads that extra and "is_stock". initListeners
 * then creates the adapter, fills fieldNames and childType through loadFieldConfig, and sends the
 * request: initApp uses the gp connection, and initScreenSize sends query 217 on the qq
 * connection. handleUiMessage accepts only what 100 replies whose arg1 equals childType and hands
 * their RecordSet to parseResult, which turns each non-empty configured column of each row into a
 * list row.
 */
package com.sellalia.options.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pingan.paqq.R;
import com.sellalia.common.adapter.CommonListAdapter;
import com.sellalia.common.adapter.ViewHolder;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.BaseTradeBean;
import com.sellalia.common.bean.CapitalQueryRequest;
import com.sellalia.common.protocol.RecordSet;
import com.sellalia.utils.IniConfig;
import com.sellalia.utils.LogUtils;
import com.sellalia.utils.StockUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 资金账户详情
 */
public class MoneyDetailActivity extends BaseActivity implements View.OnClickListener {
    private ListView listView;
    private TextView titleView;
    private TextView backView;

    private IniConfig cfg = null;
    private CommonListAdapter<MoneyDetailEntry> adapter;
    private List<MoneyDetailEntry> items = new ArrayList<MoneyDetailEntry>();

    /**
     * Maps a record column key to the label shown beside its value. loadFieldConfig fills it, and
     * parseResult reads it in ascending key order.
     */
    private SparseArray<String> fieldNames = new SparseArray<String>();
    private int mainType = 0; // 功能号
    /**
     * Compared with arg1 of each what 100 reply, and replies with any other arg1 are ignored.
     * mainType, by contrast, is only logged.
     */
    private int childType = 0; // 子功能号
    private String queryType;
    private boolean isStock = false;
    private static final String logTag = MoneyDetailActivity.class.getSimpleName();

    private int textColor;

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_money_info);
    }

    @Override
    protected void initViews() {
        listView = (ListView) findViewById(R.id.lv_money_info);
        titleView = (TextView) findViewById(R.id.tv_title);
        backView = (TextView) findViewById(R.id.tv_back);
        // Resolved once here and applied to both text views of every row in convert.
        textColor = cn.feng.skin.manager.d.b.b().a(R.color.ql_text_main);
    }

    @Override
    protected void initListeners() {
        titleView.setText("资金信息详情");
        adapter = new CommonListAdapter<MoneyDetailEntry>(appContext, R.layout.ql_item_money_info) {
            @Override
            protected void convert(ViewHolder helper, MoneyDetailEntry item) {
                helper.setText(R.id.tv_des_info, item.desc);
                helper.setTextColor(R.id.tv_des_info, textColor);
                helper.setText(R.id.tv_value, item.value);
                helper.setTextColor(R.id.tv_value, textColor);
            }
        };
        listView.setAdapter(adapter);

        // Fills childType, which handleUiMessage uses to filter replies. It reads queryType, which
        // initVariables sets from the intent.
        loadFieldConfig();

        // isStock selects the gp connection request. Otherwise query 217 is sent on the qq
        // connection.
        if (isStock) {
            initApp();
        } else {
            initScreenSize();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back://返回
                finish();
                break;
        }
    }

    @Override
    protected void initEvents() {
        backView.setOnClickListener(this);
    }

    @Override
    protected void initVariables() {
        Intent intent = getIntent();
        if (intent != null) {
            queryType = intent.getStringExtra("query_type");
            isStock = intent.getBooleanExtra("is_stock", false);
        }
    }

    private void initScreenSize() {
        LogUtils.info(logTag, "个股期权资金查询[146,217]");
        showLoading("请求数据,请稍后...");

        app.mTradeqqNet.setHandler(handler);

        BaseTradeBean bean1 = new BaseTradeBean();
        bean1.fundAccount = app.qqAccountInfo.account.fundAccount;
        bean1.password = app.qqAccountInfo.account.password;
        app.mTradeqqNet.sendQuery217(bean1);
    }

    public void initApp() {

        showLoading("请求数据,请稍后...");

        app.mTradegpNet.setHandler(handler);

        CapitalQueryRequest bean = new CapitalQueryRequest();
        bean.fundAccount = app.gpAccountInfo.account.fundAccount;
        bean.password = app.gpAccountInfo.account.password;
        app.mTradegpNet.sendOrder(bean, 0);

        LogUtils.debug(logTag, "send_146_2bean.zjzh:" + bean.fundAccount);
    }

    @Override
    protected void handleUiMessage(Message msg) {
        // Loading is dismissed for every incoming message, including replies this screen then
        // ignores.
        dismissLoading();
        switch (msg.what) {
            case 100:
                if (msg.arg1 == childType) {
                    if (msg.obj instanceof RecordSet) {
                        RecordSet tmpRs = (RecordSet) msg.obj;
                        parseResult(tmpRs);
                    }
                }
                break;
        }
    }

    private void parseResult(RecordSet tmpRs) {
        items.clear();
        tmpRs.first();

        int num = tmpRs.getRowCount();
        LogUtils.info(logTag, "[146,217]--->num:" + num);
        int filedNum = fieldNames.size();
        LogUtils.info(logTag, "[146,217]--->filedNum:" + filedNum);
        // Each row adds one entry per configured column with a non-empty value, so 2 rows and 3
        // configured fields give at most 6 entries. SparseArray.keyAt walks keys in ascending
        // order. Columns therefore appear by key, not in their c1..cN order: c1 with key 10 and c2
        // with key 5 show c2's label first.
        for (int i = 0; i < num; i++) {
            tmpRs.seek(i);

            for (int j = 0; j < filedNum; j++) {
                int key = fieldNames.keyAt(j);
                String value = tmpRs.getString(key);
                // Empty or missing values are dropped rather than shown as blank rows.
                if (TextUtils.isEmpty(value))
                    continue;

                MoneyDetailEntry entry = new MoneyDetailEntry();
                entry.value = value;
                entry.desc = fieldNames.get(key);

                LogUtils.info(logTag, "key:" + key + " value:" + entry.value + " desc:" + entry.desc);

                items.add(entry);
            }
        }
        // items is cleared at the start, so each accepted reply replaces the previous list instead
        // of appending to it.
        adapter.setData(items);
    }

    private void loadFieldConfig() {
        // 查询配置文件
        if (cfg == null) {
            cfg = app.getTradeCfg();
        }
        // cn gives how many c1..cN entries to read. A missing cn yields 0, which leaves fieldNames
        // empty, and parseResult then adds nothing.
        int num = cfg.getInt(queryType, "cn", 0); // 要显示的字段个数

        String sendKey = cfg.getValue(queryType, "func1", "");

        // 功能号，子功能号
        LogUtils.info(logTag, "sendKey:" + sendKey);
        // func1 is comma separated, and its fields at indexes 1 and 2 become the main and sub
        // function numbers.
        mainType = StockUtils.extractIntByIndex(sendKey, 1, ',');
        childType = StockUtils.extractIntByIndex(sendKey, 2, ',');
        LogUtils.info(logTag, "mianType:" + mainType + " childType:" + childType);
        // 字段配置
        String key;
        String filed, temp;
        String filedName;
        int filedKey;

        fieldNames.clear();
        for (int i = 0; i < num; i++) {
            key = "c" + (i + 1);
            filed = cfg.getValue(queryType, key, "");
            // Each cN value is comma separated. Field 1 is the label, and field 3 is a
            // colon-separated part whose field 1 is the column key.
            filedName = StockUtils.extractFieldByIndex(filed, 1, ',');

            // 提取字段key
            temp = StockUtils.extractFieldByIndex(filed, 3, ',');
            filedKey = StockUtils.extractIntByIndex(temp, 1, ':');
            LogUtils.info(logTag, "filedName:" + filedName + " filedKey:" + filedKey);

            // A repeated column key overwrites the earlier label. Two cN entries both with key 10
            // produce one row per record, labelled by the later entry.
            fieldNames.put(filedKey, filedName);
        }
    }

    /**
     * One displayed row: desc is the configured label and value is the record's text for that
     * column.
     */
    private class MoneyDetailEntry {

        public String desc;

        public String value;

    }
}
