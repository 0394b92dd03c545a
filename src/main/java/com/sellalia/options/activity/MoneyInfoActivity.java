/*
 * Shows fund information for the qq account. It tries query 254 first and falls back to a
 * configured 217 query. initListeners sets up the adapter and sends 254 through initScreenSize,
 * and a 254 reply goes to parseFundList, which reads up to three label/value pairs per row from
 * fixed columns. Three cases call initApp instead: a what 102 reply to 254, an empty result, or a
 * first entry without a label. initApp scans the funcN entries of a fixed config section and calls
 * requestFundDetail for each entry naming 146,217. The 217 reply is laid out by parseDetail using
 * the column map from loadFieldConfig.
 */
package com.sellalia.options.activity;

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
import com.sellalia.common.protocol.RecordSet;
import com.sellalia.utils.IniConfig;
import com.sellalia.utils.LogUtils;
import com.sellalia.utils.StockUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 资金账户信息
 */
public class MoneyInfoActivity extends BaseActivity implements View.OnClickListener {
    private ListView listView;
    private TextView titleView;
    private TextView backView;

    private IniConfig cfg = null;
    private CommonListAdapter<MoneyInfoEntry> adapter;
    private List<MoneyInfoEntry> items = new ArrayList<MoneyInfoEntry>();

    /**
     * Maps each column key to its label for the 217 layout, and is rebuilt by loadFieldConfig on
     * every 217 reply.
     */
    private SparseArray<String> fieldNames = new SparseArray<String>();

    private static final String logTag = MoneyInfoActivity.class.getSimpleName();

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
        textColor = cn.feng.skin.manager.d.b.b().a(R.color.ql_text_main);
    }

    @Override
    protected void initListeners() {
        titleView.setText("资金信息");
        adapter = new CommonListAdapter<MoneyInfoEntry>(appContext, R.layout.ql_item_money_info) {
            @Override
            protected void convert(ViewHolder helper, MoneyInfoEntry item) {
                helper.setText(R.id.tv_des_info, item.desc);
                helper.setTextColor(R.id.tv_des_info, textColor);
                helper.setText(R.id.tv_value, item.value);
                helper.setTextColor(R.id.tv_value, textColor);
            }
        };
        listView.setAdapter(adapter);

        initScreenSize();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back://返回
                // Only this back-button path sets result code 578 before finishing.
                setResult(578);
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

    }

    private void initApp() {
        if (cfg == null) {
            cfg = app.getTradeCfg();
        }
        // Same section that loadFieldConfig reads the column layout from, so the function list and
        // the displayed fields come from one place.
        String userMsgGroup = "opt_银衍资金表";
        int funcNum = cfg.getInt(userMsgGroup, "funcnum", 0);
        // 功能号，子功能号

        String key;
        String sendKey;
        int mainType;
        int childType;
        // Sends one 217 request per matching funcN entry, so two matching entries send it twice.
        // With funcnum 0 or no 146,217 pair, nothing is sent.
        for (int i = 0; i < funcNum; i++) {
            key = "func" + (i + 1);
            sendKey = cfg.getValue(userMsgGroup, key, "");
            mainType = StockUtils.extractIntByIndex(sendKey, 1, ',');
            childType = StockUtils.extractIntByIndex(sendKey, 2, ',');
            LogUtils.info(logTag, "mainType:" + mainType + " childType:" + childType);
            if (mainType == 146 && childType == 217) {
                requestFundDetail();
            }
        }
    }


    private void initScreenSize() {
        LogUtils.info(logTag, "个股期权资金查询[146,254]");
        app.mTradeqqNet.setHandler(handler);

        BaseTradeBean bean1 = new BaseTradeBean();
        bean1.fundAccount = app.qqAccountInfo.account.fundAccount;
        bean1.password = app.qqAccountInfo.account.password;
        app.mTradeqqNet.sendQuery254(bean1);
    }

    private void requestFundDetail() {
        LogUtils.info(logTag, "个股期权资金查询[146,217]");
        app.mTradeqqNet.setHandler(handler);

        BaseTradeBean bean1 = new BaseTradeBean();
        bean1.fundAccount = app.qqAccountInfo.account.fundAccount;
        bean1.password = app.qqAccountInfo.account.password;
        app.mTradeqqNet.sendQuery217(bean1);
    }

    @Override
    protected void handleUiMessage(Message msg) {
        switch (msg.what) {
            case 100:
                // arg1 selects the parser: 254 goes to the summary list and 217 to the configured
                // detail. Other values are ignored.
                if (msg.arg1 == 254) {
                    if (msg.obj instanceof RecordSet) {
                        RecordSet tmpRs = (RecordSet) msg.obj;
                        parseFundList(tmpRs);
                    }
                } else if (msg.arg1 == 217) {
                    if (msg.obj instanceof RecordSet) {
                        RecordSet tmpRs = (RecordSet) msg.obj;
                        parseDetail(tmpRs);
                    }
                }
                break;
            case 102:
                // A what 102 reply to 254 also falls back to the configured 217 query. A what 102
                // reply for any other arg1 does nothing.
                if (msg.arg1 == 254)
                    initApp();
                break;
        }
    }

    private class MoneyInfoEntry {

        public String desc;

        public String value;

    }

    private void parseDetail(RecordSet tmpRs) {
        // The layout is reloaded from config on each 217 reply, before any rows are built.
        loadFieldConfig();

        items.clear();
        tmpRs.first();

        int num = tmpRs.getRowCount();
        LogUtils.info(logTag, "[146,217]--->num:" + num);
        int filedNum = fieldNames.size();
        LogUtils.info(logTag, "[146,217]--->filedNum:" + filedNum);
        // Each row adds one entry per configured column with a non-empty value. SparseArray.keyAt
        // orders those columns by ascending key, not by their c1..cN position.
        for (int i = 0; i < num; i++) {
            tmpRs.seek(i);

            for (int j = 0; j < filedNum; j++) {
                int key = fieldNames.keyAt(j);
                String value = tmpRs.getString(key);
                if (TextUtils.isEmpty(value))
                    continue;

                MoneyInfoEntry entry = new MoneyInfoEntry();
                entry.value = value;
                entry.desc = fieldNames.get(key);

                LogUtils.info(logTag, "key:" + key + " value:" + entry.value + " desc:" + entry.desc);

                items.add(entry);
            }
        }
        // items was cleared above, so the 217 result replaces anything collected from a 254 reply.
        adapter.setData(items);
    }

    private void loadFieldConfig() {
        // 查询配置文件
        if (cfg == null) {
            cfg = app.getTradeCfg();
        }

        String key;
        String filed, temp;
        String filedName;
        int filedKey;

        String userMsgGroup = "opt_银衍资金表";
        int num = cfg.getInt(userMsgGroup, "cn", 0); // 要显示的字段个数
        fieldNames.clear();
        for (int i = 0; i < num; i++) {
            key = "c" + (i + 1);
            filed = cfg.getValue(userMsgGroup, key, "");
            filedName = StockUtils.extractFieldByIndex(filed, 1, ',');

            // 提取字段key
            temp = StockUtils.extractFieldByIndex(filed, 3, ',');
            filedKey = StockUtils.extractIntByIndex(temp, 1, ':');
            LogUtils.info(logTag, "filedName:" + filedName + " filedKey:" + filedKey);

            fieldNames.put(filedKey, filedName);
        }
    }

    private void parseFundList(RecordSet rs) {
        rs.first();

        int num = rs.getRowCount();
        LogUtils.info(logTag, "[146,254]--->num:" + num);

        // An empty 254 result sends the screen down the configured 217 path.
        if (num == 0) { // 按配置查询资金详情
            initApp();
        } else {
            items.clear();
            MoneyInfoEntry entry1, entry2, entry3;
            for (int i = 0; i < num; i++) {
                rs.seek(i);

                entry1 = new MoneyInfoEntry();
                entry2 = new MoneyInfoEntry();
                entry3 = new MoneyInfoEntry();
                // Each row holds three label/value pairs, in columns 20/21, 22/23 and 24/25.
                entry1.desc = rs.getString(20);
                entry1.value = rs.getString(21);

                entry2.desc = rs.getString(22);
                entry2.value = rs.getString(23);
                entry3.desc = rs.getString(24);
                entry3.value = rs.getString(25);
                LogUtils.info("desc:" + entry1.desc + "value:" + entry1.value);
                LogUtils.info("desc2:" + entry2.desc + "value:" + entry2.value);
                LogUtils.info("desc3:" + entry3.desc + "value:" + entry3.value);

                // A pair is kept when either its label or its value is non-empty, so a value
                // without a label can still be added.
                if (!TextUtils.isEmpty(entry1.desc) || !TextUtils.isEmpty(entry1.value))
                    items.add(entry1);
                if (!TextUtils.isEmpty(entry2.desc) || !TextUtils.isEmpty(entry2.value))
                    items.add(entry2);
                if (!TextUtils.isEmpty(entry3.desc) || !TextUtils.isEmpty(entry3.value))
                    items.add(entry3);
            }
            if (items.size() == 0) {
                initApp();
            } else {
                // Only the first collected entry is tested, and an empty label discards the whole
                // list in favour of the 217 path. Example: a row with column 20 empty and column
                // 21 "100" yields a first entry with no label. That triggers initApp even when the
                // later pairs have labels.
                MoneyInfoEntry first = items.get(0);
                if (first == null || TextUtils.isEmpty(first.desc))
                    initApp();
                else
                    adapter.setData(items);
            }
        }
    }
}
