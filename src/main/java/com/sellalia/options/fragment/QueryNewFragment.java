/*
 * Shows a paged trade query result as a two-part table: a fixed left column and a right block of
 * columns that scrolls horizontally, with its header scroll and content scroll linked. initData
 * reads the query type and date range from the fragment arguments, builds column keys and header
 * cells from trade config, attaches two OrderAdapter instances over the shared dataRows list and
 * sends the first request. Replies arrive in handleUiMessage, which replaces or appends rows
 * depending on isPullUp and then refreshes both adapters and ends the pull-to-refresh. Pulling
 * from the start reloads the rows already loaded; pulling from the end asks for the next page
 * after pageOffset.
 */
package com.sellalia.options.fragment;

import android.os.Message;
import android.text.TextUtils;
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

import com.google.gson.Gson;
import com.pingan.paqq.R;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.bean.MenuItem;
import com.sellalia.common.bean.OrderCache;
import com.sellalia.common.bean.QueryRow;
import com.sellalia.common.bean.BaseTradeBean;
import com.sellalia.common.protocol.ResponsePacket;
import com.sellalia.common.view.MLinkageHScrollView;
import com.sellalia.common.view.ScrollListView;
import com.sellalia.common.view.internal.ILoadingLayout;
import com.sellalia.common.view.internal.PullToRefreshBase;
import com.sellalia.common.view.internal.PullToRefreshBase.Mode;
import com.sellalia.common.view.internal.PullToRefreshScrollView;
import com.sellalia.options.activity.OptionsQueryManageActivity;
import com.sellalia.utils.LogUtils;
import com.sellalia.utils.StockUtils;

import java.util.ArrayList;
import java.util.List;

public class QueryNewFragment extends BaseFragment {

    protected PullToRefreshScrollView refreshLayout;
    protected ScrollListView leftListView, rightListView;
    protected MLinkageHScrollView leftTitleScroll, contentScroll;
    protected QueryNewFragment.OrderAdapter leftAdapter, rightAdapter;
    /**
     * Rows shared by both adapters, so a left cell and a right cell at the same position always
     * come from the same row; each row maps a response field id to its text and also carries a
     * status code.
     */
    protected List<QueryRow> dataRows = new ArrayList<>();
    /**
     * Response field ids in config column order: index 0 feeds the left column and titleText, and
     * the rest feed the right columns and the added header cells. loadTitles appends to this list
     * without clearing it.
     */
    protected List<Integer> columnKeys = new ArrayList<>();
    protected TextView titleText;
    protected LinearLayout titleLayout;
    protected RelativeLayout bufferLayout;
    private String startDate;
    private String endDate;
    /**
     * Maps a field id to its header text. If two columns share an id, the later title wins here
     * while columnKeys keeps both entries.
     */
    private SparseArray<String> columnTitles;
    /**
     * queryFuncId and queryFuncSub are parsed from the section's "func" entry. queryFuncSub is
     * also matched against msg.arg1 so that only replies to this query are taken.
     */
    private int queryFuncId = 0;
    private int queryFuncSub = 0;
    private String queryType = "";
    private int pageSize = 0;
    /**
     * Count of rows added by page loads. It is the start of the next page and the end of a reload
     * range.
     */
    private int pageOffset = 0;
    private int dividerColor;
    /**
     * Set by the refresh listener before the request goes out and read when the reply arrives.
     * Because it is a single flag, a reply is treated according to the most recent pull direction.
     */
    private boolean isPullUp = false;
    /**
     * Supplies the pending-order menu items that give a name to rows whose first column is blank.
     */
    private OrderCache menuConfig = null;

    /**
     * A pull from the start re-requests rows 0..pageOffset so rows already paged in stay loaded; a
     * pull from the end asks for the next page. Example: with pageOffset 20 and pageSize 10, a
     * reload sends (0, 20) and the next page sends (20, 30).
     */
    PullToRefreshBase.OnRefreshListener<ScrollView> refreshListener = new PullToRefreshBase.OnRefreshListener<ScrollView>() {
        @Override
        public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
            if (refreshView.getCurrentMode() == Mode.PULL_FROM_START) {
                isPullUp = false;
                requestData(0, pageOffset);
            } else if (refreshView.getCurrentMode() == Mode.PULL_FROM_END) {
                isPullUp = true;
                requestData(pageOffset, pageOffset + pageSize);
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.ql_item_mlistview_base_orderquery;
    }

    @Override
    public void initViews() {
        leftListView = (ScrollListView) rootView.findViewById(R.id.lv_Left);
        rightListView = (ScrollListView) rootView.findViewById(R.id.lv_right);
        leftTitleScroll = (MLinkageHScrollView) rootView.findViewById(R.id.lhsv_title);
        contentScroll = (MLinkageHScrollView) rootView.findViewById(R.id.lhsv_Content);
        refreshLayout = (PullToRefreshScrollView) rootView.findViewById(R.id.contentScrollView);
        titleText = (TextView) rootView.findViewById(R.id.tv_title);
        titleLayout = (LinearLayout) rootView.findViewById(R.id.ll_title);
        bufferLayout = (RelativeLayout) rootView.findViewById(R.id.rl_buffer);

        // Linking in both directions makes a horizontal scroll of either the header or the content
        // move the other.
        leftTitleScroll.setLinkageScrollView(contentScroll);
        contentScroll.setLinkageScrollView(leftTitleScroll);
        refreshLayout.setOnRefreshListener(refreshListener);
        // Read once here and used as the background of every header cell.
        dividerColor = cn.feng.skin.manager.d.b.b().a(R.color.ql_divider);
    }

    @Override
    public void initData() {
        // initFragment must run before loadTitles, because the queryType it reads from the
        // arguments is the config section key.
        initFragment();
        loadTitles(queryType);
        // Argument 1 builds the left single-column adapter and 0 builds the right multi-column
        // adapter.
        leftAdapter = new QueryNewFragment.OrderAdapter(1);
        rightAdapter = new QueryNewFragment.OrderAdapter(0);
        leftListView.setAdapter(leftAdapter);
        rightListView.setAdapter(rightAdapter);
        // If the in-memory menu has no pending orders, the JSON saved under "txbj_menu" is tried
        // instead. A missing entry, which Gson turns into null, falls back to the in-memory menu
        // anyway.
        if (app.mTMenu.pendingOrders.size() <= 0) {
            menuConfig = new Gson().fromJson(app.spUtils.getString("txbj_menu"), OrderCache.class);
            if (menuConfig == null) {
                menuConfig = app.mTMenu;
            }
        } else {
            menuConfig = app.mTMenu;
        }
        // The first load uses pageSize as the upper bound. setRefreshLabels then restricts pulling
        // to the start.
        requestData(0, pageSize);
        setRefreshLabels();
    }

    /**
     * Reads the column layout for a config section. If the section has a "func1" entry, the key is
     * redirected to "f_" plus the integer at index 1 (space-separated) of that entry's comma field
     * at index 2, and the remaining lookups use that redirected section.
     */
    private void loadTitles(String key) {
        tradeConfig = app.getTradeCfg();
        columnTitles = new SparseArray<String>();
        final String query = tradeConfig.getValue(key, "func1", "");
        if (!TextUtils.isEmpty(query)) {
            key = "f_" + StockUtils.extractIntByIndex(StockUtils.extractFieldByIndex(query, 2, ','),
                    1, ' ');
        }
        // A "cn" of 0 or a missing value yields no columns, and the header loop then adds nothing.
        int columnCount = tradeConfig.getInt(key, "cn", 0);
        String queryCode = tradeConfig.getValue(key, "func", "");
        String title = tradeConfig.getValue(key, "c_title", "");
        // The "func" entry is comma-separated: the integer at index 1 is the function id and the
        // integer at index 2 is the sub id sent with every request.
        queryFuncId = StockUtils.extractIntByIndex(queryCode, 1, ',');
        queryFuncSub = StockUtils.extractIntByIndex(queryCode, 2, ',');

        // The page title is set only when the fragment is hosted by OptionsQueryManageActivity.
        if (getActivity() instanceof OptionsQueryManageActivity) {
            ((OptionsQueryManageActivity) getActivity()).titleView.setText(title);
        }

        // Each cN entry is comma-separated. Field index 1 is the header text, and field index 3
        // holds a colon-separated part whose integer at index 1 is the response field id.
        for (int i = 0; i < columnCount; i++) {
            String column = "c" + (i + 1);
            String str = tradeConfig.getValue(key, column, "");
            String titleKey = StockUtils.extractFieldByIndex(str, 1, ',');
            String filedKey = StockUtils
                    .extractFieldByIndex(str, 3, ',');
            final int id = StockUtils.extractIntByIndex(filedKey, 1, ':');
            columnKeys.add(id);
            columnTitles.put(id, titleKey);
        }
        // Column 0 reuses the existing titleText. Every other column gets a new cell one fifth of
        // the screen wide, which matches the width of the right row cells built in getView so the
        // headers line up with the data.
        for (int i = 0; i < columnKeys.size(); i++) {
            if (i == 0) {
                titleText.setText(columnTitles.get(columnKeys.get(i)));
                titleText.setTextColor(getResources().getColor(R.color.text_gray));
                titleText.setBackgroundColor(dividerColor);
                titleText.setTextSize(14);
            } else {
                TextView mTextView = new TextView(context);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        screenWidth / 5, LinearLayout.LayoutParams.MATCH_PARENT);
                mTextView.setLayoutParams(lp);
                mTextView.setGravity(Gravity.CENTER);
                mTextView.setText(columnTitles.get(columnKeys.get(i)));
                mTextView.setTextColor(getResources().getColor(R.color.text_gray));
                mTextView.setPadding(0, 15, 0, 15);
                mTextView.setTextSize(14);
                mTextView.setBackgroundColor(dividerColor);
                titleLayout.addView(mTextView);
            }
        }
    }

    /**
     * The handler is set before sending so the asynchronous reply reaches this fragment's
     * handleUiMessage. The range bounds travel in the market and type fields, the dates in
     * shareholderCode and accountName, and the query type in token.
     */
    protected void requestData(int dataStart, int dataStop) {
        app.mTradeqqNet.setHandler(handler);
        BaseTradeBean reqPack = new BaseTradeBean();
        reqPack.fundAccount = app.qqAccountInfo.account.fundAccount;
        reqPack.password = app.qqAccountInfo.account.password;
        reqPack.market = dataStart;
        reqPack.type = dataStop;
        reqPack.shareholderCode = startDate;
        reqPack.accountName = endDate;
        LogUtils.debug("dataStart==" + startDate + ",dataStop==" + endDate);
        reqPack.token = queryType;
        app.mTradeqqNet.sendQueryCodeMain(queryFuncId, queryFuncSub, reqPack);
    }

    /**
     * With no arguments, queryType stays "" and both dates stay null.
     */
    protected void initFragment() {
        if (getArguments() != null) {
            queryType = getArguments().getString("query_type");
            startDate = getArguments().getString("startdate");
            endDate = getArguments().getString("enddate");
        }
    }

    /**
     * Only pulling from the start is enabled. The first proxy call selects the header and the
     * second selects the footer; the footer labels take effect only once a mode allowing pulls
     * from the end is set.
     */
    private void setRefreshLabels() {
        refreshLayout.setMode(Mode.PULL_FROM_START);

        ILoadingLayout headerLayout = refreshLayout.getLoadingLayoutProxy(true,
                false);
        headerLayout.setPullLabel("下拉刷新");
        headerLayout.setRefreshingLabel("正在刷新...");
        headerLayout.setReleaseLabel("松开刷新");
        headerLayout.setLoadingDrawable(null);
        ILoadingLayout footerLayout = refreshLayout.getLoadingLayoutProxy(false,
                true);
        footerLayout.setPullLabel("上拉加载");
        footerLayout.setRefreshingLabel("好嘞! 正在加载...");
        footerLayout.setReleaseLabel("松开加载");
        footerLayout.setLoadingDrawable(null);
    }

    @Override
    public void handleUiMessage(Message msg) {
        // A code of 100 is handled only when arg1 matches queryFuncSub and obj is a
        // ResponsePacket; otherwise rows are untouched and the refresh indicator is not ended.
        // Codes 102 and 106 only hide the buffer view, redraw and end the refresh, leaving the
        // rows as they were.
        switch (msg.what) {
            case 100:
                if (msg.arg1 == this.queryFuncSub) {
                    if (msg.obj instanceof ResponsePacket) {
                        if (isPullUp) {
                            appendRows((ResponsePacket) msg.obj);
                        } else {
                            fillRows((ResponsePacket) msg.obj);
                        }
                        bufferLayout.setVisibility(View.GONE);
                        leftAdapter.notifyDataSetChanged();
                        rightAdapter.notifyDataSetChanged();
                        refreshLayout.onRefreshComplete();
                    }
                }
                break;
            case 102: {
                bufferLayout.setVisibility(View.GONE);
                leftAdapter.notifyDataSetChanged();
                rightAdapter.notifyDataSetChanged();
                refreshLayout.onRefreshComplete();
            }
            break;
            case 106: {
                bufferLayout.setVisibility(View.GONE);
                leftAdapter.notifyDataSetChanged();
                rightAdapter.notifyDataSetChanged();
                refreshLayout.onRefreshComplete();
            }
            break;
        }
    }

    /**
     * Replaces all rows with the reply. When the fragment is detached it returns before clearing,
     * so the old rows stay in place even though the caller still notifies both adapters.
     */
    private void fillRows(ResponsePacket responsePacket) {
        if (getActivity() == null) {
            return;
        }
        dataRows.clear();
        int rows = responsePacket.getRowCount();
        for (int i = 0; i < rows; i++) {
            // seek moves the packet cursor to row i, and the getString calls that follow read from
            // that row.
            responsePacket.seek(i);
            QueryRow row = new QueryRow();
            row.values.clear();
            for (int j = 0; j < columnKeys.size(); j++) {
                int key = columnKeys.get(j);
                // Field 30 is shown joined with field 33 unless queryType contains "行权". For
                // example, values "A" and "B" are stored as "AB" under key 30.
                if (key == 30 && !queryType.contains("行权")) {
                    row.values.put(key, responsePacket.getString(key)
                            + responsePacket.getString(33));
                } else {
                    row.values.put(key, responsePacket.getString(key));
                }
            }
            // Field 27 is kept apart from the displayed columns for the left adapter's menu
            // lookup.
            row.statusCode = responsePacket.getString(27);
            dataRows.add(row);
        }
    }

    /**
     * Adds one page of rows. An empty reply shows a toast, keeps pulling limited to the start and
     * leaves pageOffset unchanged.
     */
    private void appendRows(ResponsePacket responsePacket) {
        if (getActivity() == null) {
            return;
        }
        int rows = responsePacket.getRowCount();
        if (rows == 0) {
            // 无更多数据
            Toast.makeText(context, "没有更多数据", Toast.LENGTH_LONG).show();
            refreshLayout.setMode(Mode.PULL_FROM_START);
        } else {
            // pageOffset advances before the rows are added. For example, 20 loaded plus a 10-row
            // reply makes the next page start at 30.
            pageOffset += rows;
            for (int i = 0; i < rows; i++) {
                responsePacket.seek(i);
                QueryRow row = new QueryRow();
                row.values.clear();
                for (int j = 0; j < columnKeys.size(); j++) {
                    int key = columnKeys.get(j);
                    if (key == 30 && !queryType.contains("行权")) {
                        row.values.put(key, responsePacket.getString(key)
                                + responsePacket.getString(33));
                    } else {
                        row.values.put(key, responsePacket.getString(key));
                    }
                }
                row.statusCode = responsePacket.getString(27);
                dataRows.add(row);
            }
        }
    }

    /**
     * columnType 0 draws columns 1..n-1 for the right list, and 1 draws column 0 for the left
     * list. Both read dataRows, so a position refers to the same row in each.
     */
    class OrderAdapter extends BaseAdapter {
        int columnType;

        public OrderAdapter(int colType) {
            columnType = colType;
        }

        @Override
        public int getCount() {
            return dataRows == null ? 0 : dataRows.size();
        }

        @Override
        public Object getItem(int arg0) {
            return dataRows == null ? null : dataRows.get(arg0);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View v, ViewGroup vg) {
            // Cells are created only when a fresh row view is inflated; a recycled view reuses its
            // cells. The number of cells therefore depends on columnKeys at inflation time.
            RowHolder holder = null;
            if (v == null) {
                holder = new RowHolder();
                v = LayoutInflater.from(context).inflate(
                        R.layout.ql_item_mlistview_query, vg, false);
                holder.rowLayout = (LinearLayout) v.findViewById(R.id.ll_itme);
                switch (columnType) {
                    case 0:
                        // One cell fewer than the number of columns, because column 0 lives in the
                        // left list. Cell i-1 later shows key i.
                        for (int i = 0; i < columnKeys.size() - 1; i++) {
                            TextView mTextView = new TextView(context);
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                    screenWidth / 5,
                                    LinearLayout.LayoutParams.MATCH_PARENT);
                            mTextView.setLayoutParams(params);
                            mTextView.setGravity(Gravity.CENTER);
                            mTextView.setTextColor(cn.feng.skin.manager.d.b.b().a(R.color.ql_text_main));
                            holder.rowLayout.addView(mTextView);
                        }
                        break;
                    case 1:
                        TextView mTextView1 = new TextView(context);
                        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.MATCH_PARENT);
                        mTextView1.setLayoutParams(params1);
                        mTextView1.setGravity(Gravity.CENTER);
                        mTextView1.setTextColor(cn.feng.skin.manager.d.b.b().a(R.color.ql_text_main));
                        holder.rowLayout.addView(mTextView1);
                        break;
                    default:
                        break;
                }
                v.setTag(holder);
            } else {
                holder = (RowHolder) v.getTag();
            }
            switch (columnType) {
                case 0:
                    for (int i = 1; i < columnKeys.size(); i++) {
                        TextView textView = (TextView) holder.rowLayout.getChildAt(i - 1);
                        int key = columnKeys.get(i);
                        textView.setText(dataRows.get(position).values.get(key));
                    }
                    break;
                case 1:
                    TextView textView = (TextView) holder.rowLayout.getChildAt(0);
                    int key = columnKeys.get(0);
                    // The trimmed value decides the branch, but the untrimmed value is the one
                    // displayed. If no menu item code matches the status code, the blank text
                    // stays.
                    if (!TextUtils.isEmpty(
                            dataRows.get(position).values.get(key).trim())) {
                        textView.setText(dataRows.get(position).values.get(key));
                    } else {
                        // empty first column: show the menu name matching the row's status code
                        textView.setText(dataRows.get(position).values.get(key));
                        for (MenuItem item : menuConfig.pendingOrders) {
                            if (item.code.equals(dataRows.get(position).statusCode)) {
                                textView.setText(item.name);
                                break;
                            }
                        }
                    }
                    break;
            }
            return v;
        }

        class RowHolder {
            LinearLayout rowLayout;
        }

    }

}
