/*
 * Hosts the futures quote screen. It sets up two horizontal subtitle bars, a sortable column
 * header and a list, then creates a FuturesHqPresenter with this activity's handler and forwards
 * clicks and scrolling to it. The presenter calls back through FuturesMainView to fill the bars
 * and header. Handler messages 100 and 101 carry a StockListResponse, which is shown using the
 * presenter's column indexes. initListeners and initEvents use the presenter and adapters created
 * in initViews, so initViews has to run before them.
 */
package com.sellalia.futures.hq;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pingan.paqq.R;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.SecurityInfo;
import com.sellalia.common.bean.StockListResponse;
import com.sellalia.common.view.HScrollViewZx;
import com.sellalia.stockmarket.StockMarketActivity;
import com.sellalia.stockmarket.SubtitleAdapter;
import com.sellalia.stockmarket.SubtitleItem;
import com.sellalia.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能: 期货行情
 */
public class QLFuturesMainActivity extends BaseActivity implements FuturesMainView {
    public static final String TAG3 = QLFuturesMainActivity.class.getSimpleName();

    private TextView backView;// 退出当前页面，返回上个页面
    private TextView titleView;// 标题

    private RecyclerView firstSubtitleList;
    private RecyclerView bottomTitleList;
    private TextView    nameView;
    private LinearLayout groupLayout;// 条件（除过前两个）add
    private ListView listView;
    private HScrollViewZx headerScrollView;
    private ImageView searchBtn;

    private SubtitleAdapter firstAdapter;
    private SubtitleAdapter bottomAdapter;
    private FuturesListAdapter listAdapter;

    private LinearLayoutManager firstLayoutManager;
    private LinearLayoutManager bottomLayoutManager;

    private FuturesHqPresenter presenter;
    public int refreshWhat = 1001;
    private boolean hasLoaded = false;

    /**
     * Latest values from onScroll, read when scrolling stops to decide whether to load more.
     */
    private int visibleCount, firstVisible, totalCount;

    /**
     * Shared by the header and every inflated row; each view added is handed this same list
     * through setViews.
     */
    protected List<HScrollViewZx> scrollViews = new ArrayList<>();

    @Override
    protected void handleUiMessage(Message msg) {
        LogUtils.info(TAG3, "what:" + msg.what + " arg1:" + msg.arg1);
        // Both codes take the same path; 101 only adds a log line. The column indexes come from
        // the presenter so the cells line up with the header.
        switch (msg.what) {
            case 100:
            case 101:// 报价表推送数据到达消息
                if (msg.what == 101) {
                    LogUtils.info(TAG3, "handleMessage--->MSG_PUSH_DATA");
                }
                StockListResponse stockListResponse = (StockListResponse) msg.obj;
                updateListView(stockListResponse.stocks, presenter.getPushIndexes());
                dismissLoading();
                break;
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_futuresmain_layout);
    }

    @Override
    protected void initViews() {
        titleView = findViewById(R.id.tv_title);
        titleView.setText("期货行情");
        backView = findViewById(R.id.tv_back);
        firstSubtitleList = findViewById(R.id.first_subtitle);
        firstLayoutManager = new LinearLayoutManager(this);
        firstLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);//设置为横向排列
        firstSubtitleList.setHasFixedSize(true);//使RecyclerView保持固定的大小,这样会提高RecyclerView的性能
        firstSubtitleList.setLayoutManager(firstLayoutManager);
        firstAdapter = new SubtitleAdapter(this, screenWidth - 30);
        firstSubtitleList.setAdapter(firstAdapter);

        bottomTitleList = findViewById(R.id.bottom_title);
        bottomLayoutManager = new LinearLayoutManager(this);
        bottomLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);//设置为横向排列
        bottomTitleList.setHasFixedSize(true);//使RecyclerView保持固定的大小,这样会提高RecyclerView的性能
        bottomTitleList.setLayoutManager(bottomLayoutManager);
        bottomAdapter = new SubtitleAdapter(this, screenWidth - 30, 1);
        bottomTitleList.setAdapter(bottomAdapter);

        groupLayout = findViewById(R.id.ll_group);
        nameView = (TextView) findViewById(R.id.tv_name);
        nameView.setTextColor(cn.feng.skin.manager.d.b.b().a(R.color.ql_text_main));
        nameView.setText("名称");

        listView = (ListView) findViewById(R.id.lv_zx);
        headerScrollView = (HScrollViewZx) findViewById(R.id.hsvc);
        // The header's scroll view joins the same list as the row scroll views.
        addScrollView(headerScrollView);
        searchBtn = findViewById(R.id.search_btn);

        // The presenter sets this handler on app.mHqNet before each request it sends.
        presenter = new FuturesHqPresenter(this, appContext, app, handler);
        // screenWidth goes in as the adapter's columnCount, so row cells get the same screenWidth
        // / 5 width as the header cells.
        listAdapter = new FuturesListAdapter(this, screenWidth, this);
        listView.setAdapter(listAdapter);
        listView.setOverScrollMode(AbsListView.OVER_SCROLL_NEVER);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 停止滚动且接近列表末尾时加载更多数据
                if (scrollState == SCROLL_STATE_IDLE) {
                    // Fires within 5 rows of the end. For example, firstVisible 10 and
                    // visibleCount 8 with 23 rows gives 23 >= 23, so more rows load. With an empty
                    // list, 0 + 0 + 5 >= 0 also fires on idle.
                    if (firstVisible + visibleCount + 5 >= totalCount) {// 提前5行就加载
                        presenter.loadMore();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                visibleCount = visibleItemCount;
                firstVisible = firstVisibleItem;
                totalCount = totalItemCount;
                LogUtils.debug(TAG3, "onScroll--->firstVisibleItem = " + firstVisibleItem + ", visibleItemCount = " + visibleItemCount + ", totalItemCount = " + totalItemCount
                        + ", mCount = " + listAdapter.getCount());
            }
        });
    }

    @Override
    protected void initListeners() {
        // Loading starts here and depends on the presenter created in initViews.
        presenter.loadData();
    }

    @Override
    protected void initEvents() {
        //退出当前页面，返回上个页面
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        firstAdapter.setClickListener(new StockMarketActivity.ItemClickListener() {
            @Override
            public void onItemClick(View v, Object object) {
                presenter.onTitleClick(v, object);
            }
        });
        bottomAdapter.setClickListener(new StockMarketActivity.ItemClickListener() {
            @Override
            public void onItemClick(View v, Object object) {
                presenter.onBottomClick(v, object);
            }
        });
        // Tapping the name header removes any column sort.
        nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.clearSort();
            }
        });
    }

    @Override
    protected void initVariables() {
    }

    public void updateListView(List<SecurityInfo> list, List<Integer> columnIndexes) {
        listAdapter.setData(list, columnIndexes);
    }

    @Override
    public void showFirstList(ArrayList<SubtitleItem> list) {
        firstAdapter.setItems(list);
        firstAdapter.notifyDataSetChanged();
    }

    @Override
    public void showBottomList(ArrayList<SubtitleItem> list) {
        bottomAdapter.setItems(list);
        bottomAdapter.notifyDataSetChanged();
    }

    /**
     * One listener serves every column header; the clicked view's tag is the SubtitleItem set in
     * showTitles.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SubtitleItem item = (SubtitleItem) v.getTag();
            presenter.onSortClick(item);
        }
    };

    /**
     * Rebuilds the header from scratch on each call, so it shows the presenter's current names,
     * including arrows. The first two entries are skipped, matching the adapter's cells.
     */
    @Override
    public void showTitles(ArrayList<SubtitleItem> list) {
        groupLayout.removeAllViews();// 初始化add的元素
        for (int i = 2; i < list.size(); i ++) {
            TextView textView = new TextView(this);
            // Uses the same screenWidth / 5 width as the list cells so the columns align.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(screenWidth / 5, ViewGroup.LayoutParams.MATCH_PARENT);
            textView.setLayoutParams(layoutParams);
            textView.setGravity(Gravity.CENTER);
            textView.setText(list.get(i).getName());
            textView.setTag(list.get(i));
            textView.setOnClickListener(itemClickListener);
            if (list.get(i).getSelected() == 0) {// 没有选中
                textView.setTextColor(cn.feng.skin.manager.d.b.b().a(R.color.ql_text_main));
            } else {// 选中
                textView.setTextColor(Color.RED);
            }
            groupLayout.addView(textView);
        }
    }

    @Override
    public void showLoading() {
        showLoading("正在加载中");
    }

    //添加scrollview到List
    public void addScrollView(HScrollViewZx scrollView) {
        // Every registered view is handed the same scrollViews list object, which grows as rows
        // are inflated.
        scrollViews.add(scrollView);
        scrollView.setViews(scrollViews);
    }

}
