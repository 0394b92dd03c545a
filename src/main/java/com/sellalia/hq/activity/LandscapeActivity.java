/*
 * Shows a landscape quote screen for one security, chosen by the market byte and code passed in
 * the intent's "bundle" extra. Each resume sends query 10 for that security. It then sends a
 * K-line query (32) when periodId is 0 or more, or a trend query (33) plus a ten-record tick query
 * (14) when periodId is -1. Replies and server pushes arrive in handleUiMessage, which fills the
 * header, the eight value cells, the order book and the tick list. The period tabs, the K-line
 * view's own period picker and the minute dialog all end in periodType/periodId plus requestKLine.
 * The watchlist button edits the shared app.mZxStockInfos list and resends the code list.
 */
package com.sellalia.hq.activity;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pingan.paqq.R;
import com.sellalia.common.adapter.CommonListAdapter;
import com.sellalia.common.adapter.ViewHolder;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.AccountBean;
import com.sellalia.common.bean.ColoredText;
import com.sellalia.common.bean.DetailRecord;
import com.sellalia.common.bean.KLineData;
import com.sellalia.common.bean.ListResponse;
import com.sellalia.common.bean.LoginBean;
import com.sellalia.common.bean.QuoteBean;
import com.sellalia.common.bean.RawRequest;
import com.sellalia.common.bean.SecurityInfo;
import com.sellalia.common.bean.SubjectRow;
import com.sellalia.common.bean.TrendSeries;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.protocol.QuoteRequests;
import com.sellalia.common.view.KLineFrameLayout;
import com.sellalia.common.view.OptionDialog;
import com.sellalia.common.view.TrendLayout;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.DecimalUtils;
import com.sellalia.utils.DisplayUtils;
import com.sellalia.utils.ClickFilter;
import com.sellalia.utils.LogUtils;
import com.sellalia.utils.StockUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 横屏页面
 */
public class LandscapeActivity extends BaseActivity {

    private static final String TAG7 = LandscapeActivity.class.getSimpleName();

    //调用者传进来的参数
    private String stockCode;        //证券代码
    /**
     * Read from the bundle; 1 or 2 makes the screen use the index layout (isIndex), and the same
     * values pick digits instead of preSettle as the reference price.
     */
    private byte market;             //市场
    /**
     * -1 means the trend view is shown; 0 and above is a K-line index that toPeriodType turns into
     * the request period and getTabIndex turns into a tab.
     */
    private int periodId = -1;       //k线周期
    /**
     * Passed to klineView on resume and updated whenever the K-line view reports a target change,
     * so the choice survives a pause/resume.
     */
    private int targetId = 0;
    /**
     * Decides whether toggleZx removes or adds the code; set in initListeners and flipped on every
     * toggle.
     */
    private boolean inZxList = false;//自选列表是否已经包含传进来的参数（根据stockCode判断）

    private KLineFrameLayout klineView;         //K线
    private TrendLayout trendView;         //走势图
    private ProgressBar progressBar;       //正在加载中...
    private RadioGroup detailsGroup;       //买卖、明细
    private ListView detailListView;       //明细
    private ListView buySellListView;      //买卖
    private LinearLayout rightLayout;      //右边的明细，买卖
    private LinearLayout trendLayout;      //走势图父布局
    /**
     * Its measured height is split across the rows of both lists, so the lists fill the panel with
     * no scrolling.
     */
    private FrameLayout contentLayout;     //用于计算列表项高度
    private TextView tvStockName;    //股票名
    private TextView tvStockCode;    //股票代码
    private TextView tvNowPrice;     //当前价格
    private TextView tvChangeAmount;     //涨跌额
    private TextView tvChangeRate;     //涨跌率
    private TextView tvValue1;       //第一个值
    private TextView tvValue2;       //第二个值
    private TextView tvValue3;       //第三个值
    private TextView tvValue4;       //第四个值
    private TextView tvValue5;       //第五个值
    private TextView tvValue6;       //第六个值
    private TextView tvValue7;       //第七个值
    private TextView tvValue8;       //第八个值
    private TextView tvName1;        //第一个Name
    private TextView tvName2;        //第二个Name
    private TextView tvName3;        //第三个Name
    private TextView tvName4;        //第四个Name
    private TextView tvName5;        //第五个Name
    private TextView tvName6;        //第六个Name
    private TextView tvName7;        //第七个Name
    private TextView tvName8;        //第八个Name
    private TextView tvTrend;       //走势图
    private TextView tvKlineDay;    //日K
    private TextView tvKlineWeek;   //周K
    private TextView tvKlineMinute; //分钟K
    private TextView tvVertical;    //竖屏
    private TextView tvZx;          //加自选

    /**
     * Null until the first tick reply is decoded in initApp; updateLatestTrade does nothing but
     * track volume while it is null.
     */
    private CommonListAdapter<DetailRecord> detailAdapter;
    /**
     * Holds the tick records after initApp has turned their time and price into running totals,
     * with the oldest first and the newest last.
     */
    private List<DetailRecord> detailList;
    /**
     * Last snapshot from query 10 or its push; initApp and the detail adapter read its flags,
     * digits and preSettle.
     */
    private SecurityInfo stockInfo;     //股票信息
    /**
     * Kept so a pushed single candle can replace the last bar in place instead of reloading the
     * whole series.
     */
    private KLineData klineData;        //K线数据

    private int defaultTextColor;    //默认值颜色
    /**
     * Baseline for spotting a new trade: a change in totalVolume between two snapshots means at
     * least one trade happened.
     */
    private long lastVolume = 0;     //上一次返回的总量
    /**
     * Taken from stockInfo.state on each reply to query 10 (not on pushes) and used to scale tick
     * prices in the detail list.
     */
    private int priceDecimals = 2;   //价格小数位
    private Rect rect;
    /**
     * Ordered trend, day, week, minute; getTabIndex returns positions in this list, so the order
     * must match it.
     */
    private List<View> periodTabs = new ArrayList<>();
    /**
     * Request period sent by requestKLine; it is set from periodId by toPeriodType, or directly to
     * 1 or 2 by the day and week tabs.
     */
    private int periodType = 1;    //周期类型
    private boolean isIndex = false;

    /**
     * Only sets the layout; the views are looked up later in initViews.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_landscape);
    }

    /**
     * Looks up every view, fills periodTabs in the order getTabIndex expects, and starts the right
     * panel on its first radio button.
     */
    @Override
    protected void initViews() {
        tvStockName = (TextView) findViewById(R.id.tv_zqmc);
        tvStockCode = (TextView) findViewById(R.id.tv_zqdm);
        tvNowPrice = (TextView) findViewById(R.id.tv_nowPrice);
        tvChangeAmount = (TextView) findViewById(R.id.tv_zd);
        tvChangeRate = (TextView) findViewById(R.id.tv_zf);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        tvValue1 = (TextView) findViewById(R.id.tv_value1);
        tvValue2 = (TextView) findViewById(R.id.tv_value2);
        tvValue3 = (TextView) findViewById(R.id.tv_value3);
        tvValue4 = (TextView) findViewById(R.id.tv_value4);
        tvValue5 = (TextView) findViewById(R.id.tv_value5);
        tvValue6 = (TextView) findViewById(R.id.tv_value6);
        tvValue7 = (TextView) findViewById(R.id.tv_value7);
        tvValue8 = (TextView) findViewById(R.id.tv_value8);
        tvName1 = (TextView) findViewById(R.id.tv_name1);
        tvName2 = (TextView) findViewById(R.id.tv_name2);
        tvName3 = (TextView) findViewById(R.id.tv_name3);
        tvName4 = (TextView) findViewById(R.id.tv_name4);
        tvName5 = (TextView) findViewById(R.id.tv_name5);
        tvName6 = (TextView) findViewById(R.id.tv_name6);
        tvName7 = (TextView) findViewById(R.id.tv_name7);
        tvName8 = (TextView) findViewById(R.id.tv_name8);
        klineView = (KLineFrameLayout) findViewById(R.id.klineView);
        tvTrend = (TextView) findViewById(R.id.tv_trend);
        tvKlineDay = (TextView) findViewById(R.id.tv_kline_day);
        tvKlineWeek = (TextView) findViewById(R.id.tv_kline_week);
        tvKlineMinute = (TextView) findViewById(R.id.tv_kline_minute);
        tvVertical = (TextView) findViewById(R.id.tv_vertical);
        tvZx = (TextView) findViewById(R.id.tv_zx);
        periodTabs.add(tvTrend);
        periodTabs.add(tvKlineDay);
        periodTabs.add(tvKlineWeek);
        periodTabs.add(tvKlineMinute);
        trendView = (TrendLayout) findViewById(R.id.trendView);
        detailsGroup = (RadioGroup) findViewById(R.id.rg_details);
        buySellListView = (ListView) findViewById(R.id.lv_bs);
        detailListView = (ListView) findViewById(R.id.lv_detail);
        rightLayout = (LinearLayout) findViewById(R.id.ll_rigth);
        trendLayout = (LinearLayout) findViewById(R.id.ll_trendView);
        contentLayout = (FrameLayout) findViewById(R.id.fl_content);
        ((RadioButton) detailsGroup.getChildAt(0)).setChecked(true);
        detailsGroup.setOnCheckedChangeListener(detailCheckListener);
        // Stored once and reused wherever a neutral color is needed: flat prices, unknown trade
        // direction and row labels.
        defaultTextColor = cn.feng.skin.manager.d.b.b().a(R.color.ql_text_main);
        rect = new Rect();
    }

    /**
     * Runs on every return to the screen, so data is fetched again after a pause rather than
     * served from the last snapshot.
     */
    @Override
    protected void onResume() {
        super.onResume();
        initScreenSize();

        // Example: periodId 2 gives periodType 7 from initVariables, so requestKLine asks for that
        // period; periodId -1 loads the trend and the ticks instead.
        if (periodId >= 0) {
            klineView.setTargetId(targetId);
            klineView.setPeriodId(periodId);
            requestKLine();
        } else {
            requestTrend();
            requestTickData();
        }
    }

    /**
     * Relies on periodId from initVariables and on periodTabs from initViews. periodId -1 maps to
     * tab 0 (the trend tab).
     */
    @Override
    protected void initListeners() {
        //设置K线默认周期TAB
        periodTabs.get(getTabIndex(periodId)).setSelected(true);
        // The order-book panel stays hidden until updateOrderBook gets a snapshot that is not
        // suspended.
        rightLayout.setVisibility(View.GONE);
        if (periodId >= 0) {
            klineView.setVisibility(View.VISIBLE);
            trendLayout.setVisibility(View.GONE);
        }
        //设置自选按钮文字
        for (ZxStockInfo zxStockInfo : app.mZxStockInfos) {
            if (TextUtils.equals(zxStockInfo.code, stockCode)) {
                inZxList = true;
                tvZx.setText("删除自选");
                break;
            }
        }
    }

    /**
     * Wires the K-line view's own period picker and the six buttons of the period bar; all six
     * buttons share periodClickListener.
     */
    @Override
    protected void initEvents() {
        //K线图周期改变的监听
        klineView.setOnPeriodClickListerner(new KLineFrameLayout.OnPeriodClickListener() {
            @Override
            public void onPeriodSelected(int index) {
                // The index from the K-line view is mapped like a bundle periodId. For example,
                // index 3 gives type 5 and tab 3 (minute).
                periodType = toPeriodType(index);
                periodId = index;
                selectTab(periodTabs.get(getTabIndex(periodId)));
                requestKLine();
            }

            @Override
            public void onTargetSelected(int index) {
                // Only stored here; it is applied to klineView again on the next onResume.
                targetId = index;
            }
        });
        tvTrend.setOnClickListener(periodClickListener);
        tvKlineDay.setOnClickListener(periodClickListener);
        tvKlineWeek.setOnClickListener(periodClickListener);
        tvKlineMinute.setOnClickListener(periodClickListener);
        tvVertical.setOnClickListener(periodClickListener);
        tvZx.setOnClickListener(periodClickListener);
    }

    @Override
    protected void initVariables() {
        // Assumes the launcher always supplies the "bundle" extra with "market" and "zqdm";
        // targetId defaults to 0 when absent.
        Bundle bundle = getIntent().getBundleExtra("bundle");
        market = bundle.getByte("market");
        stockCode = bundle.getString("zqdm");
        // Index markets are those whose market byte is 1 or 2.
        isIndex = market == 1 || market == 2;
        //K线
        periodId = bundle.getInt("periodId", -1);
        targetId = bundle.getInt("targetId");
        // With no "periodId" the value is -1; toPeriodType(-1) falls to its default of 1.
        periodType = toPeriodType(periodId);
    }

    /**
     * what 100 carries replies to this screen's requests and what 101 carries server pushes; arg1
     * names the query each one belongs to.
     */
    @Override
    protected void handleUiMessage(Message msg) {
        LogUtils.info(TAG7, "what:" + msg.what + " arg1:" + msg.arg1);
        switch (msg.what) {
            case 100:
                // Only a reply to query 10 updates priceDecimals and hands stockInfo to the K-line
                // view. A push of the same kind refreshes the rest but leaves these two as they
                // were.
                if (msg.arg1 == 10) {
                    if (msg.obj instanceof SecurityInfo) {
                        stockInfo = (SecurityInfo) msg.obj;
                        updateStockInfo(stockInfo);
                        trendView.setRealStock(stockInfo);
                        updateOrderBook(stockInfo);
                        klineView.setStockInfo(stockInfo);
                        priceDecimals = stockInfo.state;
                        // Called last, after updateStockInfo and updateOrderBook have used the
                        // same snapshot.
                        updateLatestTrade(stockInfo);
                    }
                } else if (msg.arg1 == 14) {
                    if (msg.obj instanceof ListResponse) {
                        // The records arrive as differences; initApp turns them into running
                        // totals and builds the adapter.
                        detailList = ((ListResponse) msg.obj).records;
                        initApp();
                    }
                } else if (msg.arg1 == 32) {
                    if (msg.obj instanceof KLineData) {
                        progressBar.setVisibility(View.GONE);
                        klineData = (KLineData) msg.obj;
                        // Replaces the whole series; later pushes change only its last element.
                        klineView.setKLineData(klineData);
                    }
                } else if (msg.arg1 == 33) {
                    if (msg.obj instanceof TrendSeries) {
                        progressBar.setVisibility(View.GONE);
                        TrendSeries trendSeries = (TrendSeries) msg.obj;
                        trendView.setTrendData(trendSeries, market);
                    }
                } else if (msg.arg1 == 53) {
                    //保存自选股信息
                    progressBar.setVisibility(View.GONE);
                    // Saves the whole shared watchlist as JSON under "zx_data", after toggleZx has
                    // already changed it in memory.
                    app.spUtils.putString("zx_data", new Gson().toJson(app.mZxStockInfos));
                }
                break;
            //服务器主动推送
            case 101:
                if (msg.arg1 == 10) {
                    if (msg.obj instanceof SecurityInfo) {
                        stockInfo = (SecurityInfo) msg.obj;
                        updateStockInfo(stockInfo);
                        trendView.setRealStock(stockInfo);
                        updateOrderBook(stockInfo);
                        updateLatestTrade(stockInfo);
                    }
                } else if (msg.arg1 == 32) {
                    if (msg.obj instanceof KLineData) {
                        KLineData pushData = (KLineData) msg.obj;
                        LogUtils.info(TAG7, "推送获取K线的最后一条数据并更新K线数据,size:" + pushData.kLines.size());
                        // Only a push with exactly one candle is applied, and only on top of an
                        // existing, non-empty series. That candle overwrites the last bar, so the
                        // bar count stays the same.
                        if (pushData != null && pushData.kLines.size() == 1 && klineData != null && klineData.kLines.size() > 0) {
                            klineData.kLines.remove(klineData.kLines.size() - 1);
                            klineData.kLines.add(pushData.kLines.get(0));
                            klineView.setKLineData(klineData);
                        }
                    }
                }
                break;
        }
    }

    //最新成交
    private void updateLatestTrade(SecurityInfo response) {
        // Before the tick list exists, only the volume baseline is recorded, so the first
        // comparison after the list loads starts from a real value.
        if (detailList == null || detailList.size() == 0 || detailAdapter == null) {
            lastVolume = response.totalVolume;
            return;
        }
        //比较前后两次返回的总量，判断是否有新成交
        if (lastVolume != response.totalVolume) {
            // Builds a synthetic tick from the snapshot. pushed=true makes the adapter format its
            // time with formatCompactTime instead of formatDuration.
            DetailRecord info = new DetailRecord();
            info.price = response.tradeDate;
            info.volume = response.lastTradeVolume;
            // Lots are volume divided by the snapshot's flags value, as in initApp, so pushed and
            // fetched rows use the same unit.
            info.volumeLots = response.lastTradeVolume / response.flags.shortValue();
            info.time = response.tradeTime;
            info.pushed = true;
            info.direction = response.tradeDirection;

            //更新集合
            detailList.remove(0);
            detailList.add(info);
            detailAdapter.setData(detailList);
        }
        lastVolume = response.totalVolume;
    }

    /**
     * Needs stockInfo from a reply to query 10 already set, because each record's lots are divided
     * by stockInfo.flags.
     */
    private void initApp() {
        if (detailList == null || detailList.size() == 0)
            return;

        //逐条累加时间和价格
        int tsum = 0, dsum = 0;
        for (DetailRecord tickInfo : detailList) {
            tsum += tickInfo.time;
            dsum += tickInfo.price;
            tickInfo.time = tsum;
            tickInfo.price = dsum;
            tickInfo.volumeLots = tickInfo.volume / stockInfo.flags.shortValue();
        }

        // A new adapter is built for each tick reply, replacing the old one; updateLatestTrade
        // then adds to this adapter's list.
        detailAdapter = new CommonListAdapter<DetailRecord>(appContext,
                R.layout.ql_trend_list_item, detailList) {
            @Override
            public void convert(ViewHolder holder, DetailRecord record) {
                //动态设置item高度
                int divideHeight = (int) (((contentLayout.getHeight() * 1.0f) / detailList.size()) - 0.5) - 2;
                AbsListView.LayoutParams param = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, divideHeight);
                holder.getView().setLayoutParams(param);
                holder.setText(R.id.tv_item_sub_sell, record.pushed ? DateUtils.formatCompactTime(record.time) : DateUtils.formatDuration(record.time));
                // Prices are stored as scaled integers; priceDecimals is used both as the power of
                // ten to divide by and as the number of digits shown.
                holder.setText(R.id.tv_item_sub_num, DecimalUtils.divideFloatByPow10((float) record.price, priceDecimals, priceDecimals));
                holder.setText(R.id.tv_item_sub_dj, record.volumeLots + "");
                // Index ticks use one title color; other ticks are colored by direction, with 0
                // for up, 1 for down and anything else neutral.
                if (isIndex) {
                    holder.setTextColor(R.id.tv_item_sub_dj, getResources().getColor(R.color.ql_detail_title_text));
                } else {
                    if (record.direction == 0) {
                        holder.setTextColor(R.id.tv_item_sub_dj, getResources().getColor(R.color.ql_price_up));
                    } else if (record.direction == 1) {
                        holder.setTextColor(R.id.tv_item_sub_dj, getResources().getColor(R.color.ql_price_down));
                    } else {
                        holder.setTextColor(R.id.tv_item_sub_dj, defaultTextColor);
                    }
                }
                // Each price is colored against the same reference price used in the header:
                // digits for index markets, preSettle for the others.
                int zstPrice = isIndex ? stockInfo.digits : stockInfo.preSettle;
                holder.setTextColor(R.id.tv_item_sub_num,
                        record.price > zstPrice ? getResources().getColor(R.color.ql_price_up) :
                                record.price < zstPrice ? getResources().getColor(R.color.ql_price_down) : defaultTextColor);
                holder.setTextColor(R.id.tv_item_sub_sell, defaultTextColor);
            }
        };
        detailListView.setAdapter(detailAdapter);
    }

    /**
     * Despite the name, it only routes replies to this handler and sends query 10 for the current
     * code; the header, book and ticks then fill from the reply.
     */
    private void initScreenSize() {
        app.mHqNet.setHandler(handler);
        QuoteRequests.sendCodeNameQuery10(app.mHqNet, market, stockCode);
    }

    /**
     * Sends periodType, not periodId, so callers must set periodType before calling; the progress
     * bar hides when the K-line reply arrives.
     */
    private void requestKLine() {
        progressBar.setVisibility(View.VISIBLE);
        LoginBean request = new LoginBean();
        request.code = stockCode;
        request.market = market;
        request.period = (byte) periodType;
        // Each request re-points the shared network object's handler to this activity, so replies
        // come back here even if another screen took it over.
        app.mHqNet.setHandler(handler);
        QuoteRequests.sendQuery32(app.mHqNet, request);
    }

    /**
     * Starts from index 0, so the whole trend series is requested each time.
     */
    private void requestTrend() {
        progressBar.setVisibility(View.VISIBLE);
        QuoteBean quoteBean = new QuoteBean();
        quoteBean.code = stockCode;
        quoteBean.market = market;
        quoteBean.start = 0;
        LogUtils.info(TAG7, "zqdm:" + stockCode + ",market:" + market);
        app.mHqNet.setHandler(handler);
        QuoteRequests.sendTradeQuery33(app.mHqNet, quoteBean);
    }

    private void requestTickData() {
        app.mHqNet.setHandler(handler);
        AccountBean accountBean = new AccountBean();
        accountBean.code = stockCode;
        accountBean.market = market;
        // Ten records are asked for; the tick list then keeps its size at whatever count comes
        // back.
        accountBean.count = 10;
        QuoteRequests.sendStockListQuery14(app.mHqNet, accountBean);
    }

    //更新股票信息
    private void updateStockInfo(SecurityInfo response) {
        tvStockName.setText(response.fullName);
        tvStockCode.setText(response.securityName);
        // Index markets (1 or 2) compare against digits, others against preSettle; the result
        // colors the price and picks its arrow.
        int zstPrice = market == 1 || market == 2 ? response.digits : response.preSettle;
        //当前价格
        ColoredText colorText = StockUtils.makeQuoteItem(appContext, response.tradeDate, zstPrice, response.state, response.state);
        tvNowPrice.setText(colorText.text);
        tvNowPrice.setTextColor(colorText.textColor);
        // A state of -2 shows the down icon and 0 the up icon; any other state leaves whatever
        // drawable was set before.
        switch (colorText.state) {
            case -2:
                tvNowPrice.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.down, 0, 0, 0);
                break;
            case 0:
                tvNowPrice.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.up, 0, 0, 0);
                break;
        }
        //涨跌额
        colorText = StockUtils.makeColoredItem(appContext, response.change, response.state, response.state, true);
        tvChangeAmount.setText(colorText.text);
        tvChangeAmount.setTextColor(colorText.textColor);
        //涨跌（幅）
        colorText = StockUtils.makeColoredItem(appContext, response.changeRate, 2, 2, true);
        tvChangeRate.setText(colorText.text + "%");
        tvChangeRate.setTextColor(colorText.textColor);
        //更新其他数据
        if (market == 1 || market == 2) {
            //第1项
            colorText = StockUtils.makeQuoteItem(appContext, response.highPrice, response.preClose, response.state, response.state);
            tvValue1.setText(colorText.text);
            tvValue1.setTextColor(colorText.textColor);
            //第2项
            colorText = StockUtils.makeQuoteItem(appContext, response.lowPrice, response.preClose, response.state, response.state);
            tvValue2.setText(colorText.text);
            tvValue2.setTextColor(colorText.textColor);
            //第3项
            tvValue3.setText(DecimalUtils.divideFloatByPow10((float) response.openPrice, response.state, response.state));
            tvValue3.setTextColor(cn.feng.skin.manager.d.b.b().a(R.color.ql_text_main));
            //第4项
            if (response.turnoverRate == 0) {
                tvValue4.setText(StockUtils.formatPercent(response.totalVolume, response.circulatingShares));
            } else {
                tvValue4.setText(DecimalUtils.divideFloatByPow10((float) response.turnoverRate, response.state, response.state) + "%");
            }
            tvValue4.setTextColor(cn.feng.skin.manager.d.b.b().a(R.color.ql_text_main));
            //第5项
            tvValue5.setText(String.valueOf(response.totalVolume / response.flags.shortValue()));
            tvValue5.setTextColor(getResources().getColor(R.color.ql_yellow));
            //第6项
            tvValue6.setText(ClickFilter.formatVolume(response.amount, 100));
            tvValue6.setTextColor(cn.feng.skin.manager.d.b.b().a(R.color.ql_text_main));
            // For codes starting with "510", cells 7 and 8 keep their previous text; only their
            // colors are reset.
            if (!response.securityName.startsWith("510")) {
                tvValue7.setText(ClickFilter.formatVolume(DecimalUtils.divideByPow10Double(response.ltsz, 2, 0), 1));
                tvValue8.setText(ClickFilter.formatVolume(DecimalUtils.divideByPow10Double(response.totalMarketValue, 2, 0), 1));
            }
            tvValue7.setTextColor(cn.feng.skin.manager.d.b.b().a(R.color.ql_text_main));
            tvValue8.setTextColor(cn.feng.skin.manager.d.b.b().a(R.color.ql_text_main));
        } else {
            //第1项 隐波
            tvName1.setText("隐波");
            tvValue1.setText(DecimalUtils.divideFloatByPow10((float) response.impliedVolatility, 2, 2));
            tvValue1.setTextColor(cn.feng.skin.manager.d.b.b().a(R.color.ql_text_main));
            //第2项 持仓
            tvName2.setText("持仓");
            // Open interest is divided by the same flags value as volume, which gives the number
            // of lots shown.
            tvValue2.setText(String.valueOf(response.totalAmount / response.flags.shortValue()));
            tvValue2.setTextColor(getResources().getColor(R.color.ql_yellow));

            //第3项 理论
            tvName3.setText("理论");
            tvValue3.setText(DecimalUtils.divideFloatByPow10((float) response.theoreticalPrice, response.state, response.state));
            tvValue3.setTextColor(cn.feng.skin.manager.d.b.b().a(R.color.ql_text_main));
            //第4项 溢价
            tvName4.setText("溢价");
            tvValue4.setText(DecimalUtils.divideFloatByPow10((float) response.premium, 2, 2));
            // Premium and moneyness are colored by sign only: positive up, negative down, zero
            // neutral.
            if (response.premium > 0) {
                tvValue4.setTextColor(getResources().getColor(R.color.ql_price_up));
            } else if (response.premium < 0) {
                tvValue4.setTextColor(getResources().getColor(R.color.ql_price_down));
            } else {
                tvValue4.setTextColor(defaultTextColor);
            }

            //第5项 总量
            tvName5.setText("总量");
            tvValue5.setText(String.valueOf(response.totalVolume / response.flags.shortValue()));
            tvValue5.setTextColor(getResources().getColor(R.color.ql_yellow));
            //第6项 虚实
            tvName6.setText("虚实");
            tvValue6.setText(DecimalUtils.divideFloatByPow10((float) response.moneyness, 2, 2) + "%");
            if (response.moneyness > 0) {
                tvValue6.setTextColor(getResources().getColor(R.color.ql_price_up));
            } else if (response.moneyness < 0) {
                tvValue6.setTextColor(getResources().getColor(R.color.ql_price_down));
            } else {
                tvValue6.setTextColor(defaultTextColor);
            }
            //第7项 内在
            tvName7.setText("内在");
            colorText = StockUtils.makeColoredItem(appContext, response.intrinsicValue,
                    response.state, response.state, false);
            tvValue7.setText(colorText.text);
            tvValue7.setTextColor(colorText.textColor);
            //第8项 杠杆
            tvName8.setText("杠杆");
            // Leverage is formatted with fixed arguments 4 and 3 rather than the security's state.
            colorText = StockUtils.makeColoredItem(appContext, response.leverage, 4, 3, false);
            tvValue8.setText(colorText.text);
            tvValue8.setTextColor(colorText.textColor);
        }
    }

    /**
     * 周期索引转周期类型
     *
     * @param id 周期索引
     * @return 周期类型
     */
    private int toPeriodType(int id) {
        // Any index not listed, including -1 and 4, gives type 1; index 5 gives type 2, the value
        // the week tab sends.
        int type = 1;
        switch (id) {
            case 0:
                type = 4;
                break;
            case 1:
                type = 6;
                break;
            case 2:
                type = 7;
                break;
            case 3:
                type = 5;
                break;
            case 5:
                type = 2;
                break;
        }
        return type;
    }

    /**
     * 获取当前周期所在的选项卡索引
     *
     * @param id 周期索引
     * @return 选项卡索引
     */
    private int getTabIndex(int id) {
        // Values 0 to 3 come from the minute dialog positions, so they all select the minute tab;
        // 4 and 5 are what the day and week tabs store; anything else, such as -1, selects the
        // trend tab.
        int index = 0;
        switch (id) {
            case 4:
                index = 1;
                break;
            case 5:
                index = 2;
                break;
            case 3:
            case 2:
            case 1:
            case 0:
                index = 3;
                break;
        }
        return index;
    }

    /**
     * 周期类型转周期索引
     *
     * @param type 周期类型
     * @return 周期索引
     */
    private int toPeriodId(int type) {
        // Partial inverse of toPeriodType. For example, type 7 gives id 2, and toPeriodType(2)
        // gives 7 again; type 4 and unknown types give 0.
        int id = 0;
        switch (type) {
            case 1:
                id = 4;
                break;
            case 2:
                id = 5;
                break;
            case 5:
                id = 3;
                break;
            case 6:
                id = 1;
                break;
            case 7:
                id = 2;
                break;
        }
        return id;
    }

    /**
     * 选择周期选项卡
     *
     * @param target 目标选项卡
     */
    private void selectTab(View target) {
        // Compares by reference, so exactly one tab ends up selected when target is one of the
        // four tabs.
        for (View view : periodTabs) {
            if (view == target) {
                view.setSelected(true);
            } else {
                view.setSelected(false);
            }
        }
    }

    private void toggleZx() {
        // The label and flag change at once; the progress bar stays up until the request's reply
        // hides it.
        LogUtils.debug(TAG7, "是否已加入自选:" + inZxList);
        progressBar.setVisibility(View.VISIBLE);
        if (inZxList) {
            inZxList = false;
            tvZx.setText("加入自选");
            //从自选列表删除
            for (ZxStockInfo zxStockInfo : app.mZxStockInfos) {
                if (TextUtils.equals(zxStockInfo.code, stockCode)) {
                    app.mZxStockInfos.remove(zxStockInfo);
                    break;
                }
            }
        } else {
            inZxList = true;
            tvZx.setText("删除自选");
            ZxStockInfo info = new ZxStockInfo();
            info.market = market;
            info.code = stockCode;
            app.mZxStockInfos.add(info);
        }
        //发送自选代码列表的请求
        app.mHqNet.setHandler(handler);
        RawRequest request = new RawRequest();
        // The whole updated code list is sent each time; an empty result is replaced by "" so the
        // request never carries null.
        request.codeList = app.getZxCodeList();
        if (TextUtils.isEmpty(request.codeList))
            request.codeList = "";
        QuoteRequests.sendRawQuery(app.mHqNet, request);
    }

    private void showPeriodDialog(String[] values) {
        OptionDialog dialog = new OptionDialog(this);
        dialog.setTitle("设置K线周期");
        dialog.setItems(values, new OptionDialog.OnItemSelectListener() {

            @Override
            public void onItemSelect(String text, int position) {
                // Dialog positions 0 to 3 map to types 4, 6, 7, 5 and, through getTabIndex, all
                // stay on the minute tab, whose label is changed to the chosen item.
                periodType = toPeriodType(position);
                periodId = position;
                requestKLine();
                klineView.setPeriodId(position);
                klineView.setVisibility(View.VISIBLE);
                trendLayout.setVisibility(View.GONE);
                tvKlineMinute.setText(text);
            }
        });
        dialog.show();
    }

    private void updateOrderBook(final SecurityInfo data) {
        // A suspended snapshot leaves the panel as it was, which is still hidden if this is the
        // first snapshot.
        if (data.suspendFlag == 1)
            return;

        rightLayout.setVisibility(View.VISIBLE);
        // This branch tests data.dataType where the header tests market, so the two can pick
        // different reference prices.
        int zstPrice = data.dataType == 1 || data.dataType == 2 ? data.digits : data.preSettle;
        final List<SubjectRow> rows = new ArrayList<>();

        // Asks are listed from level 5 down to level 1 so the best ask sits just above the blank
        // divider row at position 5.
        rows.add(new SubjectRow("卖5", StockUtils.makeSignedItem(appContext, data.askPrices[4], zstPrice, data.state, data.state), ClickFilter.formatVolume(data.askVolumes[4], data.flags.shortValue())));
        rows.add(new SubjectRow("卖4", StockUtils.makeSignedItem(appContext, data.askPrices[3], zstPrice, data.state, data.state), ClickFilter.formatVolume(data.askVolumes[3], data.flags.shortValue())));
        rows.add(new SubjectRow("卖3", StockUtils.makeSignedItem(appContext, data.askPrices[2], zstPrice, data.state, data.state), ClickFilter.formatVolume(data.askVolumes[2], data.flags.shortValue())));
        rows.add(new SubjectRow("卖2", StockUtils.makeSignedItem(appContext, data.askPrices[1], zstPrice, data.state, data.state), ClickFilter.formatVolume(data.askVolumes[1], data.flags.shortValue())));
        rows.add(new SubjectRow("卖1", StockUtils.makeSignedItem(appContext, data.askPrices[0], zstPrice, data.state, data.state), ClickFilter.formatVolume(data.askVolumes[0], data.flags.shortValue())));

        rows.add(new SubjectRow("", null, ""));

        rows.add(new SubjectRow("买1", StockUtils.makeSignedItem(appContext, data.bidPrices[0], zstPrice, data.state, data.state), ClickFilter.formatVolume(data.bidVolumes[0], data.flags.shortValue())));
        rows.add(new SubjectRow("买2", StockUtils.makeSignedItem(appContext, data.bidPrices[1], zstPrice, data.state, data.state), ClickFilter.formatVolume(data.bidVolumes[1], data.flags.shortValue())));
        rows.add(new SubjectRow("买3", StockUtils.makeSignedItem(appContext, data.bidPrices[2], zstPrice, data.state, data.state), ClickFilter.formatVolume(data.bidVolumes[2], data.flags.shortValue())));
        rows.add(new SubjectRow("买4", StockUtils.makeSignedItem(appContext, data.bidPrices[3], zstPrice, data.state, data.state), ClickFilter.formatVolume(data.bidVolumes[3], data.flags.shortValue())));
        rows.add(new SubjectRow("买5", StockUtils.makeSignedItem(appContext, data.bidPrices[4], zstPrice, data.state, data.state), ClickFilter.formatVolume(data.bidVolumes[4], data.flags.shortValue())));
        CommonListAdapter<SubjectRow> subjectAdapter = new CommonListAdapter<SubjectRow>(appContext,
                R.layout.ql_trend_list_item, rows) {
            @Override
            public void convert(ViewHolder holder, SubjectRow record) {
                //分隔行高度固定为4dp
                float dividerHeight = DisplayUtils.dpToPx(LandscapeActivity.this, 4f);
                // Ten normal rows share the height left after the divider. For example, 500 px and
                // a 4 dp divider at density 2 (8 px) give 492 / 10 = 49.2, minus 0.5 gives 48.7,
                // which truncates to 48, and minus 2 gives 46 px.
                int divideHeight = (int) (((contentLayout.getHeight() - dividerHeight) * 1.0f) / (rows.size() - 1) - 0.5) - 2;
                // Position 5 is the blank row added between asks and bids; only the divider view
                // is shown there.
                if (holder.getPosition() == 5) {
                    AbsListView.LayoutParams param = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) dividerHeight);
                    holder.getView().setLayoutParams(param);
                    holder.setVisible(R.id.divider, true);
                    holder.setVisible(R.id.tv_item_sub_sell, false);
                    holder.setVisible(R.id.tv_item_sub_num, false);
                    holder.setVisible(R.id.tv_item_sub_dj, false);
                } else {
                    AbsListView.LayoutParams param = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, divideHeight);
                    holder.getView().setLayoutParams(param);
                    holder.setText(R.id.tv_item_sub_sell, record.label);
                    TextView textNum = (TextView) holder.findView(R.id.tv_item_sub_num);
                    textNum.setText(record.price == null ? "---" : record.price.text);
                    if (record.price != null)
                        textNum.setTextColor(record.price.textColor);
                    TextView textNumDj = (TextView) holder.findView(R.id.tv_item_sub_dj);
                    // A volume of "0" shows dashes in gray; an empty volume leaves the cell's
                    // earlier text and color unchanged.
                    if (record.volume.equals("0")) {//数量为0时显示----
                        holder.setText(R.id.tv_item_sub_dj, "----");
                        textNumDj.setTextColor(Color.GRAY);
                    } else if (!TextUtils.isEmpty(record.volume)) {
                        holder.setText(R.id.tv_item_sub_dj, record.volume);
                        textNumDj.setTextColor(Color.rgb(200, 152, 53));
                    }
                    holder.setTextColor(R.id.tv_item_sub_sell, defaultTextColor);
                }
            }
        };
        buySellListView.setAdapter(subjectAdapter);
    }

    /**
     * Shows exactly one of the two lists. Both stay filled, so switching needs no new request.
     */
    private RadioGroup.OnCheckedChangeListener detailCheckListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (checkedId == R.id.rb_buysell) {
                buySellListView.setVisibility(View.VISIBLE);
                detailListView.setVisibility(View.GONE);
            } else if (checkedId == R.id.rb_detail) {
                buySellListView.setVisibility(View.GONE);
                detailListView.setVisibility(View.VISIBLE);
            }
        }
    };

    //周期栏点击监听
    private View.OnClickListener periodClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Returning to the trend sets both period fields to -1, so a later onResume also
            // reloads the trend and ticks instead of K-lines.
            if (v.getId() == R.id.tv_trend) {        //走势图
                selectTab(v);
                periodType = -1;
                periodId = -1;
                klineView.setVisibility(View.GONE);
                trendLayout.setVisibility(View.VISIBLE);
                requestTrend();
                requestTickData();
            } else if (v.getId() == R.id.tv_kline_day) {        //日K
                selectTab(v);
                // periodType is set before requestKLine reads it. periodId 4 then keeps
                // getTabIndex on the day tab after a resume.
                periodType = 1;
                requestKLine();
                periodId = toPeriodId(1);
                klineView.setPeriodId(toPeriodId(1));
                klineView.setVisibility(View.VISIBLE);
                trendLayout.setVisibility(View.GONE);
            } else if (v.getId() == R.id.tv_kline_week) {        //周K
                selectTab(v);
                periodType = 2;
                requestKLine();
                periodId = toPeriodId(2);
                klineView.setPeriodId(toPeriodId(2));
                klineView.setVisibility(View.VISIBLE);
                trendLayout.setVisibility(View.GONE);
            } else if (v.getId() == R.id.tv_kline_minute) {        //分钟K
                selectTab(v);
                // These four labels become dialog positions 0 to 3, which showPeriodDialog passes
                // on as periodId.
                String[] periodItems = {"5分钟", "15分钟", "30分钟", "60分钟"};
                showPeriodDialog(periodItems);
            } else if (v.getId() == R.id.tv_vertical) {        //竖屏
                // Closing this screen goes back to the screen that opened it.
                finish();
            } else if (v.getId() == R.id.tv_zx) {        //加自选
                toggleZx();
            }
        }
    };

}
