/*
 * Shows the current exercise-assignment records in a table whose columns are read from the trade
 * config section "opt_行权被指派". initData reads the column layout first and then sends query 238 with
 * the account's fund account and password. A RecordSet reply tagged what 100, arg1 238 is turned
 * into QueryRow items. bindItem then draws one cell per column. The header, the row values and the
 * cells all rely on the same columnIndexes list, so their order must match. The query is sent
 * again each time the fragment becomes visible.
 */
package com.sellalia.options.fragment;

import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pingan.paqq.R;
import com.sellalia.common.adapter.ViewHolder;
import com.sellalia.common.base.BaseOrderQueryFragment;
import com.sellalia.common.bean.BaseTradeBean;
import com.sellalia.common.bean.QueryRow;
import com.sellalia.common.protocol.RecordSet;
import com.sellalia.common.view.LinkageHScrollView;
import com.sellalia.utils.LogUtils;
import com.sellalia.utils.StockUtils;

/**
 * 类描述：行权指派界面
 */
public class ExerciseAssignedFragment extends BaseOrderQueryFragment {
    private static final String TAG = ExerciseAssignedFragment.class.getSimpleName();
    /**
     * The record-set column that supplies each row's name and key. It is taken from the first
     * configured column.
     */
    private int fieldKey;

    @Override
    public void initData() {
        super.initData();
        initFragment();
        requestData();
    }

    /**
     * 初始化标题栏 从tradeConfig中获取
     */
    private void initFragment() {
        // The column count is stored under "cn", and each column is stored under "c1", "c2" and so
        // on, as comma-separated text.
        tradeConfig = app.getTradeCfg();
        String tradeTag = "opt_行权被指派";

        // 读取total
        int num = tradeConfig.getInt(tradeTag, "cn", 0);
        for(int i=0; i<num; i++){
            String c = "c" + (i + 1);
            String columnInfo = tradeConfig.getValue(tradeTag, c, "");
            // From each entry, the name is field 1 and the key is field 3. The column index is the
            // first ':'-separated integer inside that key.
            String columnName = StockUtils.extractFieldByIndex(columnInfo, 1, ',');
            String columnKey = StockUtils.extractFieldByIndex(columnInfo, 3, ',');
            int columnIndex = StockUtils.extractIntByIndex(columnKey, 1, ':');
            LogUtils.info(TAG, "filedKey:" + columnIndex);
            // The first column is not added to columnIndexes. It sets the title and fieldKey, so
            // it never appears as a scrolling cell.
            if (i == 0) {
                fieldKey = columnIndex;
                titleView.setText(columnName);
                continue;
            }

            TextView textView = new TextView(context);
            // Each column is a fifth of the screen wide; on a 1080 px screen that is 216 px.
            textView.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 5, ViewGroup.LayoutParams.MATCH_PARENT));
            textView.setGravity(Gravity.CENTER);
            textView.setText(columnName);
            textView.setTextColor(getResources().getColor(R.color.text_gray));
            textView.setTextSize(14);
            groupLayout.addView(textView);
            columnIndexes.add(columnIndex);
        }
    }


    @Override
    public void handleUiMessage(Message msg) {
        super.handleUiMessage(msg);
        LogUtils.info(TAG, "what:" + msg.what + " arg1:" + msg.arg1);

        // The loading view is hidden and the list shown for every message, including ones that
        // load no data.
        bufferLayout.setVisibility(View.GONE);
        queryList.setVisibility(View.VISIBLE);
        switch (msg.what) {
            case 100:
                switch (msg.arg1){
                    case 238:
                        if (msg.obj instanceof RecordSet) {
                            loadResult((RecordSet) msg.obj);
                        }
                        break;
                }
                break;
        }
    }

    /**
     * 发送查询请求
     */
    private void requestData() {
        app.mTradeqqNet.setHandler(handler);
        BaseTradeBean requestBody = new BaseTradeBean();
        requestBody.fundAccount = app.qqAccountInfo.account.fundAccount;
        requestBody.password = app.qqAccountInfo.account.password;
        app.mTradeqqNet.sendQuery238(requestBody);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            requestData();
        }
    }

    @Override
    public void bindItem(ViewHolder holder, QueryRow item) {
        LinearLayout layout = (LinearLayout) holder.getView(R.id.ll_group);
        // Recycled rows still hold the previous row's cells, so they are cleared before new cells
        // are added.
        layout.removeAllViews();
        LinkageHScrollView scrollView = (LinkageHScrollView) holder.getView(R.id.lhsv);
        addScrollView(scrollView);

        // Cells are added in columnIndexes order, which matches the header order.
        int count = columnIndexes.size();

        for (int i = 0; i < count; i++) {
            TextView textView = new TextView(context);
            textView.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 5, ViewGroup.LayoutParams.WRAP_CONTENT));
            textView.setGravity(Gravity.CENTER);
            int textColor = cn.feng.skin.manager.d.b.b().a(R.color.ql_text_main);
            int columnIndex = columnIndexes.get(i);
            textView.setTextColor(textColor);
            textView.setText(item.columns.get(columnIndex));

            layout.addView(textView);
        }
    }

    /**
     * 查询结果
     */
    private void loadResult(RecordSet recordSet) {
        // Skips the update when the fragment is no longer attached.
        if (getActivity() == null) {
            return;
        }
        items.clear();
        int rowCount = recordSet.getRowCount();
        for (int i = 0; i < rowCount; i++) {
            recordSet.seek(i);

            QueryRow row = new QueryRow();
            // The name and the row key share the value from column fieldKey. The remark comes from
            // column 20.
            row.name = row.rowKey = recordSet.getString(fieldKey).trim();
            row.remark = recordSet.getString(20).trim();
            row.columns.clear();
            for (int key : columnIndexes) {
                // Values are keyed by column index, the same key bindItem uses to look them up.
                row.columns.put(key, recordSet.getString(key).trim());
            }
            items.add(row);
        }

        adapter.setData(items);
    }

}
