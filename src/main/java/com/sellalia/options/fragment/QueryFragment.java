/*
 * Shows a paged trade query as a two-part table: a fixed left list with each row's first column,
 * and a horizontally scrolling right list with the other columns under a matching header. initData
 * reads the query type from the arguments and builds the columns and header from that type's trade
 * config section. It then picks the menu used to name rows and sends the first query through the
 * shared network object. Replies reach handleUiMessage, which replaces or extends the shared rows
 * list depending on loadingMore, notifies both adapters and ends the pull-to-refresh. Pulling, or
 * showAndRequest with a new date range, sends further queries with the same function codes.
 */
package com.sellalia.options.fragment;

import android.os.Bundle;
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
import com.sellalia.common.bean.BaseTradeBean;
import com.sellalia.common.bean.MenuItem;
import com.sellalia.common.bean.OrderCache;
import com.sellalia.common.bean.QueryRow;
import com.sellalia.common.protocol.RecordSet;
import com.sellalia.common.protocol.ResponsePacket;
import com.sellalia.common.view.MLinkageHScrollView;
import com.sellalia.common.view.ScrollListView;
import com.sellalia.common.view.internal.PullToRefreshBase;
import com.sellalia.common.view.internal.PullToRefreshScrollView;
import com.sellalia.options.activity.OptionsQueryManageActivity;
import com.sellalia.utils.LogUtils;
import com.sellalia.utils.StockUtils;

import java.util.ArrayList;
import java.util.List;

public class QueryFragment extends BaseFragment {

    /**
     * leftList draws each row's first column through leftAdapter, and rightList draws the
     * remaining columns through rightAdapter.
     */
    protected ScrollListView leftList;
    protected ScrollListView rightList;

    protected QueryFragment.ColumnAdapter leftAdapter;
    protected QueryFragment.ColumnAdapter rightAdapter;
    protected MLinkageHScrollView titleScroll;
    protected MLinkageHScrollView contentScroll;
    protected PullToRefreshScrollView refreshScrollView;
    protected LinearLayout titleLayout;
    protected TextView titleText;
    protected RelativeLayout bufferLayout;

    /**
     * Both adapters read this one list, so every change must be followed by notifying both, as
     * handleUiMessage does. fillRows replaces its contents and appendRows adds to its end.
     */
    protected List<QueryRow> rows = new ArrayList<>();
    /**
     * Column ids in config order c1..cN. Index 0 is the left column, and the rest map one to one
     * onto the header views and the right-hand cells. Entries are only ever added, so initColumns
     * must run once per instance or the columns repeat.
     */
    protected List<Integer> columnIds = new ArrayList<>();
    /**
     * Maps a column id to its header text, taken from field 1 of each cN entry.
     */
    private SparseArray<String> columnNames;

    /**
     * Function code and sub-code from the section's func entry. A reply's arg1 must equal funcSub
     * for handleUiMessage to take its rows.
     */
    private int funcCode = 0;
    private int funcSub = 0;
    private String queryType = "";

    private int pageSize = 0;
    /**
     * Grows by the size of each non-empty page that appendRows takes in, and is sent as the offset
     * of the next pull from the end. fillRows does not reset it.
     */
    private int pageOffset = 0;
    /**
     * Date range sent in the shareholderCode and accountName slots. It starts from the arguments
     * and is replaced by requestDateRange, after which later pulls reuse it.
     */
    private String startDate;
    private String endDate;

    /**
     * 首查时: false;  上拉加载时: true
     */
    private boolean loadingMore = false;

    /**
     * Background for every header cell. initColumns reads it, so initViews must have set it before
     * initData runs.
     */
    private int dividerColor;
    /**
     * The arguments should carry query_type and may carry startdate and enddate, which
     * initFragment reads.
     */
    public static QueryFragment newInstance(Bundle arguments) {
        QueryFragment fragment = new QueryFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Menu whose pendingOrders supply names for rows whose first column is blank. It is chosen in
     * initData.
     */
    private OrderCache tradeMenu = null;


    @Override
    public int getLayoutId() {
        return R.layout.ql_item_mlistview_base_orderquery;
    }

    @Override
    public void initViews() {
        leftList = (ScrollListView) rootView.findViewById(R.id.lv_Left);
        rightList = (ScrollListView) rootView.findViewById(R.id.lv_right);
        titleScroll = (MLinkageHScrollView) rootView.findViewById(R.id.lhsv_title);
        contentScroll = (MLinkageHScrollView) rootView.findViewById(R.id.lhsv_Content);
        refreshScrollView = (PullToRefreshScrollView) rootView.findViewById(R.id.contentScrollView);
        titleText = (TextView) rootView.findViewById(R.id.tv_title);
        titleLayout = (LinearLayout) rootView.findViewById(R.id.ll_title);
        bufferLayout = (RelativeLayout) rootView.findViewById(R.id.rl_buffer);

        // The title and content scrollers are registered with each other in both directions.
        titleScroll.setLinkageScrollView(contentScroll);
        contentScroll.setLinkageScrollView(titleScroll);


        refreshScrollView.setOnRefreshListener(refreshListener);
        dividerColor = cn.feng.skin.manager.d.b.b().a(R.color.ql_divider);
    }

    @Override
    public void initData() {
        // Order matters here. initFragment sets queryType, which initColumns needs to find its
        // config section, and columnIds must be filled before the adapters draw any row.
        initFragment();
        initColumns(queryType);
        leftAdapter = new QueryFragment.ColumnAdapter(1);
        rightAdapter = new QueryFragment.ColumnAdapter(0);
        leftList.setAdapter(leftAdapter);
        rightList.setAdapter(rightAdapter);

        // When the in-memory menu has no pending-order items, the copy stored as JSON under
        // txbj_menu is tried. If nothing is stored, Gson returns null and the in-memory menu is
        // kept anyway.
        if (app.mTMenu.pendingOrders.size() <= 0) {
            Gson gson = new Gson();
            tradeMenu = gson.fromJson(app.spUtils.getString("txbj_menu"), OrderCache.class);
            if (tradeMenu == null) {
                tradeMenu = app.mTMenu;
            }
        } else {
            tradeMenu = app.mTMenu;
        }

        // The first page starts at offset 0. loadingMore is still false, so the reply replaces
        // rows.
        requestData(0, pageSize);//设置第一次的查询参数

        setupRefreshLabels();
    }

    private void initColumns(String qType) {
        tradeConfig = app.getTradeCfg();
        columnNames = new SparseArray<>();
        String catalog = qType;
        // A non-empty func1 entry redirects to another section. Field 2 of its comma-separated
        // value is split on spaces, and the integer at index 1 names the section, e.g. 17 gives
        // f_17. Otherwise the query type itself is the section name.
        String firstCol = tradeConfig.getValue(catalog, "func1", "");
        if (!TextUtils.isEmpty(firstCol)) {
            String field1 = StockUtils.extractFieldByIndex(firstCol, 2, ',');
            int d1 = StockUtils.extractIntByIndex(field1, 1, ' ');
            catalog = "f_" + d1;
        }
        int columnNum = tradeConfig.getInt(catalog, "cn", 0); //列的个数(cn:column number)
        String func = tradeConfig.getValue(catalog, "func", "");
        String title = tradeConfig.getValue(catalog, "c_title", "");
        // funcCode and funcSub are the integers in fields 1 and 2 of the comma-separated func
        // entry.
        funcCode = StockUtils.extractIntByIndex(func, 1, ',');
        funcSub = StockUtils.extractIntByIndex(func, 2, ',');

        // The title is shown only when the host is OptionsQueryManageActivity; any other host
        // never displays it.
        if (getActivity() instanceof OptionsQueryManageActivity) {
            ((OptionsQueryManageActivity) getActivity()).titleView.setText(title);
        }
        // Each cN entry, N from 1 to cn, is comma-separated. Field 1 is the header text, and field
        // 3 holds the column id as the integer at index 1 of its colon-separated parts. With cn 0,
        // no columns or headers are built.
        for (int i = 0; i < columnNum; i++) {
            String key = "c" + (i + 1);
            String value = tradeConfig.getValue(catalog, key, "");
            String cname = StockUtils.extractFieldByIndex(value, 1, ',');
            int cid = StockUtils.extractIntByIndex(StockUtils.extractFieldByIndex(value, 3, ','), 1, ':');
            columnIds.add(cid);
            columnNames.put(cid, cname);
        }
        // The first column's name goes into the fixed titleText. Every other column gets a new
        // header view one fifth of the screen wide, matching the right-hand cells built in
        // ColumnAdapter.
        for (int i = 0; i < columnIds.size(); i++) {
            if (i == 0) {
                titleText.setText(columnNames.get(columnIds.get(i)));
                titleText.setTextColor(getResources().getColor(R.color.text_gray));
                titleText.setBackgroundColor(dividerColor);
                titleText.setTextSize(14);
            } else {
                TextView textView = new TextView(context);
                textView.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 5, LinearLayout.LayoutParams.MATCH_PARENT));
                textView.setGravity(Gravity.CENTER);
                textView.setText(columnNames.get(columnIds.get(i)));
                textView.setTextColor(getResources().getColor(R.color.text_gray));
                textView.setPadding(0, 15, 0, 15);
                textView.setTextSize(14);
                textView.setBackgroundColor(dividerColor);
                titleLayout.addView(textView);
            }
        }

    }

    /**
     * Shared by the first load and both pull directions. The request fields are reused: market
     * carries the offset, type the size, shareholderCode and accountName the start and end dates,
     * and token the query type.
     */
    protected void requestData(int offset, int size) {
        if (handler == null) {
            initHandler();
        }
        // The network object is shared, so the handler is set again before every send to route the
        // reply to this fragment.
        app.mTradeqqNet.setHandler(handler);
        BaseTradeBean baseTradeBean = new BaseTradeBean();
        baseTradeBean.fundAccount = app.qqAccountInfo.account.fundAccount;
        baseTradeBean.password = app.qqAccountInfo.account.password;
        baseTradeBean.market = offset;
        baseTradeBean.type = size;
        baseTradeBean.shareholderCode = startDate;
        baseTradeBean.accountName = endDate;
        LogUtils.debug("dataStart==" + startDate + ",dataStop==" + endDate);
        baseTradeBean.token = queryType;
        // Only this one query type goes through sendQueryCodeMain; every other type uses
        // sendQueryCodeAlt.
        if (TextUtils.equals(queryType, "opt_期权当日委托")) {//特殊
            app.mTradeqqNet.sendQueryCodeMain(funcCode, funcSub, baseTradeBean);
        } else {
            app.mTradeqqNet.sendQueryCodeAlt(funcCode, funcSub, baseTradeBean);
        }
    }

    /**
     * Stores the range first, so later pulls through requestData send the same dates. Offset and
     * size come from pageOffset and pageSize, and the send uses sendQueryCodeAlt whatever the
     * query type. loadingMore is left as the last pull set it, so that flag decides whether the
     * reply replaces or extends rows.
     */
    protected void requestDateRange(String startDate, String endDate) {
        this.startDate = startDate;
        this.endDate = endDate;

        if (handler == null) {
            initHandler();
        }
        app.mTradeqqNet.setHandler(handler);
        BaseTradeBean baseTradeBean = new BaseTradeBean();
        baseTradeBean.fundAccount = app.qqAccountInfo.account.fundAccount;
        baseTradeBean.password = app.qqAccountInfo.account.password;
        baseTradeBean.market = pageOffset;
        baseTradeBean.type = pageSize;
        baseTradeBean.shareholderCode = startDate;
        baseTradeBean.accountName = endDate;
        LogUtils.debug("dataStart==" + startDate + ",dataStop==" + endDate);
        baseTradeBean.token = queryType;
        app.mTradeqqNet.sendQueryCodeAlt(funcCode, funcSub, baseTradeBean);
    }


    protected void initFragment() {
        // Without arguments the defaults stay. A missing key makes Bundle.getString return null
        // for that field.
        if (getArguments() != null) {
            queryType = getArguments().getString("query_type");
            startDate = getArguments().getString("startdate");
            endDate = getArguments().getString("enddate");
        }
    }

    private void setupRefreshLabels() {
        // Only pulling from the start is set here. appendRows sets the same mode again when an
        // appended page comes back empty.
        refreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        com.sellalia.common.view.internal.ILoadingLayout headerLabel = refreshScrollView.getLoadingLayoutProxy(true, false);
        headerLabel.setPullLabel("下拉刷新");
        headerLabel.setRefreshingLabel("正在刷新...");
        headerLabel.setReleaseLabel("松开刷新");
        headerLabel.setLoadingDrawable(null);
        com.sellalia.common.view.internal.ILoadingLayout footerLabel = refreshScrollView.getLoadingLayoutProxy(false, true);
        footerLabel.setPullLabel("上拉加载");
        footerLabel.setRefreshingLabel("好嘞! 正在加载...");
        footerLabel.setReleaseLabel("松开加载");
        footerLabel.setLoadingDrawable(null);
    }

    PullToRefreshBase.OnRefreshListener refreshListener = new PullToRefreshBase.OnRefreshListener<ScrollView>() {
        @Override
        public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
            // Pulling from the start clears loadingMore so the reply replaces rows. The offset is
            // 0 and the size slot carries pageOffset, e.g. 30 after 30 appended rows.
            if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                //首查,查询条件变换,查询时,均要进入此处
                loadingMore = false;
                requestData(0, pageOffset);
            } else if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
                // Pulling from the end appends. With pageOffset 30, the request has offset 30 and
                // size 30 + pageSize.
                loadingMore = true;
                requestData(pageOffset, pageOffset + pageSize);//pageSize在此处为每页数据数量
            }
        }
    };

    @Override
    public void handleUiMessage(Message msg) {
        switch (msg.what) {
            case 100:
                // Only replies whose arg1 equals funcSub are taken, so answers for another
                // sub-function on the shared network object change nothing. Rows may arrive as a
                // RecordSet or a ResponsePacket, each with its own fill and append methods.
                if (msg.arg1 == funcSub && msg.obj instanceof RecordSet) {
                    if (loadingMore) {
                        appendRows((RecordSet) msg.obj);
                    } else {
                        fillRows((RecordSet) msg.obj);
                    }
                    // The buffer overlay from showAndRequest is hidden, both adapters are notified
                    // because they share rows, and the pull indicator is stopped.
                    bufferLayout.setVisibility(View.GONE);
                    leftAdapter.notifyDataSetChanged();
                    rightAdapter.notifyDataSetChanged();
                    refreshScrollView.onRefreshComplete();
                }
                if (msg.arg1 == funcSub && msg.obj instanceof ResponsePacket) {
                    if (loadingMore) {
                        appendRows((ResponsePacket) msg.obj);
                    } else {
                        fillRows((ResponsePacket) msg.obj);
                    }
                    bufferLayout.setVisibility(View.GONE);
                    leftAdapter.notifyDataSetChanged();
                    rightAdapter.notifyDataSetChanged();
                    refreshScrollView.onRefreshComplete();
                }
                break;
            // For codes 102 and 106 no rows change; the screen only leaves its loading state.
            case 102:
            case 106:
                bufferLayout.setVisibility(View.GONE);
                leftAdapter.notifyDataSetChanged();
                rightAdapter.notifyDataSetChanged();
                refreshScrollView.onRefreshComplete();
                break;
            default:
                break;
        }

    }

    /**
     * Replaces rows with the whole reply and leaves pageOffset as it is. When no activity is
     * attached, it returns first and the old rows stay.
     */
    private void fillRows(RecordSet rs) {
        if (getActivity() == null)
            return;
        rows.clear();
        int count = rs.getRowCount();
        String fieldValue = "";
        for (int i = 0; i < count; i++) {
            rs.seek(i);
            QueryRow row = new QueryRow();
            row.values.clear();
            for (int j = 0; j < columnIds.size(); j++) {
                int columnId = columnIds.get(j);
                if (columnId == 30) {/*非行权查询时,第30列后接第33列*/
                    if (!queryType.contains("行权")) {
                        // For example, field 30 "A" and field 33 "B" give "AB", stored under id 30
                        // only.
                        fieldValue = rs.getString(columnId) + rs.getString(33);
                    } else {
                        fieldValue = rs.getString(columnId);
                    }
                } else {
                    fieldValue = rs.getString(columnId);
                }
                row.values.put(columnId, fieldValue);
            }
            // statusCode is read from field 27 in a RecordSet but from field 183 in a
            // ResponsePacket. ColumnAdapter matches it against menu item codes when a row's first
            // column is blank.
            row.statusCode = rs.getString(27);
            rows.add(row);
        }
    }

    /**
     * Works like the RecordSet version, except that statusCode comes from field 183.
     */
    private void fillRows(ResponsePacket rp) {
        if (getActivity() == null)
            return;
        rows.clear();
        int count = rp.getRowCount();

        String fieldValue = "";
        for (int i = 0; i < count; i++) {
            rp.seek(i);
            QueryRow row = new QueryRow();
            row.values.clear();
            for (int j = 0; j < columnIds.size(); j++) {
                int columnId = columnIds.get(j);
                if (columnId == 30) {/*非行权查询时,第30列后接第33列*/
                    if (!queryType.contains("行权")) {
                        fieldValue = rp.getString(columnId) + rp.getString(33);
                    } else {
                        fieldValue = rp.getString(columnId);
                    }
                } else {
                    fieldValue = rp.getString(columnId);
                }
                row.values.put(columnId, fieldValue);
            }
            row.statusCode = rp.getString(183);
            rows.add(row);
        }
    }

    /**
     * Adds the reply's rows to the end. An empty reply instead shows a toast and sets
     * pull-from-start, leaving rows and pageOffset unchanged.
     */
    private void appendRows(RecordSet rs) {
        if (getActivity() == null) {
            return;
        }
        int count = rs.getRowCount();
        if (count == 0) {//没有更多数据
            Toast.makeText(context, "没有更多数据", Toast.LENGTH_LONG).show();
            refreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            return;
        }
        // pageOffset moves by the rows actually received, e.g. 20 plus a page of 10 gives 30.
        pageOffset = pageOffset + count;
        String fieldValue = "";
        for (int i = 0; i < count; i++) {
            rs.seek(i);
            QueryRow row = new QueryRow();
            row.values.clear();
            for (int j = 0; j < columnIds.size(); j++) {
                int columnId = columnIds.get(j);
                if (columnId == 30) {//非行权查询时,第30列后接第33列
                    if (!queryType.contains("行权")) {
                        fieldValue = rs.getString(columnId) + rs.getString(33);
                    } else {
                        fieldValue = rs.getString(columnId);
                    }
                } else {
                    fieldValue = rs.getString(columnId);
                }
                row.values.put(columnId, fieldValue);
            }
            row.statusCode = rs.getString(27);
            rows.add(row);
        }
    }

    /**
     * Works like the RecordSet append, with statusCode taken from field 183.
     */
    private void appendRows(ResponsePacket rp) {
        if (getActivity() == null) {
            return;
        }
        int count = rp.getRowCount();
        if (count == 0) {//没有更多数据
            Toast.makeText(context, "没有更多数据", Toast.LENGTH_LONG).show();
            refreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            return;
        }
        pageOffset = pageOffset + count;
        String fieldValue = "";
        for (int i = 0; i < count; i++) {
            rp.seek(i);
            QueryRow row = new QueryRow();
            row.values.clear();
            for (int j = 0; j < columnIds.size(); j++) {
                int columnId = columnIds.get(j);
                if (columnId == 30) {//非行权查询时,第30列后接第33列
                    if (!queryType.contains("行权")) {
                        fieldValue = rp.getString(columnId) + rp.getString(33);
                    } else {
                        fieldValue = rp.getString(columnId);
                    }
                } else {
                    fieldValue = rp.getString(columnId);
                }
                row.values.put(columnId, fieldValue);
            }
            row.statusCode = rp.getString(183);
            rows.add(row);
        }
    }

    /**
     * Adapter for one side of the table over the shared rows. columnIndex 1 builds the left list
     * from the first column, and 0 builds the right list from the rest. A position is an index
     * into rows and is also the item id.
     */
    class ColumnAdapter extends BaseAdapter {
        int columnIndex;

        public ColumnAdapter(int columnIndex) {
            this.columnIndex = columnIndex;
        }

        @Override
        public int getCount() {
            return rows == null ? 0 : rows.size();
        }

        @Override
        public Object getItem(int i) {
            return rows == null ? null : rows.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            RowHolder holder;
            // Cells are built only when a row view is inflated. A recycled view keeps its cells
            // through the holder, so its cell count is fixed by columnIds at inflation time.
            if (convertView == null) {
                holder = new RowHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.ql_item_mlistview_query, viewGroup, false);
                holder.rowLayout = (LinearLayout) convertView.findViewById(R.id.ll_itme);

                switch (columnIndex) {
                    case 0:
                        // One cell per column after the first, each a fifth of the screen wide
                        // like its header. With ids [a, b, c], two cells show b and c.
                        for (int j = 0; j < columnIds.size() - 1; j++) {
                            TextView itemText = new TextView(context);
                            itemText.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 5, ViewGroup.LayoutParams.MATCH_PARENT));
                            itemText.setGravity(Gravity.CENTER);
                            itemText.setTextColor(cn.feng.skin.manager.d.b.b().a(R.color.ql_text_main));
                            holder.rowLayout.addView(itemText);
                        }
                        break;
                    case 1:
                        TextView itemText = new TextView(context);
                        itemText.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT));
                        itemText.setGravity(Gravity.CENTER);
                        itemText.setTextColor(cn.feng.skin.manager.d.b.b().a(R.color.ql_text_main));
                        holder.rowLayout.addView(itemText);
                        break;
                }
                convertView.setTag(holder);
            } else {
                holder = (RowHolder) convertView.getTag();
            }
            int id = 0;
            switch (columnIndex) {
                case 0:
                    // Cell j-1 shows column j, in the same order as the header views in
                    // titleLayout.
                    for (int j = 1; j < columnIds.size(); j++) {
                        TextView itemText = (TextView) holder.rowLayout.getChildAt(j - 1);
                        id = columnIds.get(j);
                        itemText.setText(rows.get(i).values.get(id));
                    }
                    break;
                case 1:
                    TextView titleText = (TextView) holder.rowLayout.getChildAt(0);
                    id = columnIds.get(0);
                    String matchStr = rows.get(i).values.get(id);
                    // If no pendingOrders item matches the row's statusCode, the blank text set
                    // below remains.
                    if (TextUtils.isEmpty(matchStr.trim())) {
                        // 首列为空时按代码从菜单中取名称
                        titleText.setText(matchStr);
                        for (MenuItem m : tradeMenu.pendingOrders) {
                            // The first menu item whose code equals statusCode supplies the name.
                            if (m.code.equals(rows.get(i).statusCode)) {
                                titleText.setText(m.name);
                                break;
                            }
                        }
                    } else {
                        titleText.setText(rows.get(i).values.get(id));
                    }
                    break;
            }
            return convertView;
        }

        class RowHolder {
            LinearLayout rowLayout;
        }
    }

    /**
     * Shows the loading overlay, then requests the new range. handleUiMessage hides the overlay on
     * a matching code-100 reply or on code 102 or 106.
     */
    public void showAndRequest(String startDate, String endDate) {
        bufferLayout.setVisibility(View.VISIBLE);
        requestDateRange(startDate, endDate);
    }
}
