/*
 * Shows paged history query results in two lists side by side, whose header and content strips
 * scroll sideways together. The left list holds the first column and the right list holds the
 * rest. initData reads query_type and the date range from the arguments, builds the columns from
 * the trade config section named by query_type, and requests the first page through
 * app.mTradegpNet. Each reply reaches handleUiMessage, which replaces or appends rows depending on
 * loadingMore. Pull gestures and date queries that StockHistoryQueryActivity delivers through
 * onQuery send further requests. Both adapters read the shared dataList and columnIds, so one row
 * position gives the same record in each list.
 */
package com.sellalia.options.fragment;

import android.os.Bundle;
import android.os.Message;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.pingan.paqq.R;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.bean.AccountInfo;
import com.sellalia.common.bean.QueryRow;
import com.sellalia.common.protocol.RecordSet;
import com.sellalia.common.view.MLinkageHScrollView;
import com.sellalia.common.view.ScrollListView;
import com.sellalia.common.view.internal.ILoadingLayout;
import com.sellalia.common.view.internal.PullToRefreshBase;
import com.sellalia.common.view.internal.PullToRefreshScrollView;
import com.sellalia.stock.activity.StockHistoryQueryActivity;
import com.sellalia.utils.StockUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 历史查询
 */
public class HistoryQueryFragment extends BaseFragment implements StockHistoryQueryActivity.QueryListener {

    protected ScrollListView leftList;//左LISTVIEW
    protected ScrollListView rightList;//右LISTVIEW
    protected MLinkageHScrollView leftTitleScroll;//标题横滚动
    protected MLinkageHScrollView contentLinkageScroll;//内容横滚动
    protected PullToRefreshScrollView pullRefresh;//下拉刷新
    protected HistoryQueryFragment.QueryAdapter leftAdapter;//填充左LISTVIEW
    protected HistoryQueryFragment.QueryAdapter rightAdapter;//填充右LISTVIEW

    //颜色
    private int textColor;
    /**
     * Both colors come from the skin manager in initViews and are applied to the header cells in
     * initColumns.
     */
    private int dividerColor;

    protected TextView titleView;//固定标题
    protected LinearLayout titleLayout;//滚动标题
    protected RelativeLayout bufferLayout;
    protected List<QueryRow> dataList = new ArrayList<>();
    protected List<Integer> columnIds = new ArrayList<>();
    /**
     * Maps a column key to its header title; filled together with columnIds in initColumns.
     */
    private SparseArray<String> columnTitles;
    private String startDate;
    private String endDate;
    /**
     * The request's function id and result id, read from func1 of the config section;
     * handleUiMessage accepts only replies whose arg1 equals queryResultId.
     */
    private int queryFuncId = 0;
    private int queryResultId = 0;
    /**
     * Names the config section and is sent with every request; taken from the query_type argument.
     */
    private String queryType = "";
    /**
     * startOffset counts the rows currently loaded. loadingMore decides whether the next
     * reply is appended or replaces the list.
     */
    private int pageSize = 20;
    private int startOffset = 0;
    private boolean loadingMore = false;

    /**
     * The bundle carries query_type, startdate and enddate, which initFragment reads.
     */
    public static HistoryQueryFragment newInstance(Bundle bundle) {
        HistoryQueryFragment instance = new HistoryQueryFragment();
        instance.setArguments(bundle);
        return instance;
    }

    @Override
    public int getLayoutId() {
        return R.layout.ql_item_mlistview_base_orderquery;
    }

    @Override
    public void initViews() {
        leftList = (ScrollListView) rootView.findViewById(R.id.lv_Left);
        rightList = (ScrollListView) rootView.findViewById(R.id.lv_right);
        leftTitleScroll = (MLinkageHScrollView) rootView.findViewById(R.id.lhsv_title);
        contentLinkageScroll = (MLinkageHScrollView) rootView.findViewById(R.id.lhsv_Content);
        pullRefresh = (PullToRefreshScrollView) rootView.findViewById(R.id.contentScrollView);
        titleView = (TextView) rootView.findViewById(R.id.tv_title);
        titleLayout = (LinearLayout) rootView.findViewById(R.id.ll_title);
        bufferLayout = (RelativeLayout) rootView.findViewById(R.id.rl_buffer);

        // Each strip is told to follow the other, so scrolling the header or the content moves
        // both.
        leftTitleScroll.setLinkageScrollView(contentLinkageScroll);
        contentLinkageScroll.setLinkageScrollView(leftTitleScroll);

        pullRefresh.setOnRefreshListener(refreshListener);

        dividerColor = cn.feng.skin.manager.d.b.b().a(R.color.ql_divider);
        textColor = cn.feng.skin.manager.d.b.b().a(R.color.ql_text_main);
    }

    /**
     * initFragment must set queryType before initColumns reads that section, and columnIds must
     * exist before the adapters draw. The first request uses the argument dates at offset 0 while
     * loadingMore is false, so its reply replaces the list.
     */
    @Override
    public void initData() {
        if (getActivity() instanceof StockHistoryQueryActivity)
            ((StockHistoryQueryActivity) getActivity()).setQueryListener(this);

        initFragment();
        initColumns(queryType);

        // The type 1 adapter draws only the first column and the type 0 adapter draws the
        // remaining ones.
        leftAdapter = new HistoryQueryFragment.QueryAdapter(1);
        rightAdapter = new HistoryQueryFragment.QueryAdapter(0);

        leftList.setAdapter(leftAdapter);
        rightList.setAdapter(rightAdapter);

        requestPage(0, pageSize);

        setupPullLabels();
    }

    /**
     * Reads the section named by option: cn is the column count, and func1 holds the function and
     * result ids at comma indexes 1 and 2. Each c1, c2 and so on gives the title at comma index 1
     * and the column key at index 1 of the ':'-split part at comma index 3.
     */
    private void initColumns(String option) {
        tradeConfig = app.getTradeCfg();
        columnTitles = new SparseArray<>();
        int colCount = tradeConfig.getInt(option, "cn", 0);//列数

        String func = tradeConfig.getValue(option, "func" + 1, "");
        queryFuncId = StockUtils.extractIntByIndex(func, 1, ',');
        queryResultId = StockUtils.extractIntByIndex(func, 2, ',');

        for (int i = 0; i < colCount; i++) {
            String filed = "c" + (i + 1);
            String title = tradeConfig.getValue(option, filed, "");
            String colTitle = StockUtils.extractFieldByIndex(title, 1, ',');
            int sortFiledKey = StockUtils.extractIntByIndex(StockUtils.extractFieldByIndex(title, 3, ','), 1, ':');

            // Keys keep config order, and the key at position 0 belongs to the left list.
            columnIds.add(sortFiledKey);
            columnTitles.put(sortFiledKey, colTitle);
        }

        // The first title goes in the fixed titleView above the left list. Each other title
        // becomes a header cell a fifth of screenWidth wide, e.g. 216 px on a 1080 px screen,
        // matching the cells the type 0 adapter builds.
        for (int i = 0; i < columnIds.size(); i++) {
            if (i == 0) {
                titleView.setText(columnTitles.get(columnIds.get(i)));
                titleView.setTextColor(textColor);
                titleView.setBackgroundColor(dividerColor);
                titleView.setTextSize(14);
            } else {
                TextView colText = new TextView(context);
                colText.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 5, ViewGroup.LayoutParams.MATCH_PARENT));
                colText.setGravity(Gravity.CENTER);
                colText.setText(columnTitles.get(columnIds.get(i)));
                colText.setTextColor(textColor);
                colText.setPadding(0, 15, 0, 15);
                colText.setTextSize(14);
                colText.setBackgroundColor(dividerColor);
                titleLayout.addView(colText);
            }
        }
    }

    /**
     * Routes the reply to this fragment's handler and sends the stored date range; pageNo gets the
     * row offset callers pass, such as startOffset from a pull-up. The credentials come from
     * app.gpAccountInfo.
     */
    protected void requestPage(int startIndex, int count) {
        app.mTradegpNet.setHandler(handler);

        AccountInfo tradeAccountInfo = new AccountInfo();
        tradeAccountInfo.fundAccount = app.gpAccountInfo.account.fundAccount;
        tradeAccountInfo.password = app.gpAccountInfo.account.password;
        tradeAccountInfo.pageNo = startIndex;
        tradeAccountInfo.pageSize = count;
        tradeAccountInfo.startDate = startDate;
        tradeAccountInfo.endDate = endDate;
        tradeAccountInfo.queryType = queryType;
        app.mTradegpNet.sendBeanRaw(queryFuncId, queryResultId, tradeAccountInfo);
    }

    /**
     * Stores the range so later pulls reuse it, and queries its first page, replacing the list.
     */
    protected void requestByDate(String startDate, String endDate) {
        this.startDate = startDate;
        this.endDate = endDate;
        startOffset = 0;
        loadingMore = false;
        app.mTradegpNet.setHandler(handler);
        AccountInfo tradeAccountInfo = new AccountInfo();
        tradeAccountInfo.fundAccount = app.gpAccountInfo.account.fundAccount;
        tradeAccountInfo.password = app.gpAccountInfo.account.password;
        tradeAccountInfo.pageNo = startOffset;
        tradeAccountInfo.pageSize = pageSize;
        tradeAccountInfo.startDate = startDate;
        tradeAccountInfo.endDate = endDate;
        tradeAccountInfo.queryType = queryType;
        app.mTradegpNet.sendBeanRaw(queryFuncId, queryResultId, tradeAccountInfo);
    }

    /**
     * Without arguments, queryType stays empty and both dates stay null.
     */
    protected void initFragment() {
        if (getArguments() != null) {
            queryType = getArguments().getString("query_type");
            startDate = getArguments().getString("startdate");
            endDate = getArguments().getString("enddate");
        }
    }

    /**
     * Pull-down clears loadingMore so the reply replaces the list, and pull-up sets it so the
     * reply is appended. With startOffset 40 and pageSize 20, pull-down sends startIndex 0 with
     * count 40, and pull-up sends startIndex 40 with count 20. Pull-down never asks for fewer
     * than pageSize rows.
     */
    PullToRefreshBase.OnRefreshListener refreshListener = new PullToRefreshBase.OnRefreshListener<ScrollView>() {
        @Override
        public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
            if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                loadingMore = false;
                requestPage(0, Math.max(startOffset, pageSize));
            } else if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
                loadingMore = true;
                requestPage(startOffset, pageSize);
            }
        }
    };

    /**
     * Turns on both pull directions and sets the labels shown while pulling down to refresh and
     * pulling up to load more, with no loading icon.
     */
    private void setupPullLabels() {
        pullRefresh.setMode(PullToRefreshBase.Mode.BOTH);
        ILoadingLayout startLabels = pullRefresh.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉刷新");
        startLabels.setRefreshingLabel("正在刷新...");
        startLabels.setReleaseLabel("松开刷新");
        startLabels.setLoadingDrawable(null);

        ILoadingLayout endLabels = pullRefresh.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉加载");
        endLabels.setRefreshingLabel("好嘞! 正在加载...");
        endLabels.setReleaseLabel("松开加载");
        endLabels.setLoadingDrawable(null);
    }

    /**
     * Only a RecordSet whose arg1 equals queryResultId is treated as data.
     */
    @Override
    public void handleUiMessage(Message msg) {

        switch (msg.what) {
            case 100:
                if (msg.arg1 == queryResultId && msg.obj instanceof RecordSet) {

                    if (loadingMore) {
                        appendDataList((RecordSet) msg.obj);
                    } else {
                        fillDataList((RecordSet) msg.obj);

                        // After a replace, a short page means nothing more to load: 12 rows with
                        // pageSize 20 leaves only pull-down, while 20 rows turns pull-up back on.
                        if (dataList != null && dataList.size() < pageSize) {
                            pullRefresh.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        } else {
                            pullRefresh.setMode(PullToRefreshBase.Mode.BOTH);
                        }
                    }

                    // Each handled reply hides the overlay shown by onQuery, redraws both lists
                    // and ends the pull animation.
                    bufferLayout.setVisibility(View.GONE);
                    leftAdapter.notifyDataSetChanged();
                    rightAdapter.notifyDataSetChanged();

                    pullRefresh.onRefreshComplete();
                }
                break;

            // These two codes end the loading state and redraw without changing dataList or
            // startOffset.
            case 102:
            case 106:
                bufferLayout.setVisibility(View.GONE);
                leftAdapter.notifyDataSetChanged();
                rightAdapter.notifyDataSetChanged();

                pullRefresh.onRefreshComplete();
                break;
        }
    }

    /**
     * Replaces all rows and sets startOffset to their count. This method and appendDataList turn
     * field 7 and field 20 into text: field 7 becomes an
     * exchange name, and field 20 becomes 买入 for 1 and 卖出 otherwise.
     */
    private void fillDataList(RecordSet rs) {
        if (getActivity() == null) return;

        // Clearing first means a reply with no rows empties the list and sets startOffset to 0.
        dataList.clear();

        int count = rs.getRowCount();
        startOffset = count;
        for (int i = 0; i < count; i++) {
            rs.seek(i);
            QueryRow row = new QueryRow();
            row.fieldValues.clear();

            for (int j = 0; j < columnIds.size(); j++) {
                putField(row, rs, columnIds.get(j));
            }

            dataList.add(row);
        }

    }

    /**
     * Field ids other than 7 and 20 are stored as their raw strings.
     */
    private void putField(QueryRow row, RecordSet rs, int filedId) {
        if (filedId == 7) {//交易所
            row.fieldValues.put(filedId, getExchangeName(rs.getInt(filedId)));
        } else if (filedId == 20) {//买卖方向
            row.fieldValues.put(filedId, rs.getInt(filedId) == 1 ? "买入" : "卖出");
        } else {
            row.fieldValues.put(filedId, rs.getString(filedId));
        }
    }

    /**
     * Maps an exchange code to its label; a code not listed, such as 12, returns an empty string.
     */
    private String getExchangeName(int code) {
        String exchangeName = "";
        switch (code) {
            case 0:
                exchangeName = "证券交易所未知";
                break;
            case 1:
                exchangeName = "上海";
                break;
            case 2:
                exchangeName = "深圳";
                break;
            case 3:
                exchangeName = "上海B";
                break;
            case 4:
                exchangeName = "深圳B";
                break;
            case 5:
                exchangeName = "特别转让市场A";
                break;
            case 6:
                exchangeName = "特别转让市场B";
                break;
            case 7:
                exchangeName = "开放式基金";
                break;
            case 8:
                exchangeName = "国内AB股市场";
                break;
            case 9:
                exchangeName = "港股市场";
                break;
            case 10:
                exchangeName = "证券交易所编号结束";
                break;
            case 11:
                exchangeName = "沪港通";
                break;
            case 31:
                exchangeName = "外股市场";
                break;
            case 32:
                exchangeName = "美股市场";
                break;
            case 33:
                exchangeName = "美股纽约市场";
                break;
            case 34:
                exchangeName = "美股纳斯达克市场";
                break;
            case 35:
                exchangeName = "美股美国证券交易所";
                break;
            case 36:
                exchangeName = "新加坡证券交易所";
                break;
            case 96:
                exchangeName = "股指期货交易所未知";
                break;
            case 97:
                exchangeName = "上海期货";
                break;
            case 98:
                exchangeName = "大连期货";
                break;
            case 99:
                exchangeName = "郑州期货";
                break;
            case 100:
                exchangeName = "中金所期货";
                break;
        }
        return exchangeName;
    }

    /**
     * With no rows, shows a toast and turns off pull-up. Otherwise startOffset advances by the
     * rows received, for example from 20 to 40 after a 20-row page. Appended rows convert fields 7
     * and 20 as fillDataList does.
     */
    private void appendDataList(RecordSet rs) {
        if (getActivity() == null) return;

        int count = rs.getRowCount();
        if (count == 0) {
            Toast.makeText(context, "没有更多数据", Toast.LENGTH_LONG).show();
            pullRefresh.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            startOffset = startOffset + count;
            for (int i = 0; i < count; i++) {
                rs.seek(i);
                QueryRow row = new QueryRow();
                row.fieldValues.clear();

                for (int j = 0; j < columnIds.size(); j++) {
                    putField(row, rs, columnIds.get(j));
                }

                dataList.add(row);
            }
        }
    }

    /**
     * Called by StockHistoryQueryActivity with a new range; the overlay stays up until
     * handleUiMessage handles the reply or a 102 or 106 message.
     */
    @Override
    public void onQuery(String startDate, String endDate) {
        bufferLayout.setVisibility(View.VISIBLE);
        requestByDate(startDate, endDate);
    }

    /**
     * 历史查询适配器
     */
    class QueryAdapter extends BaseAdapter {

        /**
         * 1 for the left list's single title cell and 0 for the right list's data cells; set once
         * by the constructor.
         */
        int type;

        public QueryAdapter(int type) {
            this.type = type;
        }

        @Override
        public int getCount() {
            // Both adapters take their size from the same dataList, which keeps left and right
            // rows aligned.
            return dataList == null ? 0 : dataList.size();
        }

        @Override
        public Object getItem(int position) {
            return dataList == null ? null : dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row gets as many TextViews as its type shows and caches them in a ViewHolder
            // tag; recycled rows reuse those cells, so their count follows columnIds at the time
            // the row was first built.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.ql_item_mlistview_query, parent, false);
                holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.ll_itme);
                switch (type) {
                    case 0:
                        // One cell for each column except the first, each a fifth of screenWidth
                        // wide to line up with the header cells.
                        for (int i = 0; i < columnIds.size() - 1; i++) {
                            TextView colText = new TextView(context);
                            colText.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 5, ViewGroup.LayoutParams.MATCH_PARENT));
                            colText.setGravity(Gravity.CENTER);
                            colText.setTextColor(cn.feng.skin.manager.d.b.b().a(R.color.ql_text_main));
                            holder.itemLayout.addView(colText);
                        }
                        break;
                    case 1:
                        TextView colText = new TextView(context);
                        colText.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        colText.setGravity(Gravity.CENTER);
                        colText.setTextColor(cn.feng.skin.manager.d.b.b().a(R.color.ql_text_main));
                        holder.itemLayout.addView(colText);
                        break;
                }
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            switch (type) {
                case 0:
                    // Column j goes into child j - 1 because the first column is shown in the left
                    // list.
                    for (int j = 1; j < columnIds.size(); j++) {
                        TextView colText = (TextView) holder.itemLayout.getChildAt(j - 1);
                        int filedId = columnIds.get(j);
                        String content = dataList.get(position).fieldValues.get(filedId);
                        colText.setText(content);
                    }
                    break;
                case 1:
                    // The left list shows only the value of the first column.
                    TextView titleText = (TextView) holder.itemLayout.getChildAt(0);
                    int filedId = columnIds.get(0);
                    String title = dataList.get(position).fieldValues.get(filedId);
                    titleText.setText(title);
                    break;
            }

            return convertView;
        }

        /**
         * Keeps the row container so that a recycled view does not need another findViewById.
         */
        class ViewHolder {
            LinearLayout itemLayout;
        }

    }

}
