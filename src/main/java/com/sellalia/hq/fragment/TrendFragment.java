/*
 * Shows an intraday view of one security: a minute trend chart, a price header with six stat
 * cells, a right panel that switches between a ten-level bid/ask ladder and a list of recent
 * trades, and a list of news titles. The security is read from a JSON string in shared preferences
 * each time getHyInfo is called, so every request and market check depends on that stored value.
 * Quote (10), trade detail (14) and minute trend (33) requests go out when the fragment becomes
 * visible. Their replies come back through handleUiMessage, which routes them by what and arg1 to
 * the update methods. The replies set realStock, priceScale and trendItems, which list rows read
 * later when drawn; building the detail list needs realStock from an earlier quote reply. News
 * titles load through a presenter registered in initData and unregistered in onPause.
 */
package com.sellalia.hq.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pingan.paqq.R;
import com.sellalia.common.adapter.CommonListAdapter;
import com.sellalia.common.adapter.ViewHolder;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.bean.AccountBean;
import com.sellalia.common.bean.ListResponse;
import com.sellalia.common.bean.DetailRecord;
import com.sellalia.common.bean.SubjectRow;
import com.sellalia.common.bean.SecurityInfo;
import com.sellalia.common.bean.ColoredText;
import com.sellalia.common.bean.QuoteBean;
import com.sellalia.common.bean.TrendSeries;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.protocol.QuoteRequests;
import com.sellalia.common.view.TrendLayout;
import com.sellalia.hq.activity.LandscapeActivity;
import com.sellalia.main.activity.SubMainActivity;
import com.sellalia.news.NewsDetailActivity;
import com.sellalia.news.NewsTitlesActivity;
import com.sellalia.news.NewsTitlesView;
import com.sellalia.news.NewsPresenter;
import com.sellalia.news.NewsTitle;
import com.sellalia.news.NewsParams;
import com.sellalia.utils.ClickFilter;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.DisplayUtils;
import com.sellalia.utils.LogUtils;
import com.sellalia.utils.DecimalUtils;
import com.sellalia.utils.StockUtils;

import java.util.ArrayList;
import java.util.List;

public class TrendFragment extends BaseFragment implements View.OnClickListener, NewsTitlesView {

    /**
     * Tag for this fragment's debug and info log lines.
     */
    private static final String TAG11 = TrendFragment.class.getSimpleName();
    /**
     * Latest quote from a what 100 or 101 reply with arg1 10; detail rows read its flags and
     * reference prices when they are drawn.
     */
    private SecurityInfo realStock;
    private TrendLayout trendLayout;
    private TextView nowPrice, changeText, amplitudeText;

    //名称
    private TextView name1, name2, name3, name4, name5, name6;
    //数值
    private TextView value1, value2, value3, value4, value5, value6;
    //状态
    private TextView status, status3;
    private TextView landscapeButton;
    /**
     * Set once in initViews and used for neutral text in both lists and in the stat cells.
     */
    private int textMainColor;
    private boolean initialized = true;
    /**
     * Cumulative total volume from the previous quote; a change in it is what makes
     * updateLatestTrade append a live trade row.
     */
    private long lastVolume = 0;
    /**
     * Trade rows from the last arg1 14 reply. After refreshDetailList their time and price hold
     * running totals instead of deltas, and live trades are appended at the tail.
     */
    private List<DetailRecord> trendItems;
    /**
     * Decimal places used for detail prices, copied from the quote's state field on what 100
     * replies; it stays 2 until such a reply arrives.
     */
    private int priceScale = 2;
    private RadioGroup detailsGroup;
    private ListView buySellList, detailList;
    private CommonListAdapter<DetailRecord> detailAdapter;
    private LinearLayout rightPanel, trendPanel;
    private ImageView toggleButton;
    private RadioButton buySellRadio, detailRadio;
    private FrameLayout contentFrame;
    /**
     * Whether the user wants the right panel open. iv_btn toggles it, and updateBuySellList checks
     * it so a quote does not reopen a panel the user closed.
     */
    private boolean detailsShown = true;

    private LinearLayout newsPanel;
    private ListView newsList;
    private TextView moreButton;

    /**
     * Created in initData only when the market has news; otherwise it stays null, which onPause
     * checks.
     */
    private NewsPresenter<TrendFragment> newsPresenter = null;
    private CommonListAdapter<NewsTitle> newsAdapter = null;

    private boolean isIndex = false; //判断成交明细显示颜色及基准价

    /**
     * Creates a bare instance; the security to show comes from preferences, not from fragment
     * arguments.
     */
    public static TrendFragment initFragment() {
        return new TrendFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_trend;
    }

    /**
     * Binds the views from rootView and wires the radio group and the more-news link. It reads no
     * quote data, so it needs no selected security.
     */
    @Override
    public void initViews() {
        trendLayout = (TrendLayout) rootView.findViewById(R.id.trendView);

        nowPrice = (TextView) rootView.findViewById(R.id.tv_nowPrice);
        changeText = (TextView) rootView.findViewById(R.id.tv_zd);
        amplitudeText = (TextView) rootView.findViewById(R.id.tv_zf);
        name1 = (TextView) rootView.findViewById(R.id.tv_name1);
        value1 = (TextView) rootView.findViewById(R.id.tv_value1);
        name2 = (TextView) rootView.findViewById(R.id.tv_name2);
        value2 = (TextView) rootView.findViewById(R.id.tv_value2);
        name3 = (TextView) rootView.findViewById(R.id.tv_name3);
        value3 = (TextView) rootView.findViewById(R.id.tv_value3);
        name4 = (TextView) rootView.findViewById(R.id.tv_name4);
        value4 = (TextView) rootView.findViewById(R.id.tv_value4);
        name5 = (TextView) rootView.findViewById(R.id.tv_name5);
        value5 = (TextView) rootView.findViewById(R.id.tv_value5);
        name6 = (TextView) rootView.findViewById(R.id.tv_name6);
        value6 = (TextView) rootView.findViewById(R.id.tv_value6);
        status = (TextView) rootView.findViewById(R.id.tv_status);
        status3 = (TextView) rootView.findViewById(R.id.tv_status3);
        landscapeButton = (TextView) rootView.findViewById(R.id.tv_Landscape);
        textMainColor = cn.feng.skin.manager.d.b.b().a(R.color.ql_text_main);

        detailsGroup = (RadioGroup) rootView.findViewById(R.id.rg_details);
        buySellList = (ListView) rootView.findViewById(R.id.lv_bs);
        detailList = (ListView) rootView.findViewById(R.id.lv_detail);
        rightPanel = (LinearLayout) rootView.findViewById(R.id.ll_rigth);
        trendPanel = (LinearLayout) rootView.findViewById(R.id.ll_trendView);
        contentFrame = (FrameLayout) rootView.findViewById(R.id.fl_content);
        toggleButton = (ImageView) rootView.findViewById(R.id.iv_btn);
        buySellRadio = (RadioButton) rootView.findViewById(R.id.rb_buysell);
        detailRadio = (RadioButton) rootView.findViewById(R.id.rb_detail);
        // The listener switches which of the two lists is visible; initData checks the buy/sell
        // radio, which fires it.
        detailsGroup.setOnCheckedChangeListener(radioCheckListener);

        newsPanel = (LinearLayout) rootView.findViewById(R.id.ll_news);
        newsList = (ListView) rootView.findViewById(R.id.lv_news);
        moreButton = (TextView) rootView.findViewById(R.id.tv_more);
        moreButton.setOnClickListener(moreClickListener);
    }

    /**
     * Sets the starting state: the right panel and its toggle are hidden until a quote with levels
     * arrives, and news is enabled only for markets other than 18 and 19.
     */
    @Override
    public void initData() {
        landscapeButton.setOnClickListener(this);
        toggleButton.setOnClickListener(this);

        // Both stay hidden until updateBuySellList receives a quote whose levelFlag is not 1.
        rightPanel.setVisibility(View.GONE);
        toggleButton.setVisibility(View.GONE);


        ZxStockInfo hyInfo = getHyInfo();
        isIndex = hyInfo != null && (hyInfo.market == 1 || hyInfo.market == 2);//判断成交明细显示颜色

        // When no security is stored, this check fails and the news panel is hidden as well.
        if (hyInfo != null && hyInfo.market != 18 && hyInfo.market != 19) {
            newsAdapter = new CommonListAdapter<NewsTitle>(context, R.layout.ql_item_listview_news_title2) {
                @Override
                protected void convert(ViewHolder holder, NewsTitle item) {
                    holder.setText(R.id.tv_label, item.title);
                    holder.setText(R.id.tv_date, item.date);
                }
            };
            newsList.setAdapter(newsAdapter);
            newsList.setOnItemClickListener(newsItemClickListener);
            newsPresenter = new NewsPresenter<>(this);
            // register2 is called before loadTitles; onPause calls unregister2 as its counterpart.
            newsPresenter.register2();
            newsPresenter.loadTitles();
        } else {
            // 该市场没有资讯
            newsPanel.setVisibility(View.GONE);
        }
        // Checking this radio fires radioCheckListener, so the ladder list starts visible and the
        // detail list hidden.
        buySellRadio.setChecked(true);

    }

    /**
     * Refreshes only when the host's checked tab is 2, its drawer is closed and this fragment is
     * not hidden. The host must be a SubMainActivity, since it is cast without a check.
     */
    @Override
    public void onResume() {
        super.onResume();
        SubMainActivity activity = (SubMainActivity) getActivity();
        LogUtils.debug(TAG11, "checkId:" + activity.checkedId);
        if (activity.checkedId == 2 && !activity.drawerOpen && !isHidden()) {
            requestQuote();
            requestTrendData();
            requestDetailData();
        }
    }

    /**
     * Routes network replies. What 100 carries quote (arg1 10), trade detail (14) or minute trend
     * (33) replies; what 101 carries quote updates only. Any other pair is ignored.
     */
    @Override
    public void handleUiMessage(Message msg) {
        LogUtils.info(TAG11, "what:" + msg.what + " arg1:" + msg.arg1);
        switch (msg.what) {
            case 100://行情
                if (msg.arg1 == 10) {//实时行情
                    if (msg.obj instanceof SecurityInfo) {
                        SecurityInfo security = (SecurityInfo) msg.obj;
                        realStock = security;
                        updatePriceInfo(security);//更新价格信息
                        // Only what 100 replies update priceScale; what 101 quotes keep the
                        // previous scale for the detail rows.
                        this.priceScale = security.state;
                        trendLayout.setRealStock(security);
                        updateBuySellList(security);//更新买卖档位
                        // Runs after the price and ladder updates and compares this quote's total
                        // volume with lastVolume.
                        updateLatestTrade(security);//更新最近成交数据
                    }
                } else if (msg.arg1 == 14) {//成交明细
                    if (msg.obj instanceof ListResponse) {
                        // The list is replaced wholesale, and refreshDetailList then builds a new
                        // adapter for it.
                        trendItems = ((ListResponse) msg.obj).records;
                        refreshDetailList();
                    }

                } else if (msg.arg1 == 33) {//分钟走势
                    if (msg.obj instanceof TrendSeries) {
                        TrendSeries data = (TrendSeries) msg.obj;
                        updateTrendChart(data);
                    }
                }
                break;
            // Same quote handling as arg1 10 under what 100, except that priceScale is not
            // changed.
            case 101:
                if (msg.arg1 == 10) {//实时行情
                    if (msg.obj instanceof SecurityInfo) {
                        SecurityInfo security = (SecurityInfo) msg.obj;
                        realStock = security;
                        updatePriceInfo(security);
                        trendLayout.setRealStock(security);
                        updateBuySellList(security);

                        updateLatestTrade(security);
                    }
                }
                break;
        }
    }

    /**
     * Turns delta-coded detail rows into absolute values and installs a new adapter for them.
     * Returns at once on a null or empty list. It needs realStock from an earlier quote, because
     * hands and the row colors read from it.
     */
    private void refreshDetailList() {
        if (this.trendItems == null
                || this.trendItems.size() == 0) {
            return;
        }
        // 时间和价格为差值，累加还原
        int a = 0;
        // Running sums turn deltas into values. For example, time deltas 930, 1, 2 become 930,
        // 931, 933, and price deltas 1000, 5, -3 become 1000, 1005, 1002. Each row is changed in
        // place, so a list must pass through this loop only once.
        int b = 0;
        for (DetailRecord d : this.trendItems) {
            a += d.time;
            b += d.price;
            d.time = a;
            d.price = b;
            // Integer division by the quote's flags value. For example, volume 550 with flags 100
            // gives 5 hands, and the remainder is dropped.
            d.hands = d.volume / realStock.flags.shortValue();
        }
        detailAdapter = new CommonListAdapter<DetailRecord>(context, R.layout.ql_trend_list_item, trendItems) {
            @Override
            public void convert(ViewHolder holder, DetailRecord data) {
                // Each row gets an equal share of the frame height, less 0.5 and a 2-pixel gap.
                // For example, a 400-pixel frame with 10 rows gives (int)(40.0 - 0.5) - 2 = 37.
                int itemh = (int) (contentFrame.getHeight()
                        * 1.0f / trendItems.size() - 0.5) - 2;
                AbsListView.LayoutParams param = new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT, itemh);
                holder.getConvertView().setLayoutParams(param);
                // Live rows appended by updateLatestTrade use compact time formatting; rows from
                // the detail reply use formatDuration.
                holder.setText(R.id.tv_item_sub_sell, (data.live) ? DateUtils.formatCompactTime(data.time) :
                        DateUtils.formatDuration(data.time));
                holder.setText(R.id.tv_item_sub_num,
                        DecimalUtils.divideFloatByPow10((float) data.price, priceScale, priceScale));
                holder.setText(R.id.tv_item_sub_dj, data.hands + "");

                // For markets 1 and 2 the hands column uses one fixed color. Otherwise direction 0
                // is drawn in the up color, 1 in the down color, and any other value in the main
                // text color.
                if (isIndex) {
                    holder.setTextColor(R.id.tv_item_sub_dj, getResources().getColor(
                            R.color.ql_detail_title_text));
                } else {
                    if (data.direction == 0) {
                        holder.setTextColor(R.id.tv_item_sub_dj,
                                getResources().getColor(R.color.ql_price_up));
                    } else if (data.direction == 1) {
                        holder.setTextColor(R.id.tv_item_sub_dj,
                                getResources().getColor(R.color.ql_price_down));
                    } else {
                        holder.setTextColor(R.id.tv_item_sub_dj, textMainColor);
                    }
                }

                // The price color compares the row against preClose for markets 1 and 2 and
                // against preSettle otherwise. An equal price stays in the main text color.
                int value_price = 0;
                if (isIndex) {
                    value_price = realStock.preClose;
                } else {
                    value_price = realStock.preSettle;
                }
                if (data.price > value_price) {
                    holder.setTextColor(R.id.tv_item_sub_num,
                            getResources().getColor(R.color.ql_price_up));
                } else if (data.price < value_price) {
                    holder.setTextColor(R.id.tv_item_sub_num,
                            getResources().getColor(R.color.ql_price_down));
                } else {
                    holder.setTextColor(R.id.tv_item_sub_num, textMainColor);
                }
                holder.setTextColor(R.id.tv_item_sub_sell, textMainColor);
            }
        };
        this.detailList.setAdapter(this.detailAdapter);
    }

    /**
     * Builds an eleven-row ladder (asks 5 to 1, a divider, bids 1 to 5) and sets a new adapter on
     * each quote. Returns early when levelFlag is 1, leaving the panel and toggle as they were.
     * The price and volume arrays must hold at least five entries.
     */
    private void updateBuySellList(SecurityInfo security) {
        if (security.levelFlag == 1) {
            return;
        }
        // Showing the panel respects detailsShown, but the toggle is shown whenever a quote has
        // levels.
        if (this.detailsShown) {
            rightPanel.setVisibility(View.VISIBLE);
        }
        toggleButton.setVisibility(View.VISIBLE);
        // Scale here depends on the quote's dataType, while updatePriceInfo picks it by the stored
        // market.
        int scale = (security.dataType == 1 || security.dataType == 2) ? security.digits
                : security.preSettle;
        final List<SubjectRow> items = new ArrayList<SubjectRow>();
        // Asks are listed from level 5 down to level 1 so that the best ask sits just above the
        // divider; array index 4 holds level 5.
        items.add(new SubjectRow("卖5",
                StockUtils.makeSignedItem(context, security.askPrices[4], scale, security.state, security.state),
                ClickFilter.formatVolume(security.askVolumes[4], security.flags.shortValue())));
        items.add(new SubjectRow("卖4",
                StockUtils.makeSignedItem(context, security.askPrices[3], scale, security.state, security.state),
                ClickFilter.formatVolume(security.askVolumes[3], security.flags.shortValue())));
        items.add(new SubjectRow("卖3",
                StockUtils.makeSignedItem(context, security.askPrices[2], scale, security.state, security.state),
                ClickFilter.formatVolume(security.askVolumes[2], security.flags.shortValue())));
        items.add(new SubjectRow("卖2",
                StockUtils.makeSignedItem(context, security.askPrices[1], scale, security.state, security.state),
                ClickFilter.formatVolume(security.askVolumes[1], security.flags.shortValue())));
        items.add(new SubjectRow("卖1",
                StockUtils.makeSignedItem(context, security.askPrices[0], scale, security.state, security.state),
                ClickFilter.formatVolume(security.askVolumes[0], security.flags.shortValue())));

        // Placeholder at index 5 that the adapter draws as the divider; its price is null and its
        // volume is empty.
        items.add(new SubjectRow("", null, ""));

        items.add(new SubjectRow("买1",
                StockUtils.makeSignedItem(context, security.bidPrices[0], scale, security.state, security.state),
                ClickFilter.formatVolume(security.bidVolumes[0], security.flags.shortValue())));
        items.add(new SubjectRow("买2",
                StockUtils.makeSignedItem(context, security.bidPrices[1], scale, security.state, security.state),
                ClickFilter.formatVolume(security.bidVolumes[1], security.flags.shortValue())));
        items.add(new SubjectRow("买3",
                StockUtils.makeSignedItem(context, security.bidPrices[2], scale, security.state, security.state),
                ClickFilter.formatVolume(security.bidVolumes[2], security.flags.shortValue())));
        items.add(new SubjectRow("买4",
                StockUtils.makeSignedItem(context, security.bidPrices[3], scale, security.state, security.state),
                ClickFilter.formatVolume(security.bidVolumes[3], security.flags.shortValue())));
        items.add(new SubjectRow("买5",
                StockUtils.makeSignedItem(context, security.bidPrices[4], scale, security.state, security.state),
                ClickFilter.formatVolume(security.bidVolumes[4], security.flags.shortValue())));
        CommonListAdapter<SubjectRow> adapter = new CommonListAdapter<SubjectRow>(context, R.layout.ql_trend_list_item, items) {
            @Override
            public void convert(ViewHolder holder, SubjectRow data) {

                float dpHeight = DisplayUtils.dpToPx(context, 4.0f);
                float showHeight = contentFrame.getHeight() - dpHeight;
                // Divides by items.size() - 1, which is 10, because the divider row takes only a
                // third of a normal row. For example, a 404-pixel frame less 4 dp (4 px at density
                // 1) gives (int)(40.0 - 0.5) - 2 = 37, and the divider is 37 / 3 = 12 pixels.
                int itemh = (int) (showHeight * 1.0f / (items.size() - 1) - 0.5) - 2;

                // 第5行为买卖分隔线
                if (holder.getPosition() == 5) {
                    AbsListView.LayoutParams param = new AbsListView.LayoutParams(
                            AbsListView.LayoutParams.MATCH_PARENT, itemh / 3);
                    holder.getConvertView().setLayoutParams(param);
                    holder.setVisible(R.id.divider, true);
                    holder.setVisible(R.id.tv_item_sub_sell, false);
                    holder.setVisible(R.id.tv_item_sub_num, false);
                    holder.setVisible(R.id.tv_item_sub_dj, false);
                } else {
                    AbsListView.LayoutParams param = new AbsListView.LayoutParams(
                            AbsListView.LayoutParams.MATCH_PARENT, itemh);
                    holder.getConvertView().setLayoutParams(param);
                    holder.setText(R.id.tv_item_sub_sell, data.label);

                    //价格显示及颜色设置
                    TextView num = (TextView) holder.findView(R.id.tv_item_sub_num);
                    // A null price shows "---", and the text color is set only when a price
                    // exists.
                    num.setText(data.price == null ? "---" : data.price.text);
                    if (data.price != null) {
                        num.setTextColor(data.price.textColor);
                    }

                    TextView dj = (TextView) holder.findView(R.id.tv_item_sub_dj);
                    // Volume must not be null here, since equals is called on it. "0" shows "----"
                    // in gray, an empty string leaves the cell untouched, and any other value is
                    // shown in a fixed gold color.
                    if (data.volume.equals("0")) {
                        holder.setText(R.id.tv_item_sub_dj, "----");
                        dj.setTextColor(Color.GRAY);
                    } else if (!TextUtils.isEmpty(data.volume)) {
                        holder.setText(R.id.tv_item_sub_dj, data.volume);
                        dj.setTextColor(Color.rgb(200, 152, 53));
                    }
                    holder.setTextColor(R.id.tv_item_sub_sell, textMainColor);
                }
            }
        };

        // Because a new adapter is set for every quote, the ladder is fully rebuilt on each
        // update.
        this.buySellList.setAdapter(adapter);
    }

    private void updateLatestTrade(SecurityInfo security) {
        // Live trades are merged only after a detail response has built both the list and its
        // adapter. Quotes arriving earlier only update lastVolume.
        if (this.trendItems == null
                || this.trendItems.size() == 0
                || this.detailAdapter == null) {
            this.lastVolume = security.totalVolume;
            return;
        }
        // A trade row is appended only when the total volume moves.
        if (this.lastVolume != security.totalVolume) {
            // The row is built from the quote's current trade fields; hands use the same flags
            // divisor as refreshDetailList.
            DetailRecord d = new DetailRecord();
            d.price = security.tradeDate;
            d.volume = security.currentVolume;
            d.hands = security.currentVolume / security.flags.shortValue();
            d.time = security.tradeTime;
            d.live = true;
            d.direction = security.direction;
            // The oldest row is removed before the new one is added, so the count stays fixed (ten
            // rows stay ten) and the row height the adapter computes from trendItems.size() still
            // fits the frame.
            this.trendItems.remove(0);
            this.trendItems.add(d);
            this.detailAdapter.setData(this.trendItems);
        }
        // Updated on both paths, so the next comparison uses this quote's total.
        this.lastVolume = security.totalVolume;
    }

    /**
     * Each request method returns quietly when no security is stored. Before sending, it points
     * the shared quote connection at this fragment's handler so the reply comes back here.
     */
    private void requestQuote() {
        ZxStockInfo hyInfo = getHyInfo();
        if (hyInfo == null) {
            return;
        }
        app.mHqNet.setHandler(handler);
        QuoteRequests.sendCodeNameQuery10(app.mHqNet, hyInfo.market, hyInfo.code);
    }

    private void requestTrendData() {
        ZxStockInfo hyInfo = getHyInfo();
        if (hyInfo == null) {
            return;
        }
        QuoteBean stock = new QuoteBean();
        stock.code = hyInfo.code;
        stock.market = hyInfo.market;
        stock.start = 0;
        app.mHqNet.setHandler(handler);
        QuoteRequests.sendTradeQuery33(app.mHqNet, stock);
    }

    private void requestDetailData() {
        ZxStockInfo hyInfo = getHyInfo();
        if (hyInfo == null) {
            return;
        }
        app.mHqNet.setHandler(handler);
        AccountBean stockKey = new AccountBean();
        stockKey.code = hyInfo.code;
        stockKey.market = hyInfo.market;
        // Ten detail rows are requested; updateLatestTrade keeps that count as live trades arrive.
        stockKey.count = 10;
        QuoteRequests.sendStockListQuery14(app.mHqNet, stockKey);
    }


    /**
     * Fills the price header and the six stat cells. For markets 1 and 2 it relabels the cells
     * (total, volume ratio, high, amount, turnover, low). Other markets keep the layout's labels
     * and show rate, total amount, price, difference, total volume and difference percent, plus
     * two status texts.
     */
    private void updatePriceInfo(SecurityInfo security) {
        if (getActivity() == null || security == null) {
            return;
        }
        // 获取市场
        ZxStockInfo hyInfo = getHyInfo();
        // With no stored security, market defaults to 1 and the markets 1 and 2 branch is taken.
        byte market = 1;
        if (hyInfo != null) {
            market = hyInfo.market;
        }
        int scale = (market == 1 || market == 2) ? security.digits
                : security.preSettle;
        ColoredText v = StockUtils.makeQuoteItem(context,
                security.tradeDate, scale, security.state, security.state);
        nowPrice.setText(v.text);
        nowPrice.setTextColor(v.textColor);
        // State -2 shows the down arrow and 0 the up arrow; any other state leaves the drawable as
        // it was.
        switch (v.state) {
            case -2:
                nowPrice.setCompoundDrawablesWithIntrinsicBounds(
                        R.mipmap.down, 0, 0, 0);
                break;
            case 0:
                nowPrice.setCompoundDrawablesWithIntrinsicBounds(
                        R.mipmap.up, 0, 0, 0);
                break;
        }
        ColoredText e2 = StockUtils.makeColoredItem(context,
                security.change, security.state, security.state, true);
        changeText.setText(e2.text);
        changeText.setTextColor(e2.textColor);
        // changeRate is always formatted with two decimals, and a percent sign is appended.
        ColoredText f2 = StockUtils.makeColoredItem(context,
                security.changeRate, 2, 2, true);
        amplitudeText.setText(f2.text + "%");
        amplitudeText.setTextColor(f2.textColor);

        if (market != 1 && market != 2) {
            value1.setText(DecimalUtils.divideFloatByPow10((float) security.rateValue, 2, 2));
            value1.setTextColor(textMainColor);
            // Totals are divided by the quote's flags value, and the integer result is shown.
            value2.setText(String.valueOf(security.totalAmount / security.flags.shortValue()));
            value2.setTextColor(getResources().getColor(R.color.ql_yellow));
            value3.setText(DecimalUtils.divideFloatByPow10((float) security.priceValue, (int) security.state, (int) security.state));
            value3.setTextColor(textMainColor);
            value4.setText(DecimalUtils.divideFloatByPow10((float) security.diffValue, 2, 2));
            // Zero keeps the main text color; positive and negative values use the up and down
            // colors.
            if (security.diffValue > 0) {
                value4.setTextColor(getResources().getColor(R.color.ql_price_up));
            } else if (security.diffValue < 0) {
                value4.setTextColor(getResources().getColor(R.color.ql_price_down));
            } else {
                value4.setTextColor(textMainColor);
            }
            value5.setText(String.valueOf(security.totalVolume / security.flags.shortValue()));
            value5.setTextColor(getResources().getColor(R.color.ql_yellow));
            value6.setText(DecimalUtils.divideFloatByPow10((float) security.diffPercent, 2, 2)
                    + "%");
            if (security.diffPercent > 0) {
                value6.setTextColor(getResources().getColor(R.color.ql_price_up));
            } else if (security.diffPercent < 0) {
                value6.setTextColor(getResources().getColor(R.color.ql_price_down));
            } else {
                value6.setTextColor(textMainColor);
            }
            // 状态
            status.setText(StockUtils.getTradeStatusText(
                    security.tradeStatus));
            status3.setText(StockUtils.getRestrictionText(
                    security.tradeStatus));

        } else {
            name1.setText("总量");
            String zl = ClickFilter.formatVolume(security.totalVolume, security.flags.shortValue());//总量
            value1.setText(zl);
            value1.setTextColor(getResources().getColor(R.color.ql_yellow));

            name2.setText("量比");
            value2.setText(DecimalUtils.divideFloatByPow10((float) security.volumeRatio, 4, 4));

            name3.setText("最高");
            value3.setText(
                    DecimalUtils.divideFloatByPow10((float) security.highPrice, (int) security.state, (int) security.state));
            ColoredText high = StockUtils.makeQuoteItem(context,
                    security.highPrice, scale, security.state, security.state);
            value3.setText(high.text);
            value3.setTextColor(high.textColor);
            name4.setText("金额");
            // Amount is formatted with a fixed divisor of 100 instead of the flags value used for
            // volume.
            String total = ClickFilter.formatVolume(security.amount, 100);
            value4.setText(total);
            name5.setText("换手");
            // A zero turnover is computed from total volume and float shares; otherwise the stored
            // value is formatted with state decimals and a percent sign.
            if (security.turnover == 0) {
                String str = StockUtils.formatPercent(security.totalVolume, security.floatShares);
                value5.setText(str);
            } else {
                value5.setText(
                        DecimalUtils.divideFloatByPow10((float) security.turnover, (int) security.state, (int) security.state) + "%");
            }
            name6.setText("最低");
            ColoredText low = StockUtils.makeQuoteItem(context, security.lowPrice,
                    scale, security.state, security.state);
            value6.setText(low.text);
            value6.setTextColor(low.textColor);
        }
    }

    /**
     * The chart needs the market along with the series; without a stored security the series is
     * dropped.
     */
    private void updateTrendChart(TrendSeries data) {
        ZxStockInfo hyInfo = getHyInfo();
        if (hyInfo == null) {
            return;
        }
        trendLayout.setTrendData(data, hyInfo.market);
    }

    /**
     * Refreshes when the fragment is shown again, without the tab and drawer check used in
     * onResume.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            requestQuote();
            requestTrendData();
            requestDetailData();
        }
    }

    /**
     * Parses the stored JSON on every call, so a changed selection is seen by the next request. A
     * null or empty string returns null; callers then skip their work or, in updatePriceInfo, fall
     * back to market 1.
     */
    public ZxStockInfo getHyInfo() {
        String json = app.spUtils.getString("hyinfo");
        if (!TextUtils.isEmpty(json)) {
            Gson gson = new Gson();
            return gson.fromJson(json, ZxStockInfo.class);
        } else {
            return null;
        }
    }

    /**
     * Uses the same guard as onResume, but only when the fragment becomes visible while attached.
     * The hint is passed to super after the requests are sent.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            if (getActivity() != null) {
                SubMainActivity activity = (SubMainActivity) getActivity();
                LogUtils.debug(TAG11, "checkId:" + activity.checkedId);
                if (activity.checkedId == 2 && !activity.drawerOpen && !isHidden()) {
                    requestQuote();
                    requestTrendData();
                    requestDetailData();
                }
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * The landscape button opens a full-screen chart for the stored security, and iv_btn opens or
     * closes the right panel.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_Landscape) {
            Intent intent = new Intent(context, LandscapeActivity.class);
            Bundle bundle = new Bundle();
            ZxStockInfo hyInfo = getHyInfo();
            // Without a stored security the intent is dropped and nothing starts.
            if (hyInfo == null) {
                return;
            }
            // The market and code travel inside a nested bundle under the key "bundle".
            bundle.putByte("market", hyInfo.market);
            bundle.putString("zqdm", hyInfo.code);
            intent.putExtra("bundle", bundle);
            context.startActivity(intent);
        } else if (id == R.id.iv_btn) {
            // Flips detailsShown, the panel's visibility and the arrow icon together, so the icon
            // always points the way the next tap will move the panel.
            if (this.detailsShown) {
                this.detailsShown = false;
                this.rightPanel.setVisibility(View.GONE);
                this.toggleButton.setImageResource(R.mipmap.ql_btn_trend_left);
            } else {
                this.detailsShown = true;
                this.rightPanel.setVisibility(View.VISIBLE);
                this.toggleButton.setImageResource(R.mipmap.ql_btn_trend_right);
            }
        }
    }

    /**
     * Shows one of the two right-panel lists and hides the other; any other id changes nothing.
     */
    private RadioGroup.OnCheckedChangeListener radioCheckListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup rg, int id) {
            if (id == R.id.rb_buysell) {
                buySellList.setVisibility(View.VISIBLE);
                detailList.setVisibility(View.GONE);
            } else if (id == R.id.rb_detail) {
                buySellList.setVisibility(View.GONE);
                detailList.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Opens the detail for a tapped title, passing its bhName under "bh_name". The position
     * indexes the news adapter directly.
     */
    private AdapterView.OnItemClickListener newsItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            Intent intent = new Intent(getActivity(), NewsDetailActivity.class);
            NewsTitle title = (NewsTitle) newsAdapter.getItem(i);
            intent.putExtra("bh_name", title.bhName);
            startActivity(intent);
        }
    };

    /**
     * Opens the full news title list; no security is passed along.
     */
    private View.OnClickListener moreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            startActivity(new Intent(getActivity(), NewsTitlesActivity.class));
        }
    };

    /**
     * Unregisters the presenter only when initData created it.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (newsPresenter != null) {
            newsPresenter.unregister2();
        }
    }

    /**
     * Returns null when no security is stored. Otherwise it asks for news type 2, keyed by the
     * security's code and market.
     */
    @Override
    public NewsParams getTitleQuery() {
        NewsParams q = null;
        ZxStockInfo hyInfo = getHyInfo();
        if (hyInfo == null) {
            return q;
        }
        q = new NewsParams();
        q.market = Byte.valueOf(hyInfo.market);
        q.keyword = hyInfo.code;
        q.newsType = 2;
        return q;
    }

    /**
     * A null or empty result hides the whole news panel; otherwise the more link is shown and the
     * adapter gets the titles.
     */
    @Override
    public void showTitles(List<NewsTitle> titles) {
        if (titles != null && titles.size() != 0) {
            moreButton.setVisibility(View.VISIBLE);
            newsAdapter.setData(titles);
        } else {
            newsPanel.setVisibility(View.GONE);
        }
    }
}
