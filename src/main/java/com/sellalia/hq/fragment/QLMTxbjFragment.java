/*
 * Shows an option chain as a T-shaped quote board. Calls (version 0) fill the left list and puts
 * (version 1) fill the right list, with a middle status column between them; each side has
 * horizontally scrolling indicator columns. initViews and initData wire the views, read the intent
 * extras and build the headers and adapters. onResume then requests the underlying quote, the
 * chain for the chosen expiry, and a once-a-minute expiry refresh. Replies arrive in
 * handleUiMessage, which replaces stockList and calls initFragment to rebuild all three row sets;
 * onPause stops the timer and sends the chain request again with isInit false.
 */
package com.sellalia.hq.fragment;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pingan.paqq.R;
import com.sellalia.common.adapter.PolicyStateAdapter;
import com.sellalia.common.adapter.TypeLeftAdapter;
import com.sellalia.common.adapter.TypeRightAdapter;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.bean.ColoredText;
import com.sellalia.common.bean.MenuItem;
import com.sellalia.common.bean.OrderCache;
import com.sellalia.common.bean.SecurityInfo;
import com.sellalia.common.bean.StockListResponse;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.protocol.QuoteRequests;
import com.sellalia.common.view.CustomListView;
import com.sellalia.common.view.TxbjHsclView;
import com.sellalia.main.activity.SubMainActivity;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.DisplayUtils;
import com.sellalia.utils.LogUtils;
import com.sellalia.utils.PreferenceHelper;
import com.sellalia.utils.RowCellBuilder;
import com.sellalia.utils.StockFieldUtils;
import com.sellalia.utils.StockUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Description :期权T型报价
 */
public class QLMTxbjFragment extends BaseFragment implements View.OnClickListener, AbsListView.OnScrollListener {
    private final static String TAG10 = QLMTxbjFragment.class.getSimpleName();

    /**
     * Receives one contract chosen through the middle adapter's select listener, which
     * initAdapters registers only when visibleIndex is 0 to 5.
     */
    public interface StockClickListener {
        void onStockClick(SecurityInfo stock);
    }

    /**
     * Receives two contracts when the middle adapter's range listener fires, which initAdapters
     * registers only when visibleIndex is 6 to 13; either argument is null if visibleIndex falls
     * outside the cases handled there.
     */
    public interface StockPairListener {
        void onStockPair(SecurityInfo call, SecurityInfo put);
    }

    /**
     * Index 0 is the header view and index 1 is the body view, on both sides; the show*Columns
     * methods walk both lists with one index, so they must stay the same size.
     */
    protected List<TxbjHsclView> leftHsclViews = new ArrayList<>();
    protected List<TxbjHsclView> rightHsclViews = new ArrayList<>();

    private TxbjHsclView titleLeftHscl;
    private TxbjHsclView leftHscl;
    private TxbjHsclView titleRightHscl;
    private TxbjHsclView rightHscl;

    private LinearLayout titleLeftLayout;
    private LinearLayout titleRightLayout;

    private LinearLayout entryLayout;
    private TextView nameText;
    private TextView titleText;
    private TextView priceText;
    private TextView changeText;
    private TextView changePercentText;
    private TextView monthText;
    private CustomListView leftListView;
    private CustomListView midListView;
    private CustomListView rightListView;
    /**
     * Only scroll events from this list are mirrored in onScroll. The two lists moved by
     * setSelectionFromTop also fire onScroll, but those events are ignored, so they are not pushed
     * back; if this stays null, no vertical syncing happens.
     */
    private CustomListView scrollSourceListView;

    private RadioGroup tabGroup;
    private ImageView cursor;
    private TextView leftTabLabel;
    private TextView rightTabLabel;

    private LinearLayout contentLayout;
    private ProgressBar progressBar;

    /**
     * Stays true until the first chain reply with what 100; that reply scrolls the left columns to
     * their far edge, jumps to the highlighted row, and schedules message 1234 to reveal the
     * content.
     */
    private boolean firstLoad = true;
    private int columnWidth; // 指标列宽度
    private int columnCount; // 指标列总数
    /**
     * Index into subInfo.dates; it selects both the month label and the month sent in the chain
     * request, so it must stay below subInfo.dates.size().
     */
    private int monthIndex = 0; //系统用月索引
    /**
     * Holds calls and puts interleaved in reply order; the click and range handlers assume the
     * call of row n sits at 2n and the put at 2n+1.
     */
    public CopyOnWriteArrayList<SecurityInfo> stockList = new CopyOnWriteArrayList<>();
    private MenuItem subInfo;
    private List<Integer> typeList; // 定制指标项
    /**
     * Pixel width of the columns beyond those visible per side; left views scroll to this value to
     * bring their last columns next to the middle column.
     */
    private int scrollDistance = 0; // 联动滚动距离

    private LinearLayout midGroupLayout;//中间部分外层容器
    private CopyOnWriteArrayList<SparseArray<ColoredText>> leftRows = new CopyOnWriteArrayList<>();
    private CopyOnWriteArrayList<SparseArray<ColoredText>> rightRows = new CopyOnWriteArrayList<>();
    /**
     * One entry per call, built from the call's status fields, so the middle rows line up with
     * leftRows row for row.
     */
    private CopyOnWriteArrayList<ColoredText> midRows = new CopyOnWriteArrayList<>();
    private LinearLayout zxjLayout;//最新价,跌幅部分外层容器

    //Adapter
    private TypeLeftAdapter leftAdapter;//左边dataAdapter
    private PolicyStateAdapter midAdapter;//中间adapter
    private TypeRightAdapter rightAdapter;//右边dataAdapter

    private int scrollPosition = 0;

    private PopupWindow monthPopup; // 月份选择框

    private CopyOnWriteArrayList<ListView> listViews = new CopyOnWriteArrayList<>();

    private String[] tabNames = new String[]{"T型报价", "认购期权", "认沽期权"};

    private int cursorOffset; // 初始滑动偏移量
    private int tabWidth; // tab宽度
    private int selectedTab = 0; // 当前选中页

    //Handler相关变量
    private boolean needScrollToHighlight = false;//是否需要在请求完数据之后滚动到最新价处
    /**
     * Checked before applying any chain reply, so data arriving after onPause does not rebuild the
     * lists.
     */
    private boolean paused = false;//Fragment是否处于pause状态

    private QLMTxbjFragment.StockClickListener stockClickListener = null;
    private QLMTxbjFragment.StockPairListener stockPairListener = null;

    /**
     * False for chain replies with what 100 and true for what 101; passed to midAdapter.setMode
     * together with visibleIndex.
     */
    private boolean reversed = false;
    /**
     * Read from the intent; -1 keeps the tab bar and both sides, while 0 or above hides the tab
     * bar and picks the column set and middle-column listener.
     */
    private int visibleIndex = -1;// 标识T型报价内Fragment位置 -1表示默认
    /**
     * Latest underlying quote from a reply with arg1 10; stays null until one arrives, and the tap
     * and long-press handlers on the entry area do nothing while it is null.
     */
    private SecurityInfo selectedStock; // 当前最新价所在stock

    private Timer refreshTimer;

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_txbj;
    }

    @Override
    public void initViews() {
        // The back label closes the host activity, not just this fragment.
        rootView.findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        titleText = (TextView) rootView.findViewById(R.id.tv_title);
        monthText = (TextView) rootView.findViewById(R.id.tv_month);
        entryLayout = (LinearLayout) rootView.findViewById(R.id.rl_entry);
        priceText = (TextView) rootView.findViewById(R.id.tv_nowPrice);
        changeText = (TextView) rootView.findViewById(R.id.tv_zd);
        changePercentText = (TextView) rootView.findViewById(R.id.tv_fd);
        nameText = (TextView) rootView.findViewById(R.id.tv_name);
        contentLayout = (LinearLayout) rootView.findViewById(R.id.ll_content);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);

        titleLeftHscl = (TxbjHsclView) rootView.findViewById(R.id.hscl_title_left);
        leftHscl = (TxbjHsclView) rootView.findViewById(R.id.hscl_left);
        // Header is added before body; syncScrollViews and the show*Columns methods rely on this
        // pairing.
        leftHsclViews.add(titleLeftHscl);
        leftHsclViews.add(leftHscl);

        titleRightHscl = (TxbjHsclView) rootView.findViewById(R.id.hscl_title_right);
        rightHscl = (TxbjHsclView) rootView.findViewById(R.id.hscl_right);
        rightHsclViews.add(titleRightHscl);
        rightHsclViews.add(rightHscl);

        leftListView = (CustomListView) rootView.findViewById(R.id.lv_left);
        midListView = (CustomListView) rootView.findViewById(R.id.lv_mid);
        rightListView = (CustomListView) rootView.findViewById(R.id.lv_right);
        // All three lists report to this fragment, but onScroll only acts on events from
        // scrollSourceListView.
        leftListView.setOnScrollListener(this);
        midListView.setOnScrollListener(this);
        rightListView.setOnScrollListener(this);

        titleLeftLayout = (LinearLayout) rootView.findViewById(R.id.ll_title_left);
        titleRightLayout = (LinearLayout) rootView.findViewById(R.id.ll_title_right);

        zxjLayout = (LinearLayout) rootView.findViewById(R.id.ll_zxj);
        midGroupLayout = (LinearLayout) rootView.findViewById(R.id.ll_mid_group);

        monthText.setOnClickListener(this);
        entryLayout.setOnClickListener(this);
        // The long-press handler on the entry area is registered only when the ini value
        // HaveStock/isHave is not 1; otherwise a long press there does nothing in this class.
        if (app.getMIniFile().getInt("HaveStock", "isHave", 0) != 1) {
            entryLayout.setOnLongClickListener(longClickListener);
        }

        tabGroup = (RadioGroup) rootView.findViewById(R.id.rg_qqbd);
        cursor = (ImageView) rootView.findViewById(R.id.cursor);
        leftTabLabel = (TextView) rootView.findViewById(R.id.tv_rgu);
        rightTabLabel = (TextView) rootView.findViewById(R.id.tv_rgou);

        // 初始化tab滑动
        initTabGroup();
        // Attached after initTabGroup has checked the first tab, so that initial check does not
        // animate the cursor or change the visible columns.
        tabGroup.setOnCheckedChangeListener(tabCheckListener);
    }

    // 动态适配指标列宽度
    private void updateColumnWidth() {
        // After reserving 100 dp, the width is split into 8 columns in landscape or 4 in portrait,
        // which is 4 or 2 per side; any other orientation value leaves both fields unchanged.
        // Example: portrait, screenWidth 1080, 100 dp = 300 px gives columnWidth 195; with 6
        // columns, scrollDistance = (6 - 2) * 195 = 780.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            columnWidth = (screenWidth - (int) DisplayUtils.dpToPx(context, 100)) / 8;
            scrollDistance = (columnCount - 4) * columnWidth;
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            columnWidth = (screenWidth - (int) DisplayUtils.dpToPx(context, 100)) / 4;
            scrollDistance = (columnCount - 2) * columnWidth;
        }
    }

    @Override
    public void initData() {
        if (getActivity().getIntent() != null) {
            // 标识当前Fragment位置
            visibleIndex = getActivity().getIntent().getIntExtra("visible_index", -1);

            // The tab bar is hidden for every non-negative index, so in those modes only the
            // switch below decides which sides are shown.
            if (visibleIndex >= 0) {
                rootView.findViewById(R.id.rl_tab).setVisibility(View.GONE);
            }

            // Modes 0, 3, 4, 9 and 10 hide the call side; 1, 2, 5, 8 and 11 hide the put side;
            // every other value, including -1, keeps both sides.
            switch (visibleIndex) {
                case 0:
                case 3:
                case 4:
                case 9:
                case 10:
                    showRightColumns();
                    break;
                case 1:
                case 2:
                case 5:
                case 8:
                case 11:
                    showLeftColumns();
                    break;
            }
        }

        typeList = app.spUtils.getFieldCodes();
        columnCount = typeList.size();
        // When the extra is absent, the loop below fills subInfo from the first pending entry
        // whose code matches the stored default; once subInfo is set, later matches fail the null
        // test. If nothing matches, subInfo stays null and loadInitialData does nothing.
        subInfo = (MenuItem) getActivity().getIntent().getSerializableExtra("sub_index");
        // Opened without an underlying: the default one chosen in TxbjTitleManageActivity.
        for (MenuItem item : app.mTMenu.pendingOrders) {
            if (subInfo == null && TextUtils.equals(item.code, app.spUtils.getString("TXbj_title_zqdm"))) {
                subInfo = item;
            }
        }

        // Must run after columnCount is set, because scrollDistance is derived from it; the
        // adapters and header cells below also need columnWidth.
        updateColumnWidth();

        TextView nameTitle;
        // Left headers are added in reverse so the first field sits next to the middle column,
        // mirroring the right side. Example: fields A, B, C give C B A | middle | A B C.
        for (int i = columnCount - 1; i >= 0; i--) {
            nameTitle = new TextView(context);
            nameTitle.setLayoutParams(new LinearLayout.LayoutParams(columnWidth, LinearLayout.LayoutParams.MATCH_PARENT));
            nameTitle.setGravity(Gravity.CENTER);
            nameTitle.setText(StockFieldUtils.getFieldName(typeList.get(i)));
            nameTitle.setTextColor(getResources().getColor(R.color.ql_txbj_subscribe_text));
            nameTitle.setBackgroundColor(getResources().getColor(R.color.ql_txbj_subscribe_filed_bg));
            titleLeftLayout.addView(nameTitle);
        }
        for (int idx : typeList) {
            nameTitle = new TextView(context);
            nameTitle.setLayoutParams(new LinearLayout.LayoutParams(columnWidth, LinearLayout.LayoutParams.MATCH_PARENT));
            nameTitle.setGravity(Gravity.CENTER);
            nameTitle.setText(StockFieldUtils.getFieldName(idx));
            nameTitle.setTextColor(getResources().getColor(R.color.ql_txbj_put_text));
            nameTitle.setBackgroundColor(getResources().getColor(R.color.ql_txbj_put_filed_bg));
            titleRightLayout.addView(nameTitle);
        }

        // Adapters are created here, after column sizing, because they take columnWidth.
        initAdapters();
        leftListView.setAdapter(leftAdapter);
        midListView.setAdapter(midAdapter);
        rightListView.setAdapter(rightAdapter);

        // Only the side lists get item listeners; taps on the middle column go through the adapter
        // listeners set in initAdapters.
        leftListView.setOnItemClickListener(itemClickListener);
        rightListView.setOnItemClickListener(itemClickListener);
        leftListView.setOnItemLongClickListener(itemLongClickListener);
        rightListView.setOnItemLongClickListener(itemLongClickListener);
        // 同步HSCL间滑动
        syncScrollViews();

        updateCursorPosition();
    }

    private void initTabGroup() {
        ColorStateList textColors = cn.feng.skin.manager.d.b.b().c(R.color.text_main_red_selector);
        RadioButton rb = null;
        int tc_length = tabNames.length;
        for (int i = 0; i < tc_length; i++) {
            rb = new RadioButton(context);
            // Each button's id equals its tab index, which tabCheckListener uses directly for the
            // cursor animation and the column switch.
            rb.setId(i);
            rb.setButtonDrawable(android.R.color.transparent);
            rb.setGravity(Gravity.CENTER);
            rb.setText(tabNames[i]);
            rb.setTextColor(textColors);
            rb.setTextSize(16.0f);
            // Tabs share the screen width equally, matching tabWidth in updateCursorPosition.
            tabGroup.addView(rb, screenWidth / tc_length, LinearLayout.LayoutParams.MATCH_PARENT);
        }
        View view = tabGroup.getChildAt(selectedTab);
        if (view instanceof RadioButton) {
            ((RadioButton) view).setChecked(true);
        }
    }

    /**
     * 初始化adapter
     */
    private void initAdapters() {
        // Both side adapters get the same field list and width, so their cells line up under the
        // headers built in initData.
        leftAdapter = new TypeLeftAdapter(context, typeList, columnWidth);
        rightAdapter = new TypeRightAdapter(context, typeList, columnWidth);
        midAdapter = new PolicyStateAdapter(context);
        // Modes 0 to 5 report a single row through strategyClickListener, and modes 6 to 13 report
        // a row pair through pairClickListener; other values register neither.
        switch (visibleIndex) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                midAdapter.setSelectListener(strategyClickListener);
                break;
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
                midAdapter.setRangeListener(pairClickListener);
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
    }

    /**
     * 处理T型报价列表数据
     */
    public void initFragment() {
        // Rebuilds all three row lists from stockList. Each version 0 entry adds one middle row
        // and one left row, each version 1 entry adds one right row, and entries of any other
        // version are skipped. Any exception is logged and the rest of the rebuild is abandoned.
        try {
            midRows.clear();
            leftRows.clear();
            rightRows.clear();
            LogUtils.info("T型列表NUM:" + stockList.size());
            for (SecurityInfo stock : stockList) {
                if (stock.version == 0) {
                    midRows.add(StockUtils.makeStatusItem(context, stock.askVolume4, stock.marketType, stock.tradeFlag, stock.state));
                    leftRows.add(RowCellBuilder.createYellowCells(context, stock, typeList));
                } else if (stock.version == 1) {
                    rightRows.add(RowCellBuilder.createYellowCells(context, stock, typeList));
                }
            }

            leftAdapter.setItems(leftRows);
            rightAdapter.setItems(rightRows);
            midAdapter.setItems(midRows);
            midAdapter.setMode(visibleIndex, reversed);
        } catch (Exception e) {
            LogUtils.error(TAG10, "loadTdata--->" + e.toString());
        }
    }

    @Override
    public void handleUiMessage(Message msg) {
        LogUtils.info(TAG10, "what:" + msg.what + " arg1:" + msg.arg1);
        // arg1 picks the reply kind by payload: 10 carries a SecurityInfo, 26 an OrderCache and 27
        // a StockListResponse; what 100 and 101 differ only in how a chain reply is applied.
        switch (msg.what) {
            case 100:
                if (msg.arg1 == 10) {
                    if (msg.obj instanceof SecurityInfo) {
                        selectedStock = (SecurityInfo) msg.obj;
                        showMidData(selectedStock);
                    }
                } else if (msg.arg1 == 26) {
                    if (msg.obj instanceof OrderCache) {
                        OrderCache orderCache = (OrderCache) msg.obj;
                        for (MenuItem item : orderCache.pendingOrders) {
                            // Requires subInfo to be set; only the pending entry with the same
                            // series code is examined, and the loop stops at it.
                            if (TextUtils.equals(item.code, subInfo.code)) { // 判断是否为当前期权系列
                                // Only the first expiry is compared, as strings. When it differs,
                                // the whole date list is replaced and the popup rebuilt, while
                                // monthIndex is kept, so it must still index the new list.
                                if (!TextUtils.equals("" + subInfo.dates.get(0), "" + item.dates.get(0))) { // 判断到期日是否变化
                                    subInfo.dates.clear();
                                    subInfo.dates.addAll(item.dates);
                                    monthText.setText(DateUtils.monthName(subInfo.dates.get(monthIndex)));
                                    showMonthPopup();
                                    LogUtils.error("===T型报价到期日更新");
                                }
                                break;
                            }
                        }
                        // Cleared whether or not a matching series was found; requestMenuData sets
                        // it before each refresh.
                        app.isForTxbj = false;
                    }
                } else if (msg.arg1 == 27) {
                    if (!paused && msg.obj instanceof StockListResponse) {
                        reversed = false;
                        StockListResponse resp = (StockListResponse) msg.obj;
                        stockList.clear();
                        stockList.addAll(resp.stocks);
                        initFragment();
                        // Runs only after a month change; the scroll is posted so it runs after
                        // this message returns, once the lists hold the new rows.
                        if (needScrollToHighlight) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    scrollToHighlight(stockList);
                                    needScrollToHighlight = false;
                                }
                            }, 5);
                        }

                        if (firstLoad) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Left views scroll fully right so their last columns, the
                                    // first fields, sit beside the middle column.
                                    titleLeftHscl.fullScroll(View.FOCUS_RIGHT);
                                    leftHscl.fullScroll(View.FOCUS_RIGHT);
                                    scrollToHighlight(stockList);
                                }
                            }, 5);
                            firstLoad = false;

                            // The content stays hidden and the progress bar shown until this
                            // message arrives one second after the first chain reply.
                            handler.sendEmptyMessageDelayed(1234, 1000);
                        }
                    }

                }
                break;
            case 101:
                if (msg.arg1 == 10) {
                    if (msg.obj instanceof SecurityInfo) {
                        selectedStock = (SecurityInfo) msg.obj;
                        showMidData(selectedStock);
                    }
                } else if (msg.arg1 == 27) {
                    if (!paused && msg.obj instanceof StockListResponse) {
                        // Replaces the data like a what 100 reply but sets reversed and skips the
                        // highlight scroll and first-load steps.
                        reversed = true;
                        StockListResponse resp = (StockListResponse) msg.obj;
                        stockList.clear();
                        stockList.addAll(resp.stocks);
                        initFragment();
                    }
                }
                break;
            case 1234:// 显示内容，隐藏加载进度
                contentLayout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * 跳转到最新价处
     */
    private void scrollToHighlight(List<SecurityInfo> stocks) {
        SecurityInfo sinfo;
        // The loop does not break, so the last version 0 entry flagged 'H' decides the position.
        // Its row is i / 2 because entries are interleaved.
        for (int i = 0; i < stocks.size(); i++) {
            sinfo = stocks.get(i);
            // tradeFlag为H表示最新价
            if (sinfo.version == 0 && sinfo.tradeFlag == 'H') {
                // 测量单行高度
                View listItem = midAdapter.getView(0, null, midListView);
                // measure(0, 0) asks for the unconstrained height of one middle row; a is how many
                // such rows fit in the list's height.
                listItem.measure(0, 0);
                int a = (int) Math.ceil(midListView.getHeight() * 1.0 / listItem.getMeasuredHeight());
                // Centres the highlighted row. Example: list height 1000, row height 100 gives a =
                // 10; an entry at i = 30 is row 15, so position = 15 - 5 = 10. Positions at or
                // below zero pin all lists to the top.
                int position = i / 2 - (a / 2);
                if (position <= 0) {
                    midListView.setSelection(0);
                    leftListView.setSelection(0);
                    rightListView.setSelection(0);
                } else {
                    midListView.setSelection(position);
                    leftListView.setSelection(position);
                    rightListView.setSelection(position);
                }
            }
        }
    }

    // 定时 1分钟 刷新到期日
    private void startRefreshTimer() {
        // A new Timer is made on every loadInitialData and cancelled in onPause. Its first run is
        // after one second and then every 60 seconds, on the timer's thread rather than the UI
        // thread.
        refreshTimer = new Timer();
        refreshTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                requestMenuData();
            }
        }, 1000, 60 * 1000);
    }

    // 刷新T型报价到期日
    private void requestMenuData() {
        LogUtils.info(TAG10,"开始请求T型菜单数据");
        // The reply handler for arg1 26 clears this flag again.
        app.isForTxbj = true;
        app.mHqNet.setHandler(handler);
        // The market code comes from the ini value market/bd, defaulting to 0.
        QuoteRequests.sendIndexQuery26(app.mHqNet, app.getMIniFile().getInt("market", "bd", 0), 0);
    }

    private void loadInitialData() {
        // Nothing is requested when no series was resolved in initData. showMonthPopup must run
        // before the month label is tapped, because onClick uses monthPopup without a null check.
        if (subInfo != null) {
            titleText.setText(subInfo.name);
            monthText.setText(DateUtils.monthName(subInfo.dates.get(monthIndex)));
            showMonthPopup();
            requestSubInfoData();
            requestTypeQuotes(true); // 发送list27数据
            startRefreshTimer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        if (!isHidden()) {
            loadInitialData();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_month:
                if (monthPopup.isShowing()) {
                    monthPopup.dismiss();
                } else {
                    WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                    // The window is dimmed while the popup shows; the popup's dismiss listener
                    // restores full opacity.
                    lp.alpha = 0.7f;
                    getActivity().getWindow().setAttributes(lp);
                    monthPopup.showAtLocation(tabGroup, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50);
                }
                break;
            case R.id.rl_entry:// 点击最新价区域跳转
                if (selectedStock != null) {
                    openStockPage(false, 2, selectedStock);
                }
                break;
        }
    }

    /**
     * Fills the entry area from an underlying quote reply; the name shown comes from subInfo
     * rather than from the reply. Any exception is logged and leaves the remaining fields
     * unchanged.
     */
    private void showMidData(SecurityInfo stock) {
        try {
            // 最新价
            ColoredText quote = StockUtils.makeQuoteItem(context, stock.tradeDate, stock.digits, stock.state, stock.state);
            priceText.setText(quote.text);
            priceText.setTextColor(quote.textColor);
            // 涨跌额
            ColoredText change = StockUtils.makeColoredItem(context, stock.subGroup, stock.state, stock.state, true);
            changeText.setText(change.text);
            changeText.setTextColor(change.textColor);
            // 涨跌百分比
            ColoredText percent = StockUtils.makeColoredItem(context, stock.preClose, 2, 2, true);
            changePercentText.setText(percent.text + "%");
            changePercentText.setTextColor(percent.textColor);
            // 证券名称
            nameText.setText(subInfo.name);
        } catch (Exception e) {
            LogUtils.error(TAG10, "loadMidData--->" + e.toString());
        }
    }

    // 到期日选择框
    private void showMonthPopup() {
        // Rebuilds the popup from scratch on each call, dismissing an open one first, so it always
        // reflects the current subInfo.dates.
        if (monthPopup != null && monthPopup.isShowing()) {
            monthPopup.dismiss();
        }

        int i = 0;
        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setBackgroundResource(R.drawable.bg_popwindow);
        TextView textView;
        for (int month : subInfo.dates) {
            textView = new TextView(context);
            textView.setPadding(0, 20, 0, 20);
            textView.setGravity(Gravity.CENTER);
            textView.setText(DateUtils.yearMonthName(month));
            textView.setTextSize(20.0f);
            textView.setTextColor(getResources().getColor(android.R.color.black));
            // Each row's listener captures its own position i in subInfo.dates, which becomes the
            // new monthIndex when tapped.
            textView.setOnClickListener(new QLMTxbjFragment.MonthClickListener(i));
            container.addView(textView);

            // Dividers go between rows only. Example: 3 expiries give 3 rows and 2 dividers.
            if (i < subInfo.dates.size() - 1) {
                LinearLayout lineLayout = new LinearLayout(context);
                LinearLayout.LayoutParams lineLp =
                        new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) DisplayUtils.dpToPx(context, 1));
                lineLp.setMargins(10, 0, 10, 0);
                lineLayout.setLayoutParams(lineLp);
                lineLayout.setBackgroundColor(getResources().getColor(R.color.ql_divider));
                container.addView(lineLayout);
            }
            i++;
        }

        monthPopup = new PopupWindow(container, screenWidth - (int) DisplayUtils.dpToPx(context, 40), ViewGroup.LayoutParams.WRAP_CONTENT);
        // Outside-touchable and focusable, with a transparent background drawable set, so a touch
        // outside the popup or the back key dismisses it.
        monthPopup.setOutsideTouchable(true);
        monthPopup.setFocusable(true);
        monthPopup.setAnimationStyle(R.style.PopupAnimation);
        ColorDrawable dw0 = new ColorDrawable(0x00000000);
        monthPopup.setBackgroundDrawable(dw0);

        monthPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha = 1f;
                getActivity().getWindow().setAttributes(lp);
            }
        });
    }

    private class MonthClickListener implements View.OnClickListener {
        private int index;

        public MonthClickListener(int index) {
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            if (midAdapter != null) {
                // Any selection in the middle column is cleared, since the rows are about to be
                // replaced by the new month's chain.
                midAdapter.clearSelection();
            }

            monthIndex = index;
            monthText.setText(DateUtils.monthName(subInfo.dates.get(monthIndex)));
            if (monthPopup != null && monthPopup.isShowing()) {
                monthPopup.dismiss();
            }

            // The reply to the request below scrolls to the highlighted row once and then clears
            // this flag.
            needScrollToHighlight = true;
            requestTypeQuotes(true);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        int itemTop = 0;
        if (view == scrollSourceListView) {
            final int firstPosition = scrollSourceListView.getFirstVisiblePosition();
            // The first child's top offset is copied along with the position, so the other lists
            // align to the pixel, not just to the row.
            itemTop = scrollSourceListView.getChildAt(0) == null ? 0 : scrollSourceListView.getChildAt(0).getTop();
            if (view == leftListView) {
                midListView.setSelectionFromTop(firstPosition, itemTop);
                rightListView.setSelectionFromTop(firstPosition, itemTop);
            }
            if (view == midListView) {
                leftListView.setSelectionFromTop(firstPosition, itemTop);
                rightListView.setSelectionFromTop(firstPosition, itemTop);
            }
            if (view == rightListView) {
                // On API level 17 the other lists are moved in a posted runnable, after this
                // scroll callback returns, instead of inside it.
                if (Build.VERSION.SDK_INT == 17) {
                    final int itemTop1 = itemTop;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            leftListView.setSelectionFromTop(firstPosition, itemTop1);
                            midListView.setSelectionFromTop(firstPosition, itemTop1);
                        }
                    });
                } else {
                    leftListView.setSelectionFromTop(firstPosition, itemTop);
                    midListView.setSelectionFromTop(firstPosition, itemTop);
                }
            }
        }

    }

    /**
     * 请求当前系列的行情数据
     */
    private void requestSubInfoData() {
        // The reply arrives in handleUiMessage with arg1 10 because this fragment's handler is
        // installed first.
        byte marketType = subInfo.market;
        String code = subInfo.code;
        app.mHqNet.setHandler(handler);
        QuoteRequests.sendCodeNameQuery10(app.mHqNet, marketType, code);
    }

    /*T型报价数据请求*/
    private void requestTypeQuotes(boolean isInit) {
        // The shared quote cache is emptied before each chain request.
        app.mStockInfos.clear();
        // 封装MenuItem
        MenuItem menuItem = new MenuItem();
        menuItem.market = subInfo.market; // 市场
        menuItem.code = subInfo.code; // 期权系列代码
        // monthIndex must be a valid index into subInfo.dates.
        menuItem.month = subInfo.dates.get(monthIndex); // 系统用月索引

        menuItem.start = 0;
        menuItem.count = -1;
        app.mHqNet.setHandler(handler);
        // isInit is true for loads and month changes, and false when onPause sends this request.
        QuoteRequests.sendPositionQuery27(app.mHqNet, menuItem, typeList, isInit);
    }

    // 同步滑动方法
    public void syncScrollViews() {
        // Each view gets both side lists and the shared scroll distance; the flag is true for the
        // left, call-side views and false for the right ones.
        titleLeftHscl.setSyncScrollViews(leftHsclViews, rightHsclViews, scrollDistance, true);
        leftHscl.setSyncScrollViews(leftHsclViews, rightHsclViews, scrollDistance, true);
        titleRightHscl.setSyncScrollViews(leftHsclViews, rightHsclViews, scrollDistance, false);
        rightHscl.setSyncScrollViews(leftHsclViews, rightHsclViews, scrollDistance, false);
    }

    // 计算光标偏移量
    private void updateCursorPosition() {
        // Centres a 60 dp cursor within one tab. Example: screenWidth 1080 gives tabWidth 360;
        // with 60 dp = 180 px the offset is 90.
        tabWidth = screenWidth / tabNames.length;
        cursorOffset = (int) ((tabWidth - DisplayUtils.dpToPx(context, 60)) / 2);

        Matrix matrix = new Matrix();
        matrix.postTranslate(cursorOffset, 0);
        cursor.setImageMatrix(matrix);
    }

    /*tab切换*/
    private RadioGroup.OnCheckedChangeListener tabCheckListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Moves from the old tab's x to the new one's, on top of the matrix offset; fillAfter
            // keeps the end position. selectedTab is updated only after the animation is built, so
            // the start uses the old tab.
            Animation animation = new TranslateAnimation(tabWidth * selectedTab, tabWidth * checkedId, 0, 0);
            animation.setFillAfter(true);
            animation.setDuration(300);
            cursor.startAnimation(animation);
            selectedTab = checkedId;
            switch (checkedId) {
                case 0:
                    showAllColumns();
                    break;
                case 1:
                    showLeftColumns();
                    break;
                case 2:
                    showRightColumns();
                    break;
            }
        }
    };

    // 显示全部指标
    private void showAllColumns() {
        rightTabLabel.setVisibility(View.VISIBLE);
        leftTabLabel.setVisibility(View.VISIBLE);
        for (int j = 0; j < rightHsclViews.size(); j++) {
            rightHsclViews.get(j).setVisibility(View.VISIBLE);
            leftHsclViews.get(j).setVisibility(View.VISIBLE);
            final int position = j;
            // The scroll is posted because the views have only just been made visible; left views
            // go to their far edge and right views to the start, bringing the first fields next to
            // the middle column.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    leftHsclViews.get(position).smoothScrollTo(scrollDistance, 0);
                    rightHsclViews.get(position).smoothScrollTo(0, 0);
                }
            }, 5);
        }
    }

    // 隐藏认沽指标
    private void showLeftColumns() {
        leftTabLabel.setVisibility(View.GONE);
        rightTabLabel.setVisibility(View.VISIBLE);
        for (int j = 0; j < rightHsclViews.size(); j++) {
            rightHsclViews.get(j).setVisibility(View.GONE);
            leftHsclViews.get(j).setVisibility(View.VISIBLE);
            // Unlike showAllColumns, the scroll runs immediately without posting.
            leftHsclViews.get(j).smoothScrollTo(scrollDistance, 0);
        }
    }

    // 隐藏认购指标
    private void showRightColumns() {
        leftTabLabel.setVisibility(View.VISIBLE);
        rightTabLabel.setVisibility(View.GONE);
        for (int j = 0; j < rightHsclViews.size(); j++) {
            rightHsclViews.get(j).setVisibility(View.VISIBLE);
            leftHsclViews.get(j).setVisibility(View.GONE);
            rightHsclViews.get(j).smoothScrollTo(0, 0);
        }
    }

    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (selectedStock != null) {
                // Long press opens detail page 4 for the underlying, where a tap opens page 2.
                openStockPage(false, 4, selectedStock);
            }
            // Returns true, so the long press is consumed.
            return true;
        }
    };

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                if (parent.getAdapter() instanceof TypeLeftAdapter) {
                    // A left row n maps to entry 2n and a right row n to 2n + 1, which assumes
                    // stockList strictly alternates call and put; an index past the end is caught
                    // and logged.
                    SecurityInfo stock = stockList.get(position * 2); // Left
                    openStockPage(true, 2, stock);
                } else if (parent.getAdapter() instanceof TypeRightAdapter) {
                    SecurityInfo stock = stockList.get(position * 2 + 1); // Right
                    openStockPage(true, 2, stock);
                }
            } catch (Exception e) {
                Log.d(TAG10, "onItemClick: 索引越界异常" + e.getLocalizedMessage());
            }
        }
    };

    AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            if (parent.getAdapter() instanceof TypeLeftAdapter) {
                SecurityInfo stock = stockList.get(position * 2); // Left
                openStockPage(true, 4, stock);
            } else if (parent.getAdapter() instanceof TypeRightAdapter) {
                SecurityInfo stock = stockList.get(position * 2 + 1); // Right
                openStockPage(true, 4, stock);
            }
            return true;
        }

    };

    /**
     * 跳转到股票详情页
     *
     * @param isOpenTxbj  是否从T型报价打开
     * @param index       子页面索引
     * @param securityEty hq返回的SecurityInfo实体
     */
    private void openStockPage(boolean isOpenTxbj, int index, SecurityInfo securityEty) {
        // Both branches store the contract as JSON under "hyinfo" for SubMainActivity to read,
        // then pass the page index; only option contracts get optionType, C for version 0 and P
        // otherwise.
        if (isOpenTxbj) {
            ZxStockInfo info = new ZxStockInfo();
            info.name = securityEty.fullName;
            info.market = securityEty.dataType;
            info.code = securityEty.securityName;
            info.optionType = securityEty.version == 0 ? "C" : "P";
            PreferenceHelper.getInstance(context).putString("hyinfo", new Gson().toJson(info));
            Intent intent = new Intent(context, SubMainActivity.class);
            intent.putExtra("sub_index", index);
            startActivity(intent);
        } else {
            ZxStockInfo info = new ZxStockInfo();
            info.name = securityEty.fullName;
            info.market = securityEty.dataType;
            info.code = securityEty.securityName;
            PreferenceHelper.getInstance(context).putString("hyinfo", new Gson().toJson(info));
            Intent intent = new Intent(getActivity(), SubMainActivity.class);
            intent.putExtra("sub_index", index);
            startActivity(intent);
        }
    }

    /**
     * 点击策略
     */
    private PolicyStateAdapter.SelectListener strategyClickListener = new PolicyStateAdapter.SelectListener() {

        @Override
        public void onSelected(int position) {
            LogUtils.info(TAG10, "策略index=" + position);
            SecurityInfo stock = null;
            // Modes 0, 3 and 4 take the put of the row and modes 1, 2 and 5 the call, matching the
            // single side initData leaves visible; other modes leave stock null and notify nobody.
            switch (visibleIndex) {
                case 0:
                case 3:
                case 4:
                    stock = stockList.get(position * 2 + 1); // Right
                    break;
                case 1:
                case 2:
                case 5:
                    stock = stockList.get(position * 2); // Left
                    break;
            }

            if (stockClickListener != null && stock != null) {
                stockClickListener.onStockClick(stock);
            }
        }
    };

    private PolicyStateAdapter.RangeListener pairClickListener = new PolicyStateAdapter.RangeListener() {

        @Override
        public void onRangeChanged(int leftIndex, int rightIndex) {
            try {
                SecurityInfo call = null, put = null;
                // Modes 6, 7, 12 and 13 pair a call with a put. Modes 8 and 11 take both from the
                // call side and modes 9 and 10 both from the put side, matching the side left
                // visible. Other modes pass two nulls, and any exception is logged.
                switch (visibleIndex) {
                    case 6:
                    case 7:
                    case 12:
                    case 13:
                        call = stockList.get(leftIndex * 2);
                        put = stockList.get(rightIndex * 2 + 1);
                        break;
                    case 8:
                    case 11:
                        call = stockList.get(leftIndex * 2);
                        put = stockList.get(rightIndex * 2);
                        break;
                    case 9:
                    case 10:
                        call = stockList.get(leftIndex * 2 + 1);
                        put = stockList.get(rightIndex * 2 + 1);
                        break;
                }
                if (stockPairListener != null) {
                    stockPairListener.onStockPair(call, put);
                }
            } catch (Exception e) {
                LogUtils.error(TAG10, e.toString());
            }
        }

    };

    /**
     * Decides which of the three lists drives vertical syncing in onScroll; until it is called, no
     * list does.
     */
    public void setScrollSourceListView(CustomListView lv) {
        scrollSourceListView = lv;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Set first so chain replies still in flight are dropped; the stop request is only sent
        // when a series was resolved, since requestTypeQuotes reads subInfo.
        paused = true;
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
        LogUtils.info(TAG10, "onPause:取消[145,27]推送");
        if (subInfo != null) {
            requestTypeQuotes(false); // 取消推送
        }
    }

    /**
     * Passing null stops notifications; the strategy listener checks for null before each call.
     */
    public void setStockClickListener(QLMTxbjFragment.StockClickListener stockClickListener) {
        this.stockClickListener = stockClickListener;
    }

    /**
     * Passing null stops notifications; the pair listener checks for null before each call.
     */
    public void setStockPairClickListener(QLMTxbjFragment.StockPairListener stockPairListener) {
        this.stockPairListener = stockPairListener;
    }
}
