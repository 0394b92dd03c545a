/*
 * Lists pending exercise orders and lets the user cancel one. initData reads the column layout
 * from the "f_1649" section of the trade configuration and builds the header, then initFragment
 * sends the list query. handleUiMessage hands the reply to parseOrderList, which fills items that
 * bindItem renders row by row. Tapping a row's right icon stores that order in selectedOrder and
 * opens a confirmation dialog; confirming calls submitCancel. A reply with arg1 4 shows the
 * entrust number and re-runs the list query one second later.
 */
package com.sellalia.options.fragment;

import android.os.Bundle;
import android.os.Message;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pingan.paqq.R;
import com.sellalia.common.adapter.ViewHolder;
import com.sellalia.common.base.BaseOrderQueryFragment;
import com.sellalia.common.bean.BaseTradeBean;
import com.sellalia.common.bean.CancelRequest;
import com.sellalia.common.bean.QueryRow;
import com.sellalia.common.protocol.ResponsePacket;
import com.sellalia.common.view.LinkageHScrollView;
import com.sellalia.common.view.OrderConfirmDialog;
import com.sellalia.utils.LogUtils;
import com.sellalia.utils.StockUtils;

import java.util.ArrayList;

/**
 * 行权撤单
 */
public class ExerciseCancelFragment extends BaseOrderQueryFragment {

    /**
     * Maps each configured column key to its title, including the first (name) column.
     */
    private SparseArray<String> columnTitles; // 列
    /**
     * Taken from the first and second comma-separated fields of the "func" value; both go to
     * sendQueryCode, and subFuncId also identifies the list reply in handleUiMessage.
     */
    private int mainFuncId = 0;
    private int subFuncId = 0;
    /**
     * Key of the first configured column; parseOrderList reads each row's name from it instead of
     * from columnIndexes.
     */
    private int nameColumnKey; // 名称列key
    /**
     * Set when a row's confirm icon is tapped and read later by confirmCallback, so it still holds
     * the last tapped order after the dialog closes.
     */
    private QueryRow selectedOrder; // 选中的数据
    /**
     * Position in items of the highlighted row, or -1 for none; parseOrderList resets it because
     * positions change on reload.
     */
    private int selectedRow = -1; // 选中的行

    @Override
    public void initData() {
        super.initData();

        tradeConfig = app.getTradeCfg();
        columnTitles = new SparseArray<>();

        // With "cn" missing the count is 0, so no columns are built, but initFragment still sends
        // the query.
        int cnCount = tradeConfig.getInt("f_1649", "cn", 0);
        String funcStr = tradeConfig.getValue("f_1649", "func", "");
        mainFuncId = StockUtils.extractIntByIndex(funcStr, 1, ',');
        subFuncId  = StockUtils.extractIntByIndex(funcStr, 2, ',');

        for (int i = 0; i < cnCount; i++) {
            // Column entries are named c1, c2, … in display order.
            String cName = "c" + (i + 1);
            String cValue = tradeConfig.getValue("f_1649", cName, "");

            // 列名称
            String name = StockUtils.extractFieldByIndex(cValue, 1, ',');
            // 列KEY值
            String keystr = StockUtils.extractFieldByIndex(cValue, 3, ',');
            // The key is the first colon-separated part of the third comma field of the column
            // entry.
            int key = StockUtils.extractIntByIndex(keystr, 1, ':');

            columnTitles.put(key, name);

            if (i != 0) { // 表格列不包含首列(名称)
                TextView tv = new TextView(context);
                // Each header cell is a fifth of the screen wide, the same width bindItem gives
                // row cells, so header and body columns line up.
                tv.setLayoutParams(new LinearLayout.LayoutParams(screenWidth/5, ViewGroup.LayoutParams.MATCH_PARENT));
                tv.setGravity(Gravity.CENTER);
                tv.setText(name);
                tv.setTextColor(getResources().getColor(R.color.text_gray));
                tv.setTextSize(14);
                groupLayout.addView(tv);
                // columnIndexes sets both the cells bindItem draws and the values parseOrderList
                // stores, so its order is the on-screen column order.
                columnIndexes.add(key);
            } else {
                nameColumnKey = key;
                titleView.setText(name);
            }
        }

        // The query goes out only after columnIndexes and nameColumnKey are filled, because
        // parseOrderList reads the reply through them.
        initFragment();
    }

    @Override
    public void bindItem(ViewHolder holder, QueryRow order) {
        // 表格列内容设置
        LinearLayout group = (LinearLayout) holder.getView(R.id.ll_group);
        group.removeAllViews(); // 此步很重要,防止复用
        // 将联动控件添加到滑动控件列表
        LinkageHScrollView linkageHScrollView = (LinkageHScrollView) holder.getView(R.id.lhsv);
        addScrollView(linkageHScrollView);

        for (int index = 0, len = columnIndexes.size(); index < len; index++) {
            TextView text = new TextView(context);
            // Same fifth-of-screen width as the header cells built in initData.
            text.setLayoutParams(new LinearLayout.LayoutParams(screenWidth/5, ViewGroup.LayoutParams.WRAP_CONTENT));
            text.setGravity(Gravity.CENTER);

            int textColor = cn.feng.skin.manager.d.b.b().a(R.color.ql_text_main);
            int columnIndex = columnIndexes.get(index);

            text.setTextColor(textColor);
            // Values come from columnValues, which parseOrderList fills under these same keys.
            text.setText(order.columnValues.get(columnIndex));
            group.addView(text);
        }

        // The position is captured at bind time; RowClickListener looks the row up in items at
        // that index when clicked.
        holder.getView(R.id.tv_name).setOnClickListener(new RowClickListener(holder.getPosition()));
        group.setOnClickListener(new RowClickListener(holder.getPosition()));
        // The icon's listener holds the order object itself, so the dialog shows this row's
        // values.
        holder.getView(R.id.iv_right).setOnClickListener(new OrderConfirmClickListener(order));
    }

    @Override
    public void handleUiMessage(Message msg) {
        super.handleUiMessage(msg);
        LogUtils.info("OrderCancelFragment", "what:" + msg.what + " arg1:" + msg.arg1);

        switch (msg.what) {
            case 100: // 请求服务器数据返回信息
                // The list reply: the loading layout is hidden and the list shown before the rows
                // are parsed.
                if (msg.arg1 == subFuncId) {
                    if (msg.obj instanceof ResponsePacket) {
                        bufferLayout.setVisibility(View.GONE);
                        queryList.setVisibility(View.VISIBLE);
                        parseOrderList((ResponsePacket) msg.obj);
                    }
                } else if (msg.arg1 == 4) {
                    if (msg.obj instanceof ResponsePacket) {
                        ResponsePacket responsePacket = (ResponsePacket) msg.obj;
                        showError2("委托编号:" + responsePacket.getString(193));
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // isAdded skips the refresh if the fragment was detached during
                                // the delay.
                                if (isAdded()) {
                                    initFragment();
                                }
                            }
                        }, 1000);
                    }
                }
                break;

            // These replies only hide the loading layout.
            case 102:
            case 106:
                bufferLayout.setVisibility(View.GONE);
                break;
        }
    }

    private void initFragment() {
        // The handler is set before each send so the reply is delivered to this fragment's
        // handleUiMessage.
        app.mTradeqqNet.setHandler(handler);

        BaseTradeBean tradeBean = new BaseTradeBean();
        tradeBean.fundAccount = app.qqAccountInfo.account.fundAccount;
        tradeBean.password = app.qqAccountInfo.account.password;
        app.mTradeqqNet.sendQueryCode(mainFuncId, subFuncId, tradeBean);
    }

    /**
     * 解析数据
     * @param respPacket
     */
    private void parseOrderList(ResponsePacket respPacket) {
        // Parsing is skipped while the fragment has no activity.
        if (getActivity() != null) {
            items.clear();
            // The old highlight is dropped because row positions are rebuilt from the new reply.
            selectedRow = -1;
            int rowCount = respPacket.getRowCount();
            for (int row = 0; row < rowCount; row++) {
                // seek moves the packet to this row, so the getString calls below read its fields.
                respPacket.seek(row);

                QueryRow rowData = new QueryRow();
                // Both name and contractName take the trimmed value of the name column.
                rowData.name = rowData.contractName = respPacket.getString(nameColumnKey).trim();

                // 显示列内容
                rowData.columnValues.clear();
                for (int index : columnIndexes) {
                    rowData.columnValues.put(index, respPacket.getString(index).trim());
                }

                // These fields are read by numeric key without trimming; the confirm dialog and
                // submitCancel use them.
                rowData.entrustDate = respPacket.getString(219);
                rowData.entrustPrice = respPacket.getString(185);// 委托价格
                rowData.entrustVolume = respPacket.getString(360); //委托数量
                rowData.market = respPacket.getInt(22);
                rowData.entrustNo = respPacket.getString(193);
                rowData.remark = respPacket.getString(237);
                rowData.securityType = respPacket.getString(1336);
                rowData.orderType = respPacket.getString(757);
                rowData.ext1 = respPacket.getString(1534);
                rowData.ext2 = respPacket.getString(1694);
                rowData.shareholderAccount = respPacket.getString(190);
                rowData.underlyingCode = respPacket.getString(183);
                rowData.status = respPacket.getString(242);
                rowData.contractCode = respPacket.getString(736);

                items.add(rowData);
            }
            // The adapter is refreshed once, after all rows are built.
            adapter.setData(items);
        }
    }

    /**
     * 提交撤单请求
     * @param order
     */
    private void submitCancel(QueryRow order) {
        // The handler is set again before sending the cancel request, as initFragment does before
        // the list query.
        app.mTradeqqNet.setHandler(handler);
        final CancelRequest cancelRequest = new CancelRequest();
        cancelRequest.fundAccount = app.qqAccountInfo.account.fundAccount;
        cancelRequest.password = app.qqAccountInfo.account.password;
        // Market, entrust number, remark, ext fields and shareholder account are copied as parsed,
        // so the request names the same order the dialog showed.
        cancelRequest.market = order.market;
        cancelRequest.entrustNo = order.entrustNo;
        cancelRequest.remark = order.remark;
        cancelRequest.ext1 = order.ext1;
        cancelRequest.ext2 = order.ext2;
        cancelRequest.shareholderAccount = order.shareholderAccount;
        app.mTradeqqNet.sendRequestWithArgs(cancelRequest, 16, 4);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) { // 从隐藏到完全呈现
            // Re-querying each time the fragment is shown again keeps the list current and points
            // the handler back here.
            initFragment();
        }
    }

    /**
     * Toggles a row's highlight. Trace: with selectedRow -1, tapping row 2 selects it; tapping 2
     * again clears it; tapping row 5 then selects 5 and clears row 2's flag.
     */
    private class RowClickListener implements View.OnClickListener {

        private int position;

        public RowClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            QueryRow data = items.get(position);

            if (selectedRow == position) {
                data.selected = !data.selected;
            } else {
                data.selected = true;
                if (selectedRow != -1) {
                    items.get(selectedRow).selected = false;
                }
            }
            // selectedRow keeps the position even after a toggle-off, so clearing its flag on a
            // later tap does no harm.
            selectedRow = position;
            adapter.setData(items);
        }
    }

    private class OrderConfirmClickListener implements View.OnClickListener {

        private QueryRow row;

        public OrderConfirmClickListener(QueryRow row) {
            this.row = row;
        }

        @Override
        public void onClick(View v) {
            // Stored in the fragment field because confirmCallback has no reference to this
            // listener.
            selectedOrder = row;

            // 显示提示框
            ArrayList<String> orderContent = new ArrayList<>();
            Bundle bundle = new Bundle();

            bundle.putString("order_name", "撤单");
            orderContent.add("资金账号：" + app.qqAccountInfo.account.fundAccount);
            orderContent.add("股东账号：" + row.shareholderAccount);
            orderContent.add("委托编号：" + row.entrustNo);
            orderContent.add("委托状态：" + row.status);
            orderContent.add("合约代码：" + row.contractCode);
            orderContent.add("合约名称：" + row.contractName);
            orderContent.add("标的代码：" + row.underlyingCode);
            orderContent.add("委托价格：" + row.entrustPrice);
            orderContent.add("委托数量：" + row.entrustVolume);

            bundle.putStringArrayList("order_content", orderContent);
            OrderConfirmDialog dialog = OrderConfirmDialog.newInstance(bundle);
            // Every dialog shares confirmCallback, which submits whatever selectedOrder holds when
            // confirm is pressed.
            dialog.setOnConfirmListener(confirmCallback);
            dialog.show(getFragmentManager(), "orderConfirmDialog");
        }
    }

    private OrderConfirmDialog.OnConfirmListener confirmCallback = new OrderConfirmDialog.OnConfirmListener() {

        @Override
        public void onConfirm() {
            // Guards the case where confirm fires before any order was chosen.
            if (selectedOrder != null) {
                submitCancel(selectedOrder);
            }
        }
    };
}
