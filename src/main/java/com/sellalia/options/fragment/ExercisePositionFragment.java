/*
 * Shows the account's option positions for exercise and passes the chosen one to an
 * ExerciseFragment. requestQqAccount sends query 226 through app.mTradeqqNet, and the reply
 * reaches handleUiMessage. showPositions then turns each record into a QueryRow, and
 * refreshPositionList hands the list to the adapter and picks the order row. Rows that arrive
 * without an exercise profit are sent to requestQuotes. Its replies reach queryHandler, which
 * writes a computed profit into those rows under the sortOrder key. showPositions relies on the
 * column keys that initTitleColumns reads from the trade config.
 */
package com.sellalia.options.fragment;

import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pingan.paqq.R;
import com.sellalia.common.adapter.ViewHolder;
import com.sellalia.common.app.PayloadHolder;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.base.BaseQueryFragment;
import com.sellalia.common.bean.BaseTradeBean;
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

public class ExercisePositionFragment extends BaseQueryFragment {

    private static final String TAG = ExercisePositionFragment.class.getSimpleName();
    /**
     * Static, so every instance shares the fragment given to the latest newInstance call; setOrder
     * calls and the reload guards act only when it is an ExerciseFragment.
     */
    private static BaseFragment sourceFragment;
    /**
     * Index in positions of the highlighted row, or -1 when none; showPositions resets it before
     * rebuilding the list.
     */
    private int selectedIndex = -1;
    /**
     * Row taken from the hosting activity's intent under select_item; when set, showPositions
     * flags rows with the same contractCode and exchangeCode, and refreshPositionList sends this
     * item to setOrder instead of the first row.
     */
    private QueryRow selectedItem = null;
    /**
     * Replaced on every showPositions call; the click listener and queryHandler both read it, so
     * it is null until the first reply arrives.
     */
    public List<QueryRow> positions;

    /**
     * Stores the argument in the static sourceFragment rather than in fragment arguments, then
     * returns a fresh instance.
     */
    public static ExercisePositionFragment newInstance(BaseFragment sourceFragmentParam) {
        sourceFragment = sourceFragmentParam;
        return new ExercisePositionFragment();
    }

    /**
     * Receives replies to requestQuotes, because that method points app.mHqNet at this handler
     * instead of the base handler.
     */
    private ActivityHandler queryHandler = new ActivityHandler((BaseActivity) getActivity()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            LogUtils.info(TAG, "行情--->what:" + msg.what + " arg1:" + msg.arg1);

            switch (msg.what) {
                case 100:
                    // Only what 100 with arg1 36 is treated as quote data; the cast and loops sit
                    // inside the try, so a wrong payload or a null positions list is logged rather
                    // than thrown.
                    if (msg.arg1 == 36) {
                        try {
                            List<SecurityInfo> infos = (List<SecurityInfo>) msg.obj;

                            // Each position is compared with every quote whose securityName equals
                            // its contractCode; if two quotes match one row, the later one's value
                            // stays.
                            for (QueryRow row : positions) {
                                for (SecurityInfo info : infos) {
                                    if (TextUtils.equals(info.securityName, row.contractCode)) {
                                        float curPrice = row.price;

                                        // A row whose parsed price is 0 falls back to a price
                                        // formatted from the quote's askVolume4 and state; if that
                                        // string cannot be parsed, curPrice stays 0.
                                        if (curPrice == 0) {
                                            String priceStr = DecimalUtils.divideFloatByPow10((float) info.askVolume4, (int) info.state, (int) info.state);
                                            try {
                                                curPrice = Float.parseFloat(priceStr);
                                            } catch (Exception e) {
                                            }
                                        }

                                        // A profit that came with the position is kept; only rows
                                        // without one get calcProfit with the quote's ratioExt and
                                        // flags. The result goes under sortOrder, the key
                                        // initTitleColumns took from the 行权盈亏 column.
                                        String checkPrice = TextUtils.isEmpty(row.exerciseProfit) ? calcProfit(row, curPrice, (float) info.ratioExt, info.flags.shortValue()) : row.exerciseProfit;
                                        row.values.put(sortOrder, checkPrice);
                                    }
                                }
                            }
                            // Redraws the list once, after all rows are updated.
                            adapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            LogUtils.error(TAG, e.toString());
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Tapping a new row makes it the order row in the ExerciseFragment and moves the highlight;
     * tapping the highlighted row again does nothing.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (selectedIndex != position) {
                QueryRow queryRowParam = positions.get(position);

                if (sourceFragment instanceof ExerciseFragment) {
                    ((ExerciseFragment) sourceFragment).setOrder(queryRowParam);
                }

                // The new row is flagged before the old one is cleared, and setData runs after
                // both, so the adapter redraws both changes together.
                queryRowParam.selected = true;

                if (selectedIndex != -1) {
                    positions.get(selectedIndex).selected = false;
                }
                adapter.setData(positions);

                selectedIndex = position;
            }
        }
    };

    /**
     * Reads the column layout and attaches the tap handler, then takes any preselected row from
     * the activity's intent.
     */
    @Override
    public void initData() {
        super.initData();

        initTitleColumns();

        queryList.setOnItemClickListener(itemClickListener);

        Intent intent = getActivity().getIntent();
        if (intent != null)
            selectedItem = (QueryRow) intent.getSerializableExtra("select_item");
    }

    /**
     * Builds the header from the opt_行权持仓 config section: cn gives the column count, and c1, c2
     * and so on each hold a comma-separated entry. The title is the entry's part at comma index 1,
     * and the column key is index 1 of the ':'-split part at comma index 3.
     */
    private void initTitleColumns() {
        tradeConfig = app.getTradeCfg();
        int colCount = tradeConfig.getInt("opt_行权持仓", "cn", 0);//列数
        //初始化标题栏
        for (int i = 0; i < colCount; i++) {
            String filed = "c" + (i + 1);
            String title = tradeConfig.getValue("opt_行权持仓", filed, "");
            String colTitle = StockUtils.extractFieldByIndex(title, 1, ',');
            int sortFiledKey = StockUtils.extractIntByIndex(StockUtils.extractFieldByIndex(title, 3, ','), 1, ':');
            LogUtils.info(TAG, "filedKey:" + sortFiledKey);
            // The first column fills nameView and sets sortColumn. Each other column gets a header
            // TextView a quarter of screenWidth wide, e.g. 270 px on a 1080 px screen, and its key
            // joins columnIndexes.
            if (i != 0) {
                TextView colText = new TextView(context);
                colText.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 4, ViewGroup.LayoutParams.MATCH_PARENT));
                colText.setGravity(Gravity.CENTER);
                colText.setText(colTitle);
                colText.setTextColor(getResources().getColor(R.color.text_gray));
                colText.setTextSize(14);
                groupLayout.addView(colText);

                // Three titles pick out keys that showPositions reads directly: a title containing
                // 可用 sets pageIndex, 浮动盈亏 sets pageSize and 行权盈亏 sets sortOrder; if several titles
                // match, the last one wins.
                if (colTitle.contains("可用")) {
                    pageIndex = sortFiledKey;
                }
                if (TextUtils.equals(colTitle, "浮动盈亏")) {
                    pageSize = sortFiledKey;
                }

                if (TextUtils.equals(colTitle, "行权盈亏")) {
                    sortOrder = sortFiledKey;
                }
                columnIndexes.add(sortFiledKey);
            } else {
                sortColumn = sortFiledKey;
                nameView.setText(colTitle);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Queries only while logged in to trading and hosted by an ExerciseFragment.
        if (app.isTradeLogin && sourceFragment instanceof ExerciseFragment) {
            requestQqAccount();
        }
    }

    @Override
    public void bindItem(ViewHolder holder, QueryRow item) {

    }

    @Override
    public void handleUiMessage(Message msg) {
        super.handleUiMessage(msg);

        LogUtils.info(TAG, "what:" + msg.what + " arg1:" + msg.arg1);

        switch (msg.what) {

            case 100:
                // Only a RecordSet answering query 226 is shown; any other message gets just the
                // base handling above.
                if (msg.arg1 == 226 && msg.obj instanceof RecordSet)
                    showPositions((RecordSet) msg.obj);
                break;
        }
    }

    /**
     * Points app.mTradeqqNet at this fragment's handler before sending, so the 226 reply reaches
     * handleUiMessage here; the credentials come from app.qqAccountInfo.
     */
    private void requestQqAccount() {
        app.mTradeqqNet.setHandler(handler);

        BaseTradeBean baseTradeBeanParam = new BaseTradeBean();
        baseTradeBeanParam.fundAccount = app.qqAccountInfo.account.fundAccount;
        baseTradeBeanParam.password = app.qqAccountInfo.account.password;

        app.mTradeqqNet.sendQuery226(baseTradeBeanParam);
    }

    /**
     * Does nothing when the fragment is detached. Each record becomes a QueryRow: every key in
     * columnIndexes is copied as trimmed text, and fixed record fields fill the typed members used
     * later by setOrder and calcProfit.
     */
    private void showPositions(RecordSet rs) {
        if (getActivity() == null) return;

        selectedIndex = -1;
        positions = new ArrayList<>();
        List<SecurityInfo> infos = new ArrayList<>();

        int count = rs.getRowCount();
        for (int i = 0; i < count; i++) {
            rs.seek(i);
            QueryRow row = new QueryRow();
            row.values.clear();

            for (int column : columnIndexes) {
                row.values.put(column, rs.getString(column).trim());
            }

            row.quantity = row.available = rs.getString(pageIndex);
            row.valueText = row.floatingProfit = rs.getString(pageSize);
            row.name = row.contractName = row.firstColumnValue = rs.getString(sortColumn).trim();
            row.exerciseProfit = rs.getString(sortOrder);
            row.contractCode = rs.getString(20);
            row.optionType = row.field23 = rs.getString(23);
            row.exerciseType = row.field24 = rs.getString(24);
            row.side = row.field26 = rs.getInt(26);
            row.shareholderAccount = row.field5 = rs.getString(5);
            row.market = row.exchangeCode = rs.getInt(7);//交易所代码
            row.tradeDate = row.field53 = rs.getString(53);

            // Field 50 is kept as text and parsed into price; an unparsable value leaves price
            // unchanged, and when price is 0 queryHandler takes the price from the quote.
            String profitPriceStr = rs.getString(50);
            row.priceText = profitPriceStr;
            try {
                row.price = Float.parseFloat(profitPriceStr);
            } catch (Exception e) {
            }

            // Field 48 falls back to field 40 when empty; a parse failure leaves avgPrice and
            // field48 untouched.
            String lastPriceStr = rs.getString(48);
            try {
                if (TextUtils.isEmpty(lastPriceStr)) {
                    lastPriceStr = rs.getString(40);
                }
                row.avgPrice = row.field48 = Float.parseFloat(lastPriceStr);
            } catch (Exception e) {
            }

            // Field 31 is read as an int, then parsed as a float if that throws, and set to 0 if
            // both fail.
            try {
                row.field31 = rs.getInt(31);
            } catch (Exception e) {
                String countStr = rs.getString(31);
                try {
                    row.field31 = Float.parseFloat(countStr);
                } catch (Exception ee) {
                    row.field31 = 0;
                }
            }

            // Rows that match the intent's item on both contractCode and exchangeCode are flagged;
            // if several match, each is flagged but selectedIndex keeps the last one.
            if (selectedItem != null && TextUtils.equals(selectedItem.contractCode, row.contractCode) && selectedItem.exchangeCode == row.exchangeCode) {
                row.selected = true;
                selectedIndex = i;
            }

            positions.add(row);
            // Only rows without an exercise profit need a quote; dataType is 18 for exchangeCode 1
            // and 19 otherwise.
            if (TextUtils.isEmpty(row.exerciseProfit)) {
                SecurityInfo info = new SecurityInfo();
                info.securityName = row.contractCode;
                info.dataType = (byte) (row.exchangeCode == 1 ? 18 : 19);

                infos.add(info);
            }
        }

        // The list is shown before quotes are requested, so the profit cells of quoted rows fill
        // in later through queryHandler.
        refreshPositionList();

        if (infos.size() > 0) {
            requestQuotes(infos);
        }
    }

    /**
     * Requests the five listed fields for the given securities and routes the reply to
     * queryHandler.
     */
    private void requestQuotes(List<SecurityInfo> securityCodes) {
        app.mHqNet.setHandler(queryHandler);
        List<Integer> subscribeList = new ArrayList<>();
        subscribeList.add(9);
        subscribeList.add(10);
        subscribeList.add(19);
        subscribeList.add(170);
        subscribeList.add(188);

        QuoteRequests.sendStockCodeListQuery(app.mHqNet, securityCodes, subscribeList);
    }

    /**
     * With rows present and an ExerciseFragment as source, the intent's item becomes the order if
     * there is one; otherwise the first row is flagged, made the order and given selectedIndex 0.
     * An empty list is still passed to the adapter.
     */
    private void refreshPositionList() {
        if (getActivity() == null) return;

        if (positions.size() > 0) {
            if (sourceFragment instanceof ExerciseFragment) {
                if (selectedItem != null) {
                    ((ExerciseFragment) sourceFragment).setOrder(selectedItem);
                } else {
                    ((ExerciseFragment) sourceFragment).setOrder(positions.get(0));
                    positions.get(0).selected = true;

                    selectedIndex = 0;
                }
            }
        }
        adapter.setData(positions);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        LogUtils.info(TAG, "hidden:" + hidden);

        // Becoming visible again reloads positions, but unlike onResume this path does not check
        // isTradeLogin.
        if (!hidden && sourceFragment instanceof ExerciseFragment) {
            requestQqAccount();
        }
    }

    /**
     * After a code 3 event whose payload is the string DisconnectQQSucceed, positions are reloaded
     * if logged in, hosted by an ExerciseFragment, visible and resumed.
     */
    @Override
    public void onEvent(PayloadHolder payloadHolder) {
        super.onEvent(payloadHolder);
        if (payloadHolder.getCode() == 3) {
            if (payloadHolder.getPayload() instanceof String
                    && TextUtils.equals("DisconnectQQSucceed", (String) payloadHolder.getPayload())) {

                if (app.isTradeLogin && sourceFragment instanceof ExerciseFragment && !isHidden() && isResumed)
                    requestQqAccount();
            }
        }
    }
}
