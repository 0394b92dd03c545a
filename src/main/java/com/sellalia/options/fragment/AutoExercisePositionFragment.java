/*
 * Lists option holdings on the automatic-exercise page and feeds the chosen holding to the parent
 * AutoExerciseFragment. initData builds headers from the "opt_协议行权持仓" config section and, with
 * that parent, sends a 218 query; handleUiMessage parses the reply into orderList, and the first
 * row is pushed through applyContractInfo and shown. Rows whose exercise-profit column is empty
 * are sent as a quote request on the quote network. quoteHandler matches the returned quotes to
 * rows by contract code, fills in the exercise-profit cell and refreshes the list. A 21 reply is
 * passed to the parent's updateProtocolVisibility.
 */
package com.sellalia.options.fragment;

import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pingan.paqq.R;
import com.sellalia.common.adapter.ViewHolder;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.base.BaseQueryFragment;
import com.sellalia.common.bean.AccountParams;
import com.sellalia.common.bean.QueryRow;
import com.sellalia.common.bean.SecurityInfo;
import com.sellalia.common.protocol.QuoteRequests;
import com.sellalia.common.protocol.RecordSet;
import com.sellalia.utils.ActivityHandler;
import com.sellalia.utils.DecimalUtils;
import com.sellalia.utils.LogUtils;
import com.sellalia.utils.StockUtils;

import java.util.ArrayList;
import java.util.List;

public class AutoExercisePositionFragment extends BaseQueryFragment {
    private static final String logTag = AutoExercisePositionFragment.class.getSimpleName();
    /**
     * Set by newInstance and shared by every instance; the queries and parent calls below run only
     * when it is an AutoExerciseFragment.
     */
    private static BaseFragment parentFragment;
    public List<QueryRow> orderList;
    private int selectedPosition = -1;
    private QueryRow selectedOrder = null;

    public static AutoExercisePositionFragment newInstance(BaseFragment fragment) {
        parentFragment = fragment;
        return new AutoExercisePositionFragment();
    }

    @Override
    public void initData() {
        super.initData();
        initHeaderViews();
        queryList.setOnItemClickListener(itemClickListener);
        // The holding query is sent only when the parent is an AutoExerciseFragment; otherwise the
        // list is never filled.
        if (parentFragment instanceof AutoExerciseFragment) {
            initFragment();
        }
    }

    /**
     * Parses columns the same way as the modify list's header builder. It also stores the record
     * keys of three titled columns for parseHoldingList: 可用数量 in pageIndex, 浮动盈亏 in pageSize and
     * 行权盈亏 in sortOrder. The titles are matched only in columns after the first.
     */
    private void initHeaderViews() {
        tradeConfig = app.getTradeCfg();
        int columnCount = tradeConfig.getInt("opt_协议行权持仓", "cn", 0);
        for (int i = 0; i < columnCount; i++) {
            String colName = "c" + (i + 1);
            String colStr = tradeConfig.getValue("opt_协议行权持仓", colName, "");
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
                if (TextUtils.equals(fileName, "可用数量")) {
                    pageIndex = fieldKey;
                }
                if (TextUtils.equals(fileName, "浮动盈亏")) {
                    pageSize = fieldKey;
                }
                if (TextUtils.equals(fileName, "行权盈亏")) {
                    sortOrder = fieldKey;
                }
                columnIndexes.add(fieldKey);
            }
        }
    }

    @Override
    public void handleUiMessage(Message msg) {
        super.handleUiMessage(msg);
        LogUtils.info(logTag, "what:" + msg.what + " arg1:" + msg.arg1);
        switch (msg.what) {
            case 100:
                // A 218 reply rebuilds the list; a 21 reply is forwarded only when the parent is
                // an AutoExerciseFragment and obj is a RecordSet.
                if (msg.arg1 == 218 && (msg.obj instanceof RecordSet)) {
                    RecordSet rs = (RecordSet) msg.obj;
                    parseHoldingList(rs);
                } else if (msg.arg1 == 21 && (parentFragment instanceof AutoExerciseFragment) && (msg.obj instanceof RecordSet)) {
                    ((AutoExerciseFragment) parentFragment).updateProtocolVisibility((RecordSet) msg.obj);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void bindItem(ViewHolder holder, QueryRow item) {

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        LogUtils.info(logTag, "hidden:" + hidden);
        // Refreshes holdings whenever the page is shown again, under the same parent check as
        // initData.
        if (!hidden && parentFragment instanceof AutoExerciseFragment) {
            // 重新刷新持仓明细
            initFragment();
        }
    }

    /**
     * Sends the account credentials with queryType 2. The handler is set first so that the 218
     * reply reaches handleUiMessage.
     */
    public void initFragment() {
        LogUtils.info(logTag, "[146,218] 个股持仓查询");
        app.mTradeqqNet.setHandler(handler);
        AccountParams params = new AccountParams();
        params.fundAccount = app.qqAccountInfo.account.fundAccount;
        params.password = app.qqAccountInfo.account.password;
        params.queryType = 2;
        app.mTradeqqNet.sendQuery218(params);
    }

    /**
     * Drops the reply when detached. It replaces orderList with a new list rather than clearing
     * it, and the adapter sees the new rows only when refreshOrderView hands them over. Each
     * record becomes a QueryRow holding the header columns, the three titled columns found by
     * initHeaderViews, and fixed hidden columns.
     */
    private void parseHoldingList(RecordSet recordSet) {
        if (getActivity() == null) {
            return;
        }
        selectedPosition = -1;
        orderList = new ArrayList<>();
        List<SecurityInfo> codeList = new ArrayList<>();
        int count = recordSet.getRowCount();
        for (int i = 0; i < count; i++) {
            recordSet.seek(i);
            QueryRow mOrderInfo = new QueryRow();
            mOrderInfo.name = mOrderInfo.contractName = recordSet.getString(sortColumn).trim();
            mOrderInfo.values.clear();
            for (int column : columnIndexes) {
                mOrderInfo.values.put(column, recordSet.getString(column).trim());
            }
            mOrderInfo.quantity = mOrderInfo.positionQuantity = mOrderInfo.availableVolume = recordSet.getString(pageIndex); // 可用数量
            mOrderInfo.valueText = mOrderInfo.floatProfit = recordSet.getString(pageSize);
            mOrderInfo.exerciseProfit = recordSet.getString(sortOrder); // 行权盈亏
            // 隐藏字段
            mOrderInfo.contractCode = recordSet.getString(20);
            mOrderInfo.priceText = recordSet.getString(50);
            mOrderInfo.shareholderAccount = recordSet.getString(5);
            mOrderInfo.market = mOrderInfo.marketType = recordSet.getInt(7);
            mOrderInfo.optionType = mOrderInfo.hyType = mOrderInfo.contractType = recordSet.getString(23);
            mOrderInfo.contractCategory = mOrderInfo.otherInfo = recordSet.getString(24);
            mOrderInfo.side = mOrderInfo.flagInt = recordSet.getInt(26);
            mOrderInfo.priceText = recordSet.getString(50);
            // A blank or non-numeric column 50 leaves price as it was; quoteHandler substitutes a
            // quoted price only when price is 0.
            try {
                float latestPrice = Float.parseFloat(mOrderInfo.priceText);
                mOrderInfo.price = latestPrice;
            } catch (Exception e) {
            }
            // Column 48 is used, falling back to column 40 when it is empty. The parsed number
            // goes to both avgPrice and marketValue, and a parse failure leaves both unchanged.
            String mvText = recordSet.getString(48);
            try {
                if (TextUtils.isEmpty(mvText)) {
                    mvText = recordSet.getString(40);
                }
                mOrderInfo.avgPrice = mOrderInfo.marketValue = Float.parseFloat(mvText);
            } catch (Exception e) {
            }
            try {
                // Column 31 is read as an int first. If that throws, its text is parsed as a
                // float, and 0 is used when that also fails.
                mOrderInfo.ratioValue = recordSet.getInt(31);
            } catch (Exception e) {
                String ratioText = recordSet.getString(31);
                try {
                    mOrderInfo.ratioValue = Float.parseFloat(ratioText);
                } catch (Exception e2) {
                    mOrderInfo.ratioValue = 0;
                }
            }
            // A row whose contract code and market equal selectedOrder's is marked selected and
            // becomes selectedPosition.
            if (selectedOrder != null && TextUtils.equals(selectedOrder.contractCode, mOrderInfo.contractCode) &&
                    selectedOrder.marketType == mOrderInfo.marketType) {
                mOrderInfo.selected = true;
                selectedPosition = i;
            }
            orderList.add(mOrderInfo);
            // 查询行情
            if (TextUtils.isEmpty(mOrderInfo.exerciseProfit)) {
                // Only rows without a server-supplied exercise profit need a quote; the dataType
                // is 18 for marketType 1 and 19 otherwise.
                SecurityInfo info = new SecurityInfo();
                info.securityName = mOrderInfo.contractCode;
                info.dataType = (byte) ((mOrderInfo.marketType == 1) ? 18 : 19);
                codeList.add(info);
            }
        }
        // The list is shown before quotes are requested, so the exercise-profit cells of quoted
        // rows are filled in later by quoteHandler.
        refreshOrderView();
        if (codeList.size() > 0) {
            requestQuotes(codeList);
        }
    }

    /**
     * Points the quote network at quoteHandler and requests field types 9, 10, 19, 170 and 188 for
     * the listed codes; quoteHandler handles the reply as what 100 with arg1 36.
     */
    private void requestQuotes(List<SecurityInfo> codeList) {
        app.mHqNet.setHandler(quoteHandler);
        List<Integer> types = new ArrayList<>();
        types.add(9);
        types.add(10);
        types.add(19);
        types.add(170);
        types.add(188);
        for (SecurityInfo info : codeList) {
            LogUtils.info(logTag, info.securityName + " 市场：" + (int) info.dataType);
        }
        QuoteRequests.sendStockCodeListQuery(app.mHqNet, codeList, types);
    }

    /**
     * Does nothing once detached. With rows and an AutoExerciseFragment parent, the first row is
     * sent through applyContractInfo and marked selected; in every attached case the adapter gets
     * the list, even an empty one.
     */
    private void refreshOrderView() {
        if (getActivity() == null) {
            return;
        }
        // 默认选中第一个
        if (orderList.size() > 0 && parentFragment instanceof AutoExerciseFragment) {
            ((AutoExerciseFragment) parentFragment).applyContractInfo(orderList.get(0));
            orderList.get(0).selected = true;
            selectedPosition = 0;
        }
        adapter.setData(orderList);
    }

    /**
     * Ignores a tap on the selected row. Otherwise it pushes the tapped holding to the parent
     * through applyContractInfo, moves the selected flag from the previous row and refreshes the
     * adapter before updating selectedPosition.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (selectedPosition != position) {
                QueryRow orderInfo = orderList.get(position);
                if (parentFragment instanceof AutoExerciseFragment) {
                    ((AutoExerciseFragment) parentFragment).applyContractInfo(orderInfo);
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
     * For each row and each quote with the same contract code, the price is the row's own price
     * or, when that is 0, tradeItem scaled by DecimalUtils.divideFloatByPow10 using state. Rows
     * without a server profit get calcProfit's result from that price, ratioExt and flags. Any
     * exception, including an unexpected obj type, is logged and skips the refresh.
     */
    private ActivityHandler quoteHandler = new ActivityHandler((BaseActivity) getActivity()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LogUtils.info(logTag, "行情--->what:" + msg.what + " arg1:" + msg.arg1);
            switch (msg.what) {
                case 100:
                    if (msg.arg1 == 36) {
                        try {
                            List<SecurityInfo> infolist = (List<SecurityInfo>) msg.obj;
                            for (QueryRow orderInfo : orderList) {
                                for (SecurityInfo info : infolist) {
                                    if (TextUtils.equals(info.securityName, orderInfo.contractCode)) {
                                        float curPrice = orderInfo.price;
                                        if (curPrice == 0) {
                                            String priceText = DecimalUtils.divideFloatByPow10((float) info.tradeItem, (int) info.state, (int) info.state);
                                            try {
                                                curPrice = Float.parseFloat(priceText);
                                            } catch (Exception e) {
                                            }
                                        }
                                        String orderProfit = TextUtils.isEmpty(orderInfo.exerciseProfit)
                                                ? calcProfit(orderInfo, curPrice, (float) info.ratioExt, info.flags.shortValue())
                                                : orderInfo.exerciseProfit;
                                        // The result goes into the cell keyed by sortOrder, the
                                        // 行权盈亏 column; rows that already had a server value are
                                        // written back unchanged.
                                        orderInfo.values.put(sortOrder, orderProfit);
                                    }
                                }
                            }
                            adapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            LogUtils.error(logTag, e.toString());
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };


}
