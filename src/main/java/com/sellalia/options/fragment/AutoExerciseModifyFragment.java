/*
 * Shows the current automatic-exercise settings as a list and lets the user delete one. initData
 * builds column headers from the "opt_协议行权" section of the trade config, loads the setting modes
 * and calls initFragment, which sends a 232 query. handleUiMessage turns the reply into orderList
 * through parseOrderList. Picking a row, or the first row after each load, hands that row to the
 * parent AutoExerciseFragment through restoreOrderSettings. Tapping a row's delete icon opens a
 * confirm dialog; confirming sends a 231 request, and its reply shows a toast and re-runs the 232
 * query so the list is reloaded.
 */
package com.sellalia.options.fragment;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pingan.paqq.R;
import com.sellalia.common.adapter.ViewHolder;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.base.BaseQueryFragment;
import com.sellalia.common.bean.CancelOrderParams;
import com.sellalia.common.bean.QueryRow;
import com.sellalia.common.bean.StockAccountInfo;
import com.sellalia.common.protocol.RecordSet;
import com.sellalia.common.view.OrderConfirmDialog;
import com.sellalia.utils.IniConfig;
import com.sellalia.utils.LogUtils;
import com.sellalia.utils.StockUtils;

import java.util.ArrayList;
import java.util.List;

public class AutoExerciseModifyFragment extends BaseQueryFragment {

    private static final String logTag = AutoExerciseModifyFragment.class.getSimpleName();
    /**
     * Set by newInstance and shared by every instance of this class; the calls into
     * AutoExerciseFragment run only when it holds one.
     */
    private static BaseFragment parentFragment;
    public List<QueryRow> orderList = new ArrayList<>();
    /**
     * Index into orderList of the highlighted row, or -1 when none; reset by each parse and read
     * by the click listener to clear the previous highlight.
     */
    public int selectedPosition = -1;
    // setting mode value -> description, read from the "szfs" section
    private SparseArray<String> settingModes = new SparseArray<>();

    /**
     * Stores the given parent before returning the fragment, so row selections only reach a parent
     * passed in here.
     */
    public static AutoExerciseModifyFragment newInstance(BaseFragment fragment) {
        parentFragment = fragment;
        return new AutoExerciseModifyFragment();
    }

    @Override
    public void initData() {
        super.initData();
        // Headers are built first because they set sortColumn and columnIndexes, which
        // parseOrderList reads for every row of the reply.
        initHeaderViews();
        queryList.setOnItemClickListener(itemClickListener);
        loadSettingModes();
        initFragment();
    }

    /**
     * Reads "cn" column entries named c1, c2 and so on; each is comma-separated with the title at
     * index 1 and, at index 3, a colon-separated spec whose index-1 part is the record column key.
     * The first column becomes the fixed name column and its key becomes sortColumn; each later
     * column gets a quarter-screen-wide header cell, and its key is appended to columnIndexes in
     * config order.
     */
    private void initHeaderViews() {
        tradeConfig = app.getTradeCfg();
        int columnCount = tradeConfig.getInt("opt_协议行权", "cn", 0);
        for (int i = 0; i < columnCount; i++) {
            String colName = "c" + (i + 1);
            String colStr = tradeConfig.getValue("opt_协议行权", colName, "");
            String fileName = StockUtils.extractFieldByIndex(colStr, 1, ',');
            String fieldStr = StockUtils.extractFieldByIndex(colStr, 3, ',');
            int fieldKey = StockUtils.extractIntByIndex(fieldStr, 1, ':');
            LogUtils.info(logTag, "filedKey:" + fieldKey);
            if (i == 0) {
                sortColumn = fieldKey;
                nameView.setText(fileName);
            } else {
                TextView textView = new TextView(context);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth / 4, LinearLayout.LayoutParams.MATCH_PARENT);
                textView.setLayoutParams(params);
                textView.setGravity(Gravity.CENTER);
                textView.setText(fileName);
                textView.setTextColor(getResources().getColor(R.color.text_gray));
                textView.setTextSize(14);
                groupLayout.addView(textView);
                columnIndexes.add(fieldKey);
            }
        }
    }

    /**
     * Fills settingModes from the "szfs" section of the trade ini file: "num" entries way1 to
     * wayN, each with a description at index 1 and an integer value at index 2. Loading stops at
     * the first empty entry, and a parse failure is logged and ends loading, keeping the modes
     * read so far.
     */
    private void loadSettingModes() {
        try {
            IniConfig configFile = app.getTradMIniFile();
            int num = configFile.getInt("szfs", "num", 0);
            for (int i = 0; i < num; i++) {
                String way = configFile.getValue("szfs", "way" + (i + 1), "");
                if (TextUtils.isEmpty(way) || way.length() <= 0) {
                    return;
                }
                String desc = StockUtils.extractFieldByIndex(way, 1, ',');
                String value = StockUtils.extractFieldByIndex(way, 2, ',');
                // A repeated value overwrites the earlier description. SparseArray keeps its keys
                // sorted, so the keyAt(0) and valueAt(0) used for deletion are the smallest value
                // and its description.
                settingModes.put(Integer.parseInt(value), desc);
            }
        } catch (Exception e) {
            LogUtils.error(logTag, e.toString());
        }
    }

    @Override
    public void bindItem(ViewHolder holder, QueryRow item) {
        // The listener captures the position this holder was bound at, so the delete icon acts on
        // the row it was drawn for.
        holder.getView(R.id.iv_right).setOnClickListener(new DeleteClickListener(holder.getPosition()));
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The list is requested again whenever the page becomes visible.
        if (!hidden) {
            initFragment();
        }
    }

    @Override
    public void handleUiMessage(Message msg) {
        super.handleUiMessage(msg);
        LogUtils.info(logTag, "what:" + msg.what + " arg1:" + msg.arg1);
        // For what 100, arg1 selects the reply: a 232 reply is parsed into the list, and a 231
        // reply shows the text in column 19 of its first row, then re-queries 232. For what 102
        // with arg1 232, the list is emptied and the adapter is given the empty list.
        switch (msg.what) {
            case 100:
                if (msg.arg1 == 232 && (msg.obj instanceof RecordSet)) {
                    RecordSet data = (RecordSet) msg.obj;
                    parseOrderList(data);
                } else if (msg.arg1 == 231 && (msg.obj instanceof RecordSet)) {
                    RecordSet data = (RecordSet) msg.obj;
                    // first() moves the cursor to the first row before getString reads from it.
                    data.first();
                    showToast(data.getString(19));
                    initFragment();
                }
                break;
            case 102:
                if (msg.arg1 == 232) {
                    orderList.clear();
                    if (adapter != null) {
                        adapter.setData(orderList);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds the 232 request from the logged-in fund account and password, with empty shareholder
     * account and contract code and market 0. The handler is set before sending so that the reply
     * reaches handleUiMessage.
     */
    public void initFragment() {
        CancelOrderParams orderParams = new CancelOrderParams();
        orderParams.fundAccount = app.qqAccountInfo.account.fundAccount;
        orderParams.password = app.qqAccountInfo.account.password;
        orderParams.shareholderAccount = "";
        orderParams.contractCode = "";
        orderParams.market = 0;
        app.mTradeqqNet.setHandler(handler);
        app.mTradeqqNet.sendQuery232(orderParams);
    }

    /**
     * Drops the reply when the fragment is detached. Otherwise it clears the list, the selection
     * and the adapter, then builds one QueryRow per record: the name comes from sortColumn, each
     * header key in columnIndexes gets a trimmed value, and hidden columns are copied into the row
     * fields that sendDeleteRequest and showDeleteConfirm read later.
     */
    private void parseOrderList(RecordSet recordSet) {
        if (getActivity() == null) {
            return;
        }
        selectedPosition = -1;
        orderList.clear();
        if (adapter != null) {
            adapter.clearData();
        }
        int count = recordSet.getRowCount();
        for (int i = 0; i < count; i++) {
            recordSet.seek(i);
            QueryRow mOrderInfo = new QueryRow();
            mOrderInfo.name = mOrderInfo.contractName = recordSet.getString(sortColumn).trim();
            mOrderInfo.values.clear();
            for (int column : columnIndexes) {
                mOrderInfo.values.put(column, recordSet.getString(column).trim());
            }
            mOrderInfo.valueText = mOrderInfo.statusText = recordSet.getString(25);
            mOrderInfo.contractCode = recordSet.getString(20);
            // 隐藏字段信息
            mOrderInfo.shareholderAccount = recordSet.getString(5);
            mOrderInfo.market = mOrderInfo.marketType = recordSet.getInt(7);
            mOrderInfo.extraText = recordSet.getString(21);
            mOrderInfo.extraInt = recordSet.getInt(29);
            mOrderInfo.clType = recordSet.getInt(22);
            mOrderInfo.strategyType = recordSet.getString(33);
            mOrderInfo.strategyValue = recordSet.getString(23);
            mOrderInfo.settingWay = mOrderInfo.flagValue = recordSet.getInt(30);
            mOrderInfo.protocolQuantity = mOrderInfo.remark = recordSet.getString(37);
            mOrderInfo.hyType = mOrderInfo.contractType = recordSet.getString(28);
            mOrderInfo.contractCategory = mOrderInfo.otherInfo = recordSet.getString(36);
            orderList.add(mOrderInfo);
        }

        // 默认选中第一个
        if (orderList.size() > 0 && parentFragment instanceof AutoExerciseFragment) {
            ((AutoExerciseFragment) parentFragment).restoreOrderSettings(orderList.get(0));
            // This runs only when rows exist and the parent is an AutoExerciseFragment. The first
            // row is pushed to the parent, marked selected and handed to the adapter; an empty
            // reply leaves the adapter with the data cleared above.
            orderList.get(0).selected = true;
            selectedPosition = 0;
            adapter.setData(orderList);
        }
    }

    /**
     * Ignores a tap on the row already selected. Otherwise it sends the tapped row to the parent,
     * moves the selected flag from the previous row to this one and refreshes the adapter.
     * Example: with selectedPosition 0, tapping row 2 selects row 2, clears row 0 and sets
     * selectedPosition to 2.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (selectedPosition != position) {
                QueryRow orderInfo = orderList.get(position);
                if (parentFragment instanceof AutoExerciseFragment) {
                    ((AutoExerciseFragment) parentFragment).restoreOrderSettings(orderInfo);
                }
                orderInfo.selected = true;
                if (selectedPosition != -1) {
                    orderList.get(selectedPosition).selected = false;
                }
                adapter.setData(orderList);
                selectedPosition = position;
            }
        }
    };

    /**
     * Holds the row index fixed at bind time; a tap opens the confirm dialog for that row.
     */
    private class DeleteClickListener implements View.OnClickListener {
        private int position;

        private DeleteClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            showDeleteConfirm(position);
        }
    }

    /**
     * The delete request is sent only from onConfirm, so the dialog's confirm callback is the one
     * path to sendDeleteRequest.
     */
    private class DeleteConfirmListener implements OrderConfirmDialog.OnConfirmListener {
        private int position;

        private DeleteConfirmListener(int position) {
            this.position = position;
        }

        @Override
        public void onConfirm() {
            sendDeleteRequest(position);
        }
    }

    /**
     * Builds the 231 request from the chosen row: shareholder account, market, clType, the
     * strategy value as branch, the contract type, and the contract code as sector, with
     * controlSwitch 0. The setting way is the smallest key in settingModes, the same mode
     * showDeleteConfirm displays. The reply comes back through handleUiMessage.
     */
    private void sendDeleteRequest(int position) {
        StockAccountInfo info = new StockAccountInfo();
        info.fundAccount = app.qqAccountInfo.account.fundAccount;
        info.password = app.qqAccountInfo.account.password;
        info.shareholderAccount = orderList.get(position).shareholderAccount;
        info.market = orderList.get(position).marketType;
        info.clType = orderList.get(position).clType;
        info.branch = orderList.get(position).strategyValue;
        info.controlSwitch = 0;
        info.hyType = orderList.get(position).contractType;
        info.sector = orderList.get(position).contractCode;
        info.settingWay = settingModes.keyAt(0);
        // The password is masked in the log while the other fields are written out.
        LogUtils.debug(logTag, "资金账号:" + info.fundAccount + " 交易密码:" + "******" + " 股东账户:" + info.shareholderAccount +
                "  合约代码:" + info.sector + " 市场:" + info.market + " 设置方式:" + info.settingWay + " 合约类型:" + info.hyType);
        app.mTradeqqNet.setHandler(handler);
        app.mTradeqqNet.sendQuery231(info);
    }

    /**
     * Builds the confirmation lines under "order_content". The market text is 上海期权 for marketType
     * 1 and 深圳期权 otherwise. The contract line is just 全部 when the contract name is 全部, and
     * otherwise "code(name)". Any exception, such as a position past the end of the list, is
     * logged and no dialog is shown.
     */
    private void showDeleteConfirm(int position) {
        try {
            QueryRow order = orderList.get(position);
            ArrayList<String> list = new ArrayList<>();
            Bundle bundle = new Bundle();
            list.add("资金账号：" + app.qqAccountInfo.account.fundAccount);
            list.add("股东账号：" + order.shareholderAccount);
            String marketText = (order.marketType == 1) ? "上海期权" : "深圳期权";
            list.add("市场类别：" + marketText);
            list.add("设置方式：" + settingModes.valueAt(0));
            list.add("策略类别：" + order.strategyType);
            list.add("策略值：" + order.strategyValue);
            String contractText = TextUtils.equals(order.contractName, "全部") ?
                    "全部" : (order.contractCode + "(" + order.contractName + ")");
            list.add("合约代码：" + contractText);
            list.add("操作类别：删除设置");
            bundle.putStringArrayList("order_content", list);
            OrderConfirmDialog confirmDialog = OrderConfirmDialog.newInstance(bundle);
            confirmDialog.setOnConfirmListener(new DeleteConfirmListener(position));
            confirmDialog.show(getFragmentManager(), "orderConfirmDialog");
        } catch (Exception e) {
            LogUtils.info(logTag, e.toString());
        }
    }

}
