/*
 * Shows past exercise-assignment records for a chosen date range, in a table whose columns come
 * from the "lsxqbzp" section of the trade ini file. initData builds the header and then checks the
 * first date button. That fires the radio listener, which sends query 240 for the matching range.
 * A RecordSet reply (what 100, arg1 240) fills the rows, and a what-102 message empties them. The
 * header, the row values and bindItem all iterate or look up the same column indexes.
 */
package com.sellalia.options.fragment;

import android.os.Message;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pingan.paqq.R;
import com.sellalia.common.adapter.ViewHolder;
import com.sellalia.common.base.BaseOrderQueryFragment;
import com.sellalia.common.bean.OrderParams;
import com.sellalia.common.bean.QueryRow;
import com.sellalia.common.protocol.RecordSet;
import com.sellalia.common.view.LinkageHScrollView;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.LogUtils;
import com.sellalia.utils.StockUtils;

/**
 * 类描述：行权历史指派界面
 */
public class ExerciseAssignedHistoryFragment extends BaseOrderQueryFragment {
    private static final String TAG = ExerciseAssignedHistoryFragment.class.getSimpleName();
    /**
     * Maps each configured column index to its header text. It also supplies the keys read from
     * each record in loadResult.
     */
    private SparseArray<String> columnNames;

    @Override
    public void initData() {
        super.initData();
        tradeConfig = app.getTradMIniFile();
        columnNames = new SparseArray<>();
        // 读取total
        int num = tradeConfig.getInt("lsxqbzp", "num", 0);
        for(int i=0; i<num; i++){
            String c = "filed" + (i + 1);
            String columnInfo = tradeConfig.getValue("lsxqbzp", c, "");
            // 列名
            String columnName = StockUtils.extractFieldByIndex(columnInfo, 1, ',');
            // 序号
            int columnIndex = StockUtils.extractIntByIndex(columnInfo, 2, ',');
            columnIndexes.add(columnIndex);
            // If two entries share an index, columnIndexes holds it twice, but the later name
            // replaces the earlier one here.
            columnNames.put(columnIndex, columnName);
        }
        // Headers follow configuration order, each labelled by looking up its index.
        for (Integer columnName : columnIndexes) {
            TextView textView = new TextView(context);
            textView.setLayoutParams(new LinearLayout.LayoutParams(
                    screenWidth / 5, ViewGroup.LayoutParams.MATCH_PARENT));// 除以5是写死的
            textView.setGravity(Gravity.CENTER);
            textView.setText(columnNames.get(columnName));
            textView.setTextColor(getResources().getColor(R.color.text_gray));
            textView.setTextSize(14);
            groupLayout.addView(textView);
        }

        // 日期选择
        radioGroup.setVisibility(View.VISIBLE);
        // The listener must be registered before the first button is checked below; otherwise no
        // initial query is sent.
        radioGroup.setOnCheckedChangeListener(dateChangeListener);

        // 默认选中第一项
        View view = radioGroup.getChildAt(0);
        if(view instanceof RadioButton){
            ((RadioButton) view).setChecked(true);
        }
    }

    /**
     * 根据条件查询数据
     */
    private RadioGroup.OnCheckedChangeListener dateChangeListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // The list is hidden and the loading view shown until handleUiMessage receives any
            // reply.
            queryList.setVisibility(View.GONE);
            bufferLayout.setVisibility(View.VISIBLE);
            // If none of the four buttons matches, the start date stays empty and the end date is
            // still today.
            String startDate = "";
            String endDate = DateUtils.today();
            if(checkedId == R.id.rbtn_1){
                // For example, the first button asks for records from seven days before today up
                // to today, with both dates in yyyyMMdd form.
                startDate = DateUtils.daysAgoFormatted(7, "yyyyMMdd");      //7天前
            }else if(checkedId == R.id.rbtn_2){
                startDate = DateUtils.monthsAgoFormatted(1, "yyyyMMdd");   //1月前
            }else if(checkedId == R.id.rbtn_3){
                startDate = DateUtils.monthsAgoFormatted(3, "yyyyMMdd");   //3月前
            }else if(checkedId == R.id.rbtn_4){
                startDate = DateUtils.monthsAgoFormatted(6, "yyyyMMdd");   //6月前
            }
            requestHistory(startDate, endDate);
        }
    };

    @Override
    public void handleUiMessage(Message msg) {
        super.handleUiMessage(msg);
        LogUtils.info(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
        bufferLayout.setVisibility(View.GONE);
        queryList.setVisibility(View.VISIBLE);
        switch (msg.what) {
            case 100:
                switch (msg.arg1){
                    case 240:
                        if (msg.obj instanceof RecordSet) {
                            loadResult((RecordSet) msg.obj);
                        }
                        break;
                }
                break;
            // A what-102 message empties the list. The null check covers a message that arrives
            // before the adapter exists.
            case 102:
                items.clear();
                if(adapter != null) adapter.setData(items);
                break;
        }
    }

    /**
     * 发送查询请求
     */
    private void requestHistory(String startDate, String endDate) {
        app.mTradeqqNet.setHandler(handler);
        OrderParams requestBody = new OrderParams();
        // The fund account and password are copied from the current options account for every
        // query.
        requestBody.fundAccount = app.qqAccountInfo.account.fundAccount;
        requestBody.password = app.qqAccountInfo.account.password;
        requestBody.startDate = startDate;
        requestBody.endDate = endDate;
        app.mTradeqqNet.sendQuery240(requestBody);
    }

    @Override
    public void bindItem(ViewHolder holder, QueryRow item) {
        LinearLayout layout = (LinearLayout) holder.getView(R.id.ll_group);
        layout.removeAllViews();
        LinkageHScrollView scrollView = (LinkageHScrollView) holder.getView(R.id.lhsv);
        addScrollView(scrollView);

        int count = columnIndexes.size();

        // One cell is drawn per entry in columnIndexes, in configuration order, each a fifth of
        // the screen wide.
        for (int i = 0; i < count; i++) {
            TextView textView = new TextView(context);
            textView.setLayoutParams(new LinearLayout.LayoutParams(
                    screenWidth / 5, ViewGroup.LayoutParams.WRAP_CONTENT));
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
        if (getActivity() == null) {
            return;
        }
        items.clear();
        int rowCount = recordSet.getRowCount();
        for (int i = 0; i < rowCount; i++) {
            recordSet.seek(i);

            QueryRow row = new QueryRow();
            // The row key is read from column 22, whatever columns are configured.
            row.rowKey = recordSet.getString(22).trim();
            row.columns.clear();
            // Values are read for each distinct configured index, in ascending key order, and are
            // stored untrimmed.
            for (int j = 0; j < columnNames.size(); j++) {
                int key = columnNames.keyAt(j);
                row.columns.put(key, recordSet.getString(key));
            }
            items.add(row);
        }

        adapter.setData(items);
    }

}
