/*
 * Shows the market quotes screen. A strip of market tabs and a strip of sector tabs are both read
 * from the quote config, above a two-part table. The left list (TwoColumnAdapter) and right list
 * (MultiColumnAdapter) share the same rows, and the right part scrolls horizontally together with
 * its header. Choosing a market rebuilds the sector tabs and sends a request through
 * StockRequester; replies arrive as messages 100 or 101 in handleUiMessage, which rebuilds the
 * header and both adapters. Header clicks compute a sort code and request again, and pulling up
 * from the bottom asks for more rows.
 */
package com.sellalia.stockmarket;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pingan.paqq.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.SecurityInfo;
import com.sellalia.common.bean.StockListResponse;
import com.sellalia.common.view.MLinkageHScrollView;
import com.sellalia.common.view.ScrollListView;
import com.sellalia.common.view.internal.LoadingLayout;
import com.sellalia.common.view.internal.PullToRefreshBase;
import com.sellalia.common.view.internal.PullToRefreshScrollView;
import com.sellalia.utils.IniConfig;
import com.sellalia.utils.LogUtils;
import com.sellalia.utils.StockUtils;

import java.util.ArrayList;
import java.util.List;

/*
 * 描述：行情板块
 */
public class StockMarketActivity extends BaseActivity {
    public static final String TAG = StockMarketActivity.class.getSimpleName();
    QlMobileApp qlMobileApp;
    IniConfig stockHqCfg;
    /**
     * Set to 1004 for market id 2 and to 1001 for market id 4; the other markets leave it
     * unchanged.
     */
    public int msgType = 1001;
    /**
     * Tabs of the first strip, built from config entries c1, c2 and onward; each item's id is its
     * zero-based loop index as a string.
     */
    ArrayList<SubtitleItem> marketList = new ArrayList<SubtitleItem>(0);
    /**
     * Tabs of the second strip for the chosen market; here the id holds the sector value from the
     * config, not an index.
     */
    ArrayList<SubtitleItem> sectorList = new ArrayList<SubtitleItem>(0);
    SubtitleAdapter firstSubtitleAdapter;
    SubtitleAdapter secondSubtitleAdapter;
    TwoColumnAdapter leftAdapter;
    MultiColumnAdapter rightAdapter;
    StockRequester quoteRequester;
    int itemCount;
    /**
     * The pull-up load asks for loadedCount + pageSize rows, starting from page 0.
     */
    int loadedCount;
    int pageSize = 10;
    /**
     * Current sort code: bit 0x0080 is set in the descending case and cleared by mask 0x007f
     * otherwise.
     */
    int sortType = 0;
    /**
     * Sort code of the previous header click; clicking the name column while it equals the new
     * code does nothing.
     */
    int lastSortType = 0;
    /**
     * True after a header click, so the next reply keeps the existing header cells and their
     * arrow; market and sector changes reset it so the header is rebuilt.
     */
    boolean sortPending = false;
    /**
     * Request key passed by header sorting and by pull-up loading.
     */
    SubtitleItem selectedItem = new SubtitleItem();
    private int marketCount;
    private int sectorCount;
    private RecyclerView firstSubtitleView;
    private RecyclerView secondSubtitleView;
    private LinearLayoutManager firstLayoutManager;
    private LinearLayoutManager secondLayoutManager;
    private TextView backButton;
    ImageView searchButton;

    protected ScrollListView leftListView;
    protected ScrollListView rightListView;
    protected MLinkageHScrollView titleScrollView;
    protected MLinkageHScrollView contentScrollView;
    private TextView titleLeftView;
    private LinearLayout titleRightContainer;
    SortHeaderClickListener sortListener;
    PullToRefreshScrollView refreshScrollView;

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_mystock);
    }

    @Override
    protected void initViews() {
        backButton = (TextView) findViewById(R.id.tv_back);
        firstSubtitleView = (RecyclerView) findViewById(R.id.first_subtitle);
        secondSubtitleView = (RecyclerView) findViewById(R.id.second_subtitle);
        firstLayoutManager = new LinearLayoutManager(this);
        firstLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        firstSubtitleView.setHasFixedSize(true);
        firstSubtitleView.setLayoutManager(firstLayoutManager);
        firstSubtitleAdapter = new SubtitleAdapter(this, screenWidth);
        firstSubtitleView.setAdapter(firstSubtitleAdapter);
        secondLayoutManager = new LinearLayoutManager(this);
        secondLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        secondSubtitleView.setHasFixedSize(true);
        secondSubtitleView.setLayoutManager(secondLayoutManager);
        secondSubtitleAdapter = new SubtitleAdapter(this, screenWidth);
        secondSubtitleView.setAdapter(secondSubtitleAdapter);
        leftListView = (ScrollListView) findViewById(R.id.content_Left);
        rightListView = (ScrollListView) findViewById(R.id.content_right);
        titleScrollView = (MLinkageHScrollView) findViewById(R.id.lhsv_title);
        contentScrollView = (MLinkageHScrollView) findViewById(R.id.lhsv_Content);
        // The two scrollers are linked both ways, so scrolling either the header or the body moves
        // both.
        titleScrollView.setLinkageScrollView(contentScrollView);
        contentScrollView.setLinkageScrollView(titleScrollView);
        // Both adapters receive the screen width; the right one gives each column a fifth of it,
        // matching the header cells built in bindStockList.
        leftAdapter = new TwoColumnAdapter(this, screenWidth);
        rightAdapter = new MultiColumnAdapter(this, screenWidth);
        leftListView.setAdapter(leftAdapter);
        rightListView.setAdapter(rightAdapter);
        titleLeftView = (TextView) findViewById(R.id.title_left);
        titleLeftView.setText("名称");
        titleRightContainer = (LinearLayout) findViewById(R.id.title_right);
        refreshScrollView = (PullToRefreshScrollView) findViewById(R.id.contentScrollView);
        refreshScrollView.setOnRefreshListener(refreshListener);
        searchButton = (ImageView) findViewById(R.id.search_btn);
    }

    @Override
    protected void initListeners() {
        // initApp reads stockHqCfg, and the first market's request uses quoteRequester, so
        // initVariables must have run before this.
        initApp();
        onMarketSelected(marketList.get(0));
        initScreenSize();
    }

    @Override
    protected void initEvents() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                app.mHqNet.setHandler(handler);
                Handler handler = app.mHqNet.getHandler();
                StockSearchWindow.getInstance(app, appContext, handler,
                        refreshScrollView).show();
            }
        });
        firstSubtitleAdapter.setClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, Object item) {
                SubtitleItem data = (SubtitleItem) item;
                // Marks only the tapped market as selected by matching ids and stores its numeric
                // id; for example, tapping id "3" sets selectedMarketIndex to 3, which later picks
                // requestHK in requestData.
                for (int i = 0; i < marketList.size(); i++) {
                    if (data.getId().equals(marketList.get(i).getId())) {
                        marketList.get(i).selected = 1;
                        selectedMarketIndex = Integer.parseInt(marketList.get(i).getId());
                    } else {
                        marketList.get(i).selected = 0;
                    }
                }
                firstSubtitleAdapter.setItems(marketList);
                firstSubtitleAdapter.notifyDataSetChanged();
                onMarketSelected(data);
            }
        });
        secondSubtitleAdapter.setClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, Object item) {
                SubtitleItem data = (SubtitleItem) item;
                // Same single-selection marking for sectors; the tapped sector becomes the request
                // key with sort 0, page 0 and 10 rows, and sortPending is cleared so the header is
                // rebuilt.
                for (int i = 0; i < sectorList.size(); i++) {
                    if (data.getId().equals(sectorList.get(i).getId())) {
                        sectorList.get(i).selected = 1;
                    } else {
                        sectorList.get(i).selected = 0;
                    }
                }
                secondSubtitleAdapter.setItems(sectorList);
                secondSubtitleAdapter.notifyDataSetChanged();
                sortPending = false;
                requestData(item, 0, 0, 10);
            }
        });
        //标题排序
        sortListener = new SortHeaderClickListener();
        titleLeftView.setOnClickListener(sortListener);
    }

    @Override
    protected void initVariables() {
        qlMobileApp = QlMobileApp.getInstance();
        stockHqCfg = qlMobileApp.getStockHqCfg();
        // Replies are posted to handler and reach handleUiMessage.
        quoteRequester = new StockRequester(this, handler, this);
    }

    @Override
    protected void handleUiMessage(Message message) {
        LogUtils.info(TAG, "what:" + message.what + " arg1:" + message.arg1);
        // Messages 100 and 101 are handled alike (101 is only logged as pushed data). Both carry a
        // StockListResponse whose stocks fill the table, and the pull-to-refresh spinner is
        // stopped.
        switch (message.what) {
            case 100:
            case 101:
                if (message.what == 101) {
                    LogUtils.info(TAG, "handleMessage--->MSG_PUSH_DATA");
                }
                StockListResponse response = (StockListResponse) message.obj;
                bindStockList(response.stocks);
                refreshScrollView.onRefreshComplete();
                break;

            default:
                break;
        }
    }

    private void bindStockList(List<SecurityInfo> mStocks) {
        // Header cells are rebuilt only when no sort is pending, so a sort reply keeps the arrow
        // drawn by updateSortIndicator. Names start at marketNames[2] because the fixed left title
        // covers the first two columns, so header cell i lines up with columnIds[i + 2] in the
        // right adapter.
        if (!sortPending) {
            titleRightContainer.removeAllViews();
            for (int i = 2; i < StockMarketTool.marketNames.length; i++) {
                TextView text = new TextView(this);
                text.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 5, LinearLayout.LayoutParams.MATCH_PARENT));
                text.setGravity(Gravity.CENTER);
                text.setText(StockMarketTool.marketNames[i]);
                text.setOnClickListener(sortListener);
                text.setTextColor(Color.GRAY);
                titleRightContainer.addView(text);
            }
        }
        List<Integer> columnIds = new ArrayList<Integer>();
        // Column ids are marketKeys parsed as integers in the same order; a key that is not an
        // integer string throws NumberFormatException.
        for (int i = 0; i < StockMarketTool.marketKeys.length; i++) {
            columnIds.add(Integer.valueOf(StockMarketTool.marketKeys[i]));
        }
        // Both adapters get the same list and ids, so row n lines up across the left and right
        // lists.
        leftAdapter.setData(mStocks, columnIds);
        rightAdapter.setData(mStocks, columnIds);

        leftAdapter.notifyDataSetChanged();
        rightAdapter.notifyDataSetChanged();
    }

    private int selectedMarketIndex = 0;

    /**
     * 初始化顶部按钮
     */
    public void initApp() {
        // Reads the market count from key cn of section hq_market_type, then entries c1 to cN.
        // Each non-empty entry is split on commas: the field at index 1 becomes the tab name, and
        // the field at index 2 names the config section that lists that market's sectors. Empty
        // entries are skipped, but ids still follow the loop index, so if c2 is empty the tabs get
        // ids 0 and 2.
        marketCount = stockHqCfg.getInt("hq_market_type",
                "cn", 0);
        marketList.clear();
        for (int i = 0; i < marketCount; i++) {
            String key = ("c" + String.valueOf(i + 1)); // e.g. c1 c2
            // c3...
            String c = stockHqCfg.getValue(
                    "hq_market_type",
                    key, "");
            if (c.equals("")) {
                continue;
            } else {
                String mc = StockUtils.extractFieldByIndex(c, 1, ',');
                String v = StockUtils.extractFieldByIndex(c, 2, ',');
                SubtitleItem item = new SubtitleItem();
                // Only the c1 entry is preselected; if it is empty, no tab starts selected.
                if (i == 0) {
                    item.setSelected(1);
                    selectedMarketIndex = i;
                }
                item.setName(mc);
                item.setSection(v);
                item.setId(String.valueOf(i));
                marketList.add(item);
            }
        }
        firstSubtitleAdapter.setItems(marketList);
        firstSubtitleAdapter.notifyDataSetChanged();
    }

    public void onMarketSelected(SubtitleItem parentItem) {
        // With no market tabs the method returns before touching sectors or sending a request.
        if (marketList == null || marketList.size() == 0) {
            return;
        }
        sortPending = false;
        String section = parentItem.getSection();
        // The market's section gives the sector count under key cn and the entries c1 to cN; a
        // count of 0 hides the sector strip and empties sectorList.
        sectorCount = stockHqCfg.getInt(
                section, "cn", 0);
        if (sectorCount == 0) {
            secondSubtitleView.setVisibility(View.GONE);
            sectorList.clear();
        } else {
            secondSubtitleView.setVisibility(View.VISIBLE);
            sectorList.clear();
            for (int i = 0; i < sectorCount; i++) {
                String key_invisible = ("c" + String.valueOf(i + 1)); //
                // c1
                // c2
                // c3...
                String str = stockHqCfg.getValue(section,
                        key_invisible, "");
                // The sector name comes from the field at index 1 and its id from index 2; unlike
                // markets, empty entries are not skipped here.
                String mc = StockUtils.extractFieldByIndex(str, 1, ',');
                String value = StockUtils.extractFieldByIndex(str, 2, ',');

                SubtitleItem item = new SubtitleItem();
                if (i == 0) {
                    item.setSelected(1);
                }
                item.setName(mc);
                item.setId(value);
                sectorList.add(item);
            }
            secondSubtitleAdapter.setItems(sectorList);
            secondSubtitleAdapter.notifyDataSetChanged();
        }
        requestByCategory(parentItem);
    }

    /**
     * Dispatches on the market id string. Id "1" requests index quotes for the market tab itself;
     * ids "0" and "2" to "6" request the first sector, but only when sectorList is not empty.
     * Other ids send nothing, and every request here uses sort 0, page 0 and 10 rows.
     */
    private void requestByCategory(SubtitleItem parentItem) {
        if (parentItem.getId().equals("0")) {
            if (sectorList != null && sectorList.size() > 0) {
                quoteRequester.requestStockInfo(sectorList.get(0), 0, 0, 10);
            }
        } else if (parentItem.getId().equals("1")) {

            quoteRequester.requestIndex(parentItem, 0, 0, 10);

        } else if (parentItem.getId().equals("2")) {
            msgType = 1004;
            if (sectorList != null && sectorList.size() > 0) {
                quoteRequester.requestBlock(sectorList.get(0), 0, 0, 10);
            }
        } else if (parentItem.getId().equals("3")) {
            if (sectorList != null && sectorList.size() > 0) {
                quoteRequester.requestHK(sectorList.get(0), 0, 0, 10);
            }
        } else if (parentItem.getId().equals("4")) {
            msgType = 1001;
            if (sectorList != null && sectorList.size() > 0) {
                quoteRequester.requestUS(sectorList.get(0), 0, 0, 10);
            }
        } else if (parentItem.getId().equals("5")) {
            if (sectorList != null && sectorList.size() > 0) {
                quoteRequester.requestFutures(sectorList.get(0), 0, 0, 10);
            }
        } else if (parentItem.getId().equals("6")) {
            if (sectorList != null && sectorList.size() > 0) {
                quoteRequester.requestGlobalMarket(sectorList.get(0), 0, 0, 10);
            }
        }

    }

    /**
     * 请求数据
     *
     * @param firstFlag   标识
     * @param sortType    排序方式
     * @param loadedPage  从哪一页开始加载
     * @param loadedCount 加载数量
     */
    private void requestData(Object firstFlag, int sortType, int loadedPage, int loadedCount) {
        // Picks the request from selectedMarketIndex, so it follows the last tapped market, and
        // passes the caller's key, sort, start page and count through unchanged. 0 to 6 map to the
        // same methods as requestByCategory; other values only log an error.
        if (selectedMarketIndex == 0) {
            quoteRequester.requestStockInfo(firstFlag, sortType, loadedPage, loadedCount);
        } else if (selectedMarketIndex == 1) {
            quoteRequester.requestIndex(firstFlag, sortType, loadedPage, loadedCount);
        } else if (selectedMarketIndex == 2) {
            quoteRequester.requestBlock(firstFlag, sortType, loadedPage, loadedCount);
        } else if (selectedMarketIndex == 3) {
            quoteRequester.requestHK(firstFlag, sortType, loadedPage, loadedCount);
        } else if (selectedMarketIndex == 4) {
            quoteRequester.requestUS(firstFlag, sortType, loadedPage, loadedCount);
        } else if (selectedMarketIndex == 5) {
            quoteRequester.requestFutures(firstFlag, sortType, loadedPage, loadedCount);
        } else if (selectedMarketIndex == 6) {
            quoteRequester.requestGlobalMarket(firstFlag, sortType, loadedPage, loadedCount);
        } else {
            LogUtils.error(TAG, "no request");
        }
    }

    /**
     * Direction shown by the current header arrow; SortHeaderClickListener sets it before
     * updateSortIndicator draws it.
     */
    private boolean ascending = true;

    /**
     * Strips the arrow from the first header cell that has one and greys it. It then appends an
     * arrow in red to the clicked header, unless that header is the name column (marketNames[1]).
     * A down arrow is added when ascending is true, an up arrow otherwise.
     */
    private void updateSortIndicator(TextView headerTextView) {
        TextView textView;
        String str;
        for (int i = 0; i < titleRightContainer.getChildCount(); i++) {
            textView = (TextView) titleRightContainer.getChildAt(i);
            str = textView.getText().toString();
            if (str.endsWith("\u2193") || str.endsWith("\u2191")) {
                textView.setText(str.substring(0, str.length() - 1));
                textView.setTextColor(Color.GRAY);
                break;
            }
        }
        if (headerTextView.getText().toString().compareToIgnoreCase(StockMarketTool.marketNames[1].toString()) != 0) {
            if (ascending) {
                headerTextView.setText(headerTextView.getText() + "\u2193");//升序
                headerTextView.setTextColor(Color.RED);
            } else {
                headerTextView.setText(headerTextView.getText() + "\u2191");//降序
                headerTextView.setTextColor(Color.RED);
            }
        }
    }

    /**
     * 标题点击事件
     */
    private class SortHeaderClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Strips any trailing arrow, then finds the header's index k in marketNames by a
            // case-insensitive match; unmatched text leaves k at 0. sortKeys[k] gives the base
            // sort code through getStockTypeId.
            TextView headTV = (TextView) view;
            String headText = new String();
            headText = headTV.getText().toString();
            if (headText.endsWith("\u2193") || headText.endsWith("\u2191")) {
                headText = headText.substring(0, headText.length() - 1);
            }
            // 取得行情表头标题数组
            CharSequence[] headNames = StockMarketTool.marketNames;
            int k = 0;
            for (int i = 0; i < headNames.length; i++) {
                if (headText.compareToIgnoreCase(headNames[i].toString()) == 0) {
                    k = i;
                    LogUtils.info(TAG, "headText = " + headText + ", heads = "
                            + headNames[i]);
                    break;
                }
            }

            sortType = StockMarketTool.getStockTypeId(StockMarketTool.sortKeys[k]);
            // For the name column, an unchanged sort code returns at once; otherwise the sort
            // resets to code 0 in the ascending direction.
            if (headText.compareToIgnoreCase(headNames[1].toString()) == 0) {
                // 点击的的名称列
                if (lastSortType == sortType) {
                    LogUtils.error(TAG, "Sort not! mSortTypeLast==mSortType");
                    return;
                } else {
                    ascending = true;// 设置为默认排序
                    sortType = 0x0000;
                }
            }
            // 设置排序标识
            if (headTV.getText().toString().endsWith("\u2193")) {// 降序
                ascending = false;
                sortType |= 0x0080;
            } else if (headTV.getText().toString().endsWith("\u2191")) {// 升序
                ascending = true;
                sortType = sortType & 0x007f;
            } else {// 第一次
                ascending = true;
                sortType = sortType & 0x007f;
            }
            // 图标指示
            updateSortIndicator(headTV);
            // The request uses selectedItem from page 0 with 10 rows. Setting sortPending makes
            // the reply skip rebuilding the header, so the new arrow stays.
            requestData(selectedItem, sortType, 0, 10);
            lastSortType = sortType;
            sortPending = true;
        }

    }

    /**
     * Only a pull from the end loads more rows. It requests from page 0 with loadedCount +
     * pageSize rows (0 + 10 = 10 at the start), keeping the current sort and selectedItem.
     */
    PullToRefreshBase.OnRefreshListener<ScrollView> refreshListener = new PullToRefreshBase.OnRefreshListener<ScrollView>() {
        @Override
        public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
            // only pulling up from the end loads more rows
            if (refreshView.getCurrentMode() != PullToRefreshBase.Mode.PULL_FROM_START
                    && refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
                requestData(selectedItem, sortType, 0, loadedCount + pageSize);
            }
        }
    };

    /**
     * Limits the pull-to-refresh view to pulling up from the end, and sets the pull, refreshing,
     * release and last-updated labels on the layout from getLoadingLayout(false, true), with no
     * loading drawable.
     */
    private void initScreenSize() {
        refreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        LoadingLayout endLabels = refreshScrollView.getLoadingLayout(false,
                true);
        endLabels.setPullLabel("上拉加载");
        endLabels.setRefreshingLabel("好嘞! 正在加载...");
        endLabels.setReleaseLabel("松开加载");
        endLabels.setLoadingDrawable(null);
        endLabels.setLastUpdatedLabel("----");
    }

    /**
     * Callback the subtitle adapters call with the tapped view and its item; the activity casts
     * the item to SubtitleItem.
     */
    public interface ItemClickListener {
        void onItemClick(View view, Object object);
    }
}
