/*
 * Shows a list of contracts filtered by one underlying item and four filter codes, under a header
 * of user-chosen columns that can be tapped to re-sort. At setup the header cells are built from
 * the stored field list. Then either the saved filter in preferences is sent at once through
 * loadStocksWithMenu, or loadStocks waits on a background task for the cached menu before sending
 * the default codes. Every request goes through QuoteRequests.sendMarketQuery28 on app.mHqNet
 * after pointing it at this activity's handler. Replies come back to handleUiMessage, which
 * refills the adapter. initData holds the current request: it is rebuilt by each load and reused
 * by refresh and sorting.
 */
package com.sellalia.hq.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pingan.paqq.R;
import com.sellalia.common.adapter.FieldTitleAdapter;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.MenuItem;
import com.sellalia.common.bean.HybjRequest;
import com.sellalia.common.bean.OrderCache;
import com.sellalia.common.bean.StockListResponse;
import com.sellalia.common.protocol.QuoteRequests;
import com.sellalia.common.view.HScrollViewContract;
import com.sellalia.utils.ClickFilter;
import com.sellalia.utils.CompoundDrawableUtils;
import com.sellalia.utils.FilterLabelUtils;
import com.sellalia.utils.LogUtils;
import com.sellalia.utils.StockFieldUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class HybjActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG6 = HybjActivity.class.getSimpleName();

    /**
     * Horizontal scrollers kept in step by syncScroll; the header scroller is added first in
     * initListeners and row scrollers are appended through addScrollView.
     */
    protected List<HScrollViewContract> scrollViews = new ArrayList<HScrollViewContract>();
    public HorizontalScrollView scrollView;
    private HScrollViewContract headerScroll;

    private TextView backView, titleView;
    private ImageView sortIcon, refreshIcon;
    private TextView nameView, filterSummary;
    private ListView listView;
    private LinearLayout groupLayout;
    private View lastSortHeader;

    private MenuItem menuItem;
    private TextView lastSortView;
    /**
     * Field id of the header last used for sorting, -1 until the first sort click;
     * SortClickListener uses it to clear the old header's arrow and highlight.
     */
    private int lastSortIndex = -1;
    /**
     * Filter codes last applied. -1 is the default for type, date and xsd and 0 for hyd, which are
     * the values the filter screen sends for its default buttons.
     */
    private int savedType = -1;
    private int savedDate = -1;
    private int savedXsd = -1;
    private int savedHyd = -1;
    private FieldTitleAdapter adapter;
    /**
     * Current quote request. Refresh resends it unchanged, and a header click resends it with a
     * new sortType.
     */
    private HybjRequest initData;
    /**
     * Column field ids in display order, read from preferences; the same list builds the header,
     * drives the adapter and is passed with every request.
     */
    private List<Integer> selectedColumns;

    @Override
    protected void initData(Bundle savedInstanceState) {
        this.setContentView(R.layout.ql_activity_hybj);
    }

    @Override
    protected void initViews() {
        backView = (TextView) findViewById(R.id.tv_back);
        listView = (ListView) findViewById(R.id.lv_hybj);
        titleView = (TextView) findViewById(R.id.tv_title);
        filterSummary = (TextView) findViewById(R.id.tv_showSx);
        headerScroll = (HScrollViewContract) findViewById(R.id.hsvc);
        groupLayout = (LinearLayout) findViewById(R.id.ll_group);
        nameView = (TextView) findViewById(R.id.tv_name);
        sortIcon = (ImageView) findViewById(R.id.iv_sx);
        refreshIcon = (ImageView) findViewById(R.id.iv_refresh);
    }

    @Override
    protected void initListeners() {
        scrollViews.add(headerScroll);
        titleView.setText("合约筛选");
        nameView.setTextColor(getResources().getColor(R.color.ql_zx_list_text));
        nameView.setBackgroundColor(getResources().getColor(R.color.ql_zx_list_title_bg));

        // Each stored field id becomes one header cell, in stored order. The list is read only
        // here, so a reorder made in HybjFiledManageActivity shows up the next time this activity
        // is set up.
        selectedColumns = app.spUtils.getFieldList();
        Iterator<Integer> iterator = selectedColumns.iterator();
        while (iterator.hasNext()) {
            int next = iterator.next();
            LinearLayout layout = new LinearLayout(appContext);
            // Each cell is a fifth of the screen width, e.g. 216 px on a 1080 px screen, so five
            // columns fit and any more are reached by scrolling the header.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth / 5, LinearLayout.LayoutParams.MATCH_PARENT);
            layout.setLayoutParams(params);
            layout.setGravity(Gravity.CENTER);
            layout.setBackgroundColor(getResources().getColor(R.color.ql_zx_list_title_bg));
            TextView view = new TextView(appContext);
            view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
            view.setGravity(Gravity.CENTER);
            view.setText(StockFieldUtils.getFieldName(next));
            view.setTextColor(getResources().getColor(R.color.ql_zx_list_text));
            // The listener keeps the field id rather than the cell position, so sorting keys on
            // the field itself.
            layout.setOnClickListener(new SortClickListener(next, view));
            layout.addView(view);
            groupLayout.addView(layout);
        }

        adapter = new FieldTitleAdapter(this, screenWidth, selectedColumns);
        listView.setAdapter(adapter);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        // With the save toggle on in HybjFilterActivity, the stored item and offset codes are used
        // directly, with no wait for the menu cache; otherwise the first cached menu entry is
        // loaded with default codes.
        if (app.spUtils.getBoolean("is_save_hysx")) {
            String menuJson = app.spUtils.getString("hybj_title");
            menuItem = new Gson().fromJson(menuJson, MenuItem.class);
            savedType = app.spUtils.getInt("hybj_type", -1);
            savedDate = app.spUtils.getInt("hybj_date", -1);
            savedXsd = app.spUtils.getInt("hybj_xsd", -1);
            savedHyd = app.spUtils.getInt("hybj_hyd", 0);
            loadStocksWithMenu(menuItem, savedType, savedDate, savedXsd, savedHyd);
        } else {
            loadStocks(0, -1, -1, -1, 0);
        }
    }

    /**
     * Builds a request from the given codes, then waits in the background until the menu cache has
     * an entry at position. Only then does it fill market and code from that entry, show the
     * summary and send. Codes are narrowed to byte, so -1 stays -1.
     */
    private void loadStocks(final int position, final int iType, final int date, final int xsd, final int iHyd) {
        LogUtils.info(TAG6, "direction:" + iType + " date:" + date + " xsd:" + xsd + " hyd:" + iHyd);
        app.mStockInfos.clear();
        initData = new HybjRequest();
        initData.direction = (byte) iType;
        initData.date = (byte) date;
        initData.xsd = (byte) xsd;
        initData.hyd = (byte) iHyd;
        // Default sort key, the same one loadStocksWithMenu uses; header clicks replace it.
        initData.sortType = (byte) StockFieldUtils.getSortType(188, true);
        initData.queryType = 1;
        initData.startIndex = 0;
        initData.count = -1;

        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    // Short-circuit evaluation keeps get(position) from running on an empty list.
                    // Each pass re-reads the txbj_menu JSON and stops once it parses to a cache
                    // with at least one entry, installing that cache as app.mTMenu. There is no
                    // delay or pass limit.
                    while (app.mTMenu.pendingOrders.size() <= 0
                            || TextUtils.isEmpty(app.mTMenu.pendingOrders.get(position).name)) {
                        String menuJson = app.spUtils.getString("txbj_menu");
                        OrderCache cache = new Gson().fromJson(menuJson, OrderCache.class);
                        if (cache != null && cache.pendingOrders.size() > 0) {
                            app.mTMenu = cache;
                            break;
                        }
                    }
                } catch (Exception e) {
                    // Any exception, such as a position past the end of the list or a JSON parse
                    // error, yields false, and onPostExecute then sends nothing.
                    return false;
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (result) {
                    // This runs on the UI thread, so initData and the summary view are updated
                    // here rather than in doInBackground.
                    menuItem = app.mTMenu.pendingOrders.get(position);
                    initData.market = menuItem.market;
                    initData.code = menuItem.code;

                    String name = menuItem.name;
                    String type = FilterLabelUtils.getTypeLabel(iType);
                    String showDate = FilterLabelUtils.getMonthLabel(date);
                    String showXsd = FilterLabelUtils.getValueLabel(xsd);
                    String showHyd = FilterLabelUtils.getActivityLabel(iHyd);
                    filterSummary.setText(name + "+" + type + "+" + showDate + "+" + showXsd + "+" + showHyd);

                    // 执行请求
                    app.mHqNet.setHandler(handler);
                    // Setting the handler just before sending routes the reply to this activity's
                    // handleUiMessage.
                    QuoteRequests.sendMarketQuery28(app.mHqNet, initData, selectedColumns);
                }
            }
        }.execute();
    }

    /**
     * Builds the same request as loadStocks, but takes the given item right away and sends without
     * waiting for the menu cache. A null item leaves market and code as the new request has them,
     * and the summary then starts with a bare plus sign.
     */
    private void loadStocksWithMenu(final MenuItem menuItem, final int iType, final int date, final int xsd, final int iHyd) {
        if (menuItem != null) {
            LogUtils.info(TAG6, menuItem.toString());
        }
        LogUtils.info(TAG6, "direction:" + iType + " date:" + date + " xsd:" + xsd + " hyd:" + iHyd);
        app.mStockInfos.clear();
        initData = new HybjRequest();
        initData.direction = (byte) iType;
        initData.date = (byte) date;
        initData.xsd = (byte) xsd;
        initData.hyd = (byte) iHyd;
        initData.sortType = (byte) StockFieldUtils.getSortType(188, true);
        initData.queryType = 1;
        initData.startIndex = 0;
        initData.count = -1;

        if (menuItem != null) {
            initData.market = menuItem.market;
            initData.code = menuItem.code;
        }

        StringBuilder sb = new StringBuilder();
        if (menuItem != null) {
            sb.append(menuItem.name);
        }
        sb.append("+")
                .append(FilterLabelUtils.getTypeLabel(iType))
                .append("+")
                .append(FilterLabelUtils.getMonthLabel(date))
                .append("+")
                .append(FilterLabelUtils.getValueLabel(xsd))
                .append("+")
                .append(FilterLabelUtils.getActivityLabel(iHyd));
        filterSummary.setText(sb.toString());

        // 执行请求
        app.mHqNet.setHandler(handler);
        QuoteRequests.sendMarketQuery28(app.mHqNet, initData, selectedColumns);
    }

    @Override
    protected void initEvents() {
        backView.setOnClickListener(this);
        sortIcon.setOnClickListener(this);
        refreshIcon.setOnClickListener(this);
    }

    @Override
    protected void initVariables() {

    }

    @Override
    protected void handleUiMessage(Message msg) {
        // Only messages whose arg1 is 28 are handled. what 100 and 101 are treated alike: each
        // dismisses the loading dialog and refills the adapter with the request's market.
        switch (msg.what) {
            case 100:
                if (msg.arg1 == 28) {
                    dismissLoading();
                    if (msg.obj instanceof StockListResponse) {
                        StockListResponse response = (StockListResponse) msg.obj;
                        adapter.updateData(response.stocks, initData.market);
                    }
                }
                break;
            case 101:
                if (msg.arg1 == 28) {
                    dismissLoading();
                    if (msg.obj instanceof StockListResponse) {
                        StockListResponse response = (StockListResponse) msg.obj;
                        adapter.updateData(response.stocks, initData.market);
                    }
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Taps that ClickFilter reports as too quick are dropped, so a double tap can't send two
        // refreshes or open the filter screen twice.
        if (ClickFilter.isFastClick()) return;

        int id = v.getId();
        if (id == R.id.tv_back) {
            finish();
        } else if (id == R.id.iv_sx) {
            // Request code 11; onActivityResult doesn't check it and reacts only to RESULT_OK.
            startActivityForResult(new Intent(this, HybjFilterActivity.class), 11);
        } else if (id == R.id.iv_refresh) {
            // Resends the current initData with its filters and sort; the dialog is closed in
            // handleUiMessage when a matching reply arrives.
            showLoading("请求数据，请稍侯...");
            app.mHqNet.setHandler(handler);
            QuoteRequests.sendMarketQuery28(app.mHqNet, initData, selectedColumns);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        LogUtils.debug(TAG6, "onActivityResult()");
        // The extras hold the filter screen's button indices minus one, e.g. its default hyd index
        // 1 arrives as 0. Missing extras fall back to -1, or to 0 for hyd.
        if (resultCode == RESULT_OK) {
            menuItem = (MenuItem) data.getSerializableExtra("hybj_title");
            savedType = data.getIntExtra("hybj_type", -1);
            savedDate = data.getIntExtra("hybj_date", -1);
            savedXsd = data.getIntExtra("hybj_xsd", -1);
            savedHyd = data.getIntExtra("hybj_hyd", 0);
            loadStocksWithMenu(menuItem, savedType, savedDate, savedXsd, savedHyd);
        }
    }

    /**
     * 添加滚动的视图
     *
     * @param scrollView
     */
    public void addScrollView(final HScrollViewContract scrollView) {

        // A newly attached row is aligned to the offset of the last registered scroller. The
        // scroll is posted through the list so it runs on a later UI pass instead of during this
        // call, and it is skipped when the offset is 0.
        if (!scrollViews.isEmpty()) {
            int size = scrollViews.size();
            final HScrollViewContract scrollView_last = scrollViews.get(size - 1);
            final int scrollX = scrollView_last.getScrollX();
            if (scrollX != 0) {
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.scrollTo(scrollX, 0);
                    }
                });
            }
        }
        scrollViews.add(scrollView);
    }

    /**
     * 水平滚动控制
     *
     * @param scrollX
     * @param y
     * @param oldX
     * @param oldY
     */
    public void syncScroll(int scrollX, int y, int oldX, int oldY) {
        // Every registered scroller except the one held in the scrollView field, compared by
        // identity, is smooth-scrolled to the new x offset, keeping the header and the rows on the
        // same columns.
        for (HScrollViewContract scrollView : scrollViews) {
            if (HybjActivity.this.scrollView != scrollView) {
                scrollView.smoothScrollTo(scrollX, y);
            }
        }
    }

    /**
     * Each header cell has its own instance, so the ascending flag is kept per column. The
     * activity's lastSort fields connect the instances so that only one header shows an arrow.
     */
    private class SortClickListener implements View.OnClickListener {
        private int columnIndex;
        private TextView headerView;
        /**
         * Starts true, so the first click flips it and requests descending order with the down
         * arrow; a second click on the same header returns to ascending.
         */
        private boolean ascending = true;

        public SortClickListener(int columnIndex, TextView headerView) {
            this.columnIndex = columnIndex;
            this.headerView = headerView;
        }

        @Override
        public void onClick(View v) {
            // Sorting needs a loaded contract code, so clicks do nothing until a request has a
            // code.
            if (TextUtils.isEmpty(initData.code)) {
                // 合约代码为空时不排序
                return;
            }

            // 触发点击
            v.setBackgroundColor(getResources().getColor(R.color.ql_hybj_filed_selected_bg));
            // Only a switch to another column resets the previous header. Example: sort field A,
            // then field B; A loses its arrow and highlight, and B is highlighted with a down
            // arrow. Clicking the same header again keeps its highlight and only flips the
            // direction.
            if (lastSortIndex != -1 && lastSortIndex != columnIndex) {
                if (lastSortView != null) {
                    lastSortView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
                if (lastSortHeader != null) {
                    lastSortHeader.setBackgroundColor(getResources().getColor(R.color.ql_hybj_filed_bg));
                }
            }

            if (ascending) {
                // 升序变降序
                ascending = !ascending;
                CompoundDrawableUtils.setCompoundDrawables(appContext, headerView, 0, 0, R.mipmap.sort_down, 0);
            } else {
                // 降序变升序
                ascending = !ascending;
                CompoundDrawableUtils.setCompoundDrawables(appContext, headerView, 0, 0, R.mipmap.sort_up, 0);
            }

            // 重新刷新
            initData.sortType = (byte) StockFieldUtils.getSortType(columnIndex, ascending);
            app.mHqNet.setHandler(handler);
            QuoteRequests.sendMarketQuery28(app.mHqNet, initData, selectedColumns);
            // Recorded after sending so the next click can compare against this column.
            lastSortIndex = columnIndex;
            lastSortView = headerView;
            lastSortHeader = v;
        }
    }
}
