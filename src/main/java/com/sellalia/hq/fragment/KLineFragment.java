/*
 * Shows a quote header and a K-line chart for the contract whose JSON is saved under the key
 * "hyinfo". When the fragment becomes visible, it reads that contract and sends two requests
 * through app.mHqNet: a quote query and a K-line query for the current period. Replies (what 100)
 * and pushes (what 101) arrive in handleUiMessage and are routed by arg1: 10 updates the header
 * views, and 32 updates the chart. The latest K-line set is kept in klineData so that a pushed bar
 * can replace its last entry. periodId and targetId track the chart's selections and are passed on
 * when the landscape screen is opened.
 */
package com.sellalia.hq.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pingan.paqq.R;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.bean.KLine;
import com.sellalia.common.bean.KLineData;
import com.sellalia.common.bean.SecurityInfo;
import com.sellalia.common.bean.ColoredText;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.bean.LoginBean;
import com.sellalia.common.protocol.QuoteRequests;
import com.sellalia.common.view.KLineFrameLayout;
import com.sellalia.hq.activity.LandscapeActivity;
import com.sellalia.main.activity.SubMainActivity;
import com.sellalia.utils.ClickFilter;
import com.sellalia.utils.LogUtils;
import com.sellalia.utils.DecimalUtils;
import com.sellalia.utils.StockUtils;

public class KLineFragment extends BaseFragment {
    private static final String TAG = KLineFragment.class.getSimpleName();
    private TextView tvNowPrice, tvZd, tvZf, tvName1, tvValue1, tvName2,
            tvValue2, tvName3, tvValue3, tvName4, tvValue4, tvName5,
            tvValue5, tvName6, tvValue6;
    private KLineFrameLayout klineView;
    private TextView tvLandscape;
    /**
     * Last full K-line set received as a reply; pushed single bars are merged into it, so it must
     * be filled by a reply before any push can take effect.
     */
    private KLineData klineData;
    /**
     * Period code sent in K-line requests; the default 1 equals toKLineType(4), which matches the
     * default periodId below.
     */
    private int periodType = 1;//默认K线周期
    private int mainTextColor;
    /**
     * Chart position of the selected period, kept raw so the landscape screen can restore the same
     * selection.
     */
    private int periodId = 4;
    /**
     * Indicator chosen in the chart, only forwarded to the landscape screen.
     */
    private int targetId = 0;

    public static KLineFragment initFragment() {
        KLineFragment fragment = new KLineFragment();
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_kline;
    }

    @Override
    public void initViews() {
        tvNowPrice = rootView.findViewById(R.id.tv_nowPrice); //现价
        tvZd = rootView.findViewById(R.id.tv_zd); //涨跌
        tvZf = rootView.findViewById(R.id.tv_zf); //涨幅
        tvName1 = rootView.findViewById(R.id.tv_name1);
        tvValue1 = rootView.findViewById(R.id.tv_value1);
        tvName2 = rootView.findViewById(R.id.tv_name2);
        tvValue2 = rootView.findViewById(R.id.tv_value2);
        tvName3 = rootView.findViewById(R.id.tv_name3);
        tvValue3 = rootView.findViewById(R.id.tv_value3);
        tvName4 = rootView.findViewById(R.id.tv_name4);
        tvValue4 = rootView.findViewById(R.id.tv_value4);
        tvName5 = rootView.findViewById(R.id.tv_name5);
        tvValue5 = rootView.findViewById(R.id.tv_value5);
        tvName6 = rootView.findViewById(R.id.tv_name6);
        tvValue6 = rootView.findViewById(R.id.tv_value6);
        klineView = rootView.findViewById(R.id.klineView);
        tvLandscape = rootView.findViewById(R.id.tv_Landscape);
        // Read once here and reused for every neutral-colored value in updateQuoteViews.
        mainTextColor = cn.feng.skin.manager.d.b.b().a(R.color.ql_text_main);
    }

    @Override
    public void initData() {
        // Opens the landscape chart with the same contract, period position and indicator packed
        // into a Bundle under the "bundle" extra.
        tvLandscape.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, LandscapeActivity.class);
                Bundle bundle = new Bundle();
                ZxStockInfo stock = getHyInfo();
                // Without a saved contract there is nothing to show, so no activity is started.
                if (stock == null) {
                    return;
                }
                bundle.putByte("market", stock.market);
                bundle.putString("zqdm", stock.code);
                bundle.putInt("periodId", periodId);
                bundle.putInt("targetId", targetId);
                intent.putExtra("bundle", bundle);
                context.startActivity(intent);
            }
        });
        klineView.setOnPeriodClickListerner(new KLineFrameLayout.OnPeriodClickListener() {
            @Override
            public void onPeriodSelected(int periodPos) {
                periodType = toKLineType(periodPos);
                periodId = periodPos;
                ZxStockInfo stock = getHyInfo();
                if (stock != null) {
                    requestKLineData(stock);
                }
            }

            @Override
            public void onTargetSelected(int id) {
                targetId = id;
            }
        });
    }

    /**
     * Loads data only when the host's checkedId equals 3, its drawer is closed and the fragment is
     * not hidden, so quote traffic is not sent for a page the user cannot see.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Assumes the host is a SubMainActivity; another host would throw ClassCastException here.
        SubMainActivity functionActivity = (SubMainActivity) getActivity();
        LogUtils.debug(TAG, "checkId:" + functionActivity.checkedId);
        if (functionActivity.checkedId == 3 && !functionActivity.drawerOpen && !isHidden()) {
            ZxStockInfo stock = getHyInfo();
            if (stock == null) {
                return;
            }
            LogUtils.info(TAG, "期权合约代码：" + stock.code + "市场：" + stock.market);
            requestStockData(stock.code, stock.market);
            requestKLineData(stock);
        }
    }

    @Override
    public void handleUiMessage(Message msg) {
        LogUtils.info(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
        switch (msg.what) {
            case 100: //应答
                switch (msg.arg1) {
                    case 10: //行情
                        if (msg.obj instanceof SecurityInfo) {
                            SecurityInfo stockInfo = (SecurityInfo) msg.obj;
                            updateQuoteViews(stockInfo);
                            klineView.setStockInfo(stockInfo);
                        }
                        break;
                    case 32: //K线
                        if (msg.obj instanceof KLineData) {
                            klineData = (KLineData) msg.obj;
                            // A reply replaces the whole chart data set and becomes the base that
                            // later pushes patch.
                            klineView.setKLineData(klineData);
                        }
                        break;
                }
                break;
            case 101: //推送
                switch (msg.arg1) {
                    case 10:
                        if (msg.obj instanceof SecurityInfo) {
                            updateQuoteViews((SecurityInfo) msg.obj);
                        }
                        break;
                    case 32:
                        if (msg.obj instanceof KLineData) {
                            KLineData newKlineData = (KLineData) msg.obj;
                            LogUtils.info(TAG, "推送获取K线的最后一条数据并更新K线数据,size:" + newKlineData.kLines.size());
                            // A push is merged only when it carries exactly one bar and a
                            // non-empty set has already arrived; anything else is ignored.
                            if (newKlineData != null
                                    && newKlineData.kLines.size() == 1
                                    && klineData != null
                                    && klineData.kLines.size() > 0) {
                                // Keeps the mark of the bar being replaced, so the updated bar
                                // keeps the existing bar's marking.
                                int mark = klineData.kLines.get(klineData.kLines.size() - 1).mark;
                                KLine kline = newKlineData.kLines.get(0);
                                kline.mark = mark;
                                // Replaces the last bar rather than appending; with 120 bars held,
                                // the list stays at 120 with a new final bar.
                                klineData.kLines.remove(klineData.kLines.size() - 1);
                                klineData.kLines.add(kline);
                                klineView.setKLineData(klineData);
                            }
                        }
                        break;
                }
                break;
        }
    }

    /**
     * Points the shared connection at this fragment's handler before sending, so the reply reaches
     * handleUiMessage here.
     */
    private void requestStockData(String code, byte market) {
        app.mHqNet.setHandler(handler);
        QuoteRequests.sendCodeNameQuery10(app.mHqNet, market, code);
    }

    /**
     * Builds the K-line query from the saved contract and the current periodType, narrowed to a
     * byte.
     */
    private void requestKLineData(ZxStockInfo stock) {
        LoginBean loginBean = new LoginBean();
        loginBean.code = stock.code;
        loginBean.market = stock.market;
        loginBean.period = (byte) periodType;
        app.mHqNet.setHandler(handler);
        QuoteRequests.sendQuery32(app.mHqNet, loginBean);
    }

    /**
     * Fills the header from a quote; it returns early once the fragment is detached, because views
     * and resources would no longer be usable.
     */
    private void updateQuoteViews(SecurityInfo stockInfo) {
        if (getActivity() == null || stockInfo == null) {
            return;
        }

        ZxStockInfo zxStockInfo = getHyInfo();
        // With no saved contract, the market is treated as 1, which selects the second layout
        // below.
        int market = zxStockInfo == null ? 1 : zxStockInfo.market;

        // Decimal places for prices: markets 1 and 2 use digits, any other market uses listedDate;
        // for example, market 3 takes listedDate.
        int price_decimal = (market == 1 || market == 2) ? stockInfo.digits : stockInfo.listedDate;
        ColoredText currentPriceItem = StockUtils.makeQuoteItem(context, stockInfo.tradeDate, price_decimal,
                stockInfo.state, stockInfo.state);

        //现价
        tvNowPrice.setText(currentPriceItem.text);
        tvNowPrice.setTextColor(currentPriceItem.textColor);
        // Only states -2 and 0 get an arrow icon; other states leave the current drawable
        // unchanged.
        switch (currentPriceItem.state) {
            case -2:
                tvNowPrice.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.down, 0, 0, 0);
                break;
            case 0:
                tvNowPrice.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.up, 0, 0, 0);
                break;
        }
        //涨跌
        ColoredText priceItem = StockUtils.makeColoredItem(context, stockInfo.subGroup, stockInfo.state, stockInfo.state, true);
        tvZd.setText(priceItem.text);
        tvZd.setTextColor(priceItem.textColor);

        ColoredText priceItem2 = StockUtils.makeColoredItem(context, stockInfo.preClose, 2, 2, true);
        tvZf.setText(priceItem2.text + "%");
        tvZf.setTextColor(priceItem2.textColor);
        // Markets other than 1 and 2 keep the layout's labels and only set values; markets 1 and 2
        // also rewrite every label.
        if (market != 1 && market != 2) {
            tvValue1.setText(DecimalUtils.divideFloatByPow10(stockInfo.askPrice3, 2, 2));
            tvValue1.setTextColor(mainTextColor);
            tvValue2.setText(String.valueOf(stockInfo.totalAmount / stockInfo.flags));
            tvValue2.setTextColor(getResources().getColor(R.color.ql_yellow));
            tvValue3.setText(DecimalUtils.divideFloatByPow10(stockInfo.bidPrice4, stockInfo.state, stockInfo.state));
            tvValue3.setTextColor(mainTextColor);
            tvValue4.setText(DecimalUtils.divideFloatByPow10(stockInfo.askVolume1, 2, 2));
            // The color follows the sign: positive is the up color, negative is the down color,
            // and zero is the main text color.
            if (stockInfo.askVolume1 > 0) {
                tvValue4.setTextColor(getResources().getColor(R.color.ql_price_up));
            } else if (stockInfo.askVolume1 < 0) {
                tvValue4.setTextColor(getResources().getColor(R.color.ql_price_down));
            } else {
                tvValue4.setTextColor(mainTextColor);
            }
            tvValue5.setText(String.valueOf(stockInfo.sessionStart / stockInfo.flags));
            tvValue5.setTextColor(getResources().getColor(R.color.ql_yellow));
            tvValue6.setText(DecimalUtils.divideFloatByPow10(stockInfo.bidPrice2, 2, 2) + "%");
            if (stockInfo.bidPrice2 > 0) {
                tvValue6.setTextColor(getResources().getColor(R.color.ql_price_up));
            } else if (stockInfo.bidPrice2 < 0) {
                tvValue6.setTextColor(getResources().getColor(R.color.ql_price_down));
            } else {
                tvValue6.setTextColor(mainTextColor);
            }
        } else {
            tvName1.setText("总量");
            // Total volume is formatted from sessionStart scaled by flags.
            String volume = ClickFilter.formatVolume(stockInfo.sessionStart, stockInfo.flags);
            tvValue1.setText(volume);
            tvValue1.setTextColor(getResources().getColor(R.color.ql_yellow));

            tvName2.setText("量比");
            tvValue2.setText(DecimalUtils.divideFloatByPow10(stockInfo.sortKey, 4, 4));


            tvName3.setText("最高");
            tvValue3.setText(DecimalUtils.divideFloatByPow10(stockInfo.unitSize, stockInfo.state, stockInfo.state));
            ColoredText priceItem3 = StockUtils.makeQuoteItem(context, stockInfo.unitSize, price_decimal, stockInfo.state, stockInfo.state);
            tvValue3.setText(priceItem3.text);
            tvValue3.setTextColor(priceItem3.textColor);

            tvName4.setText("金额");
            // Amount is formatted from sessionEnd with a fixed scale of 100.
            String amount = ClickFilter.formatVolume(stockInfo.sessionEnd, 100);
            tvValue4.setText(amount);
            tvName5.setText("换手");

            // When groupCode is 0, turnover is computed as a percentage of sessionStart over
            // totalShares; otherwise groupCode itself is shown as the percentage.
            if (stockInfo.groupCode == 0) {
                tvValue5.setText(StockUtils.formatPercent(stockInfo.sessionStart, stockInfo.totalShares));
            } else {
                tvValue5.setText(DecimalUtils.divideFloatByPow10(stockInfo.groupCode, stockInfo.state, stockInfo.state) + "%");
            }

            tvName6.setText("最低");
            // The low price uses the same decimal places as the current price, so all price fields
            // line up.
            ColoredText priceItem6 = StockUtils.makeQuoteItem(context, stockInfo.decimalMode, price_decimal, stockInfo.state, stockInfo.state);
            tvValue6.setText(priceItem6.text);
            tvValue6.setTextColor(priceItem6.textColor);
        }
    }

    /**
     * Reloads both quote and K-lines each time the fragment is shown again; unlike onResume, it
     * does not check the host's tab or drawer state.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden){
            ZxStockInfo stock = getHyInfo();
            if (stock == null) {
                return;
            }
            requestStockData(stock.code, stock.market);
            requestKLineData(stock);
        }
    }

    /**
     * Reads and parses the saved contract on every call, so callers always use the latest stored
     * one; it returns null when the stored string is missing or empty.
     */
    public ZxStockInfo getHyInfo() {
        String hyinfo = app.spUtils.getString("hyinfo");
        if (TextUtils.isEmpty(hyinfo)) {
            return null;
        }
        Gson gson = new Gson();
        return gson.fromJson(hyinfo, ZxStockInfo.class);
    }

    /**
     * Maps a chart position to a request period code: 0→4, 1→6, 2→7, 3→5, 5→2; position 4 and any
     * other value fall back to 1.
     */
    private int toKLineType(int periodPos) {
        int type = 1;
        switch (periodPos) {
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
     * Applies the same tab, drawer and hidden checks as onResume, but first guards against running
     * before the fragment is attached.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            if (getActivity() == null) {
                return;
            }

            SubMainActivity functionActivity = (SubMainActivity) getActivity();
            LogUtils.debug(TAG, "checkId:" + functionActivity.checkedId);
            if (functionActivity.checkedId == 3
                    && !functionActivity.drawerOpen && !isHidden()) {
                ZxStockInfo stock = getHyInfo();
                if (stock != null) {
                    LogUtils.info(TAG, "期权合约代码：" + stock.code + "市场：" + stock.market);
                    requestStockData(stock.code, stock.market);
                    requestKLineData(stock);
                }
            }
        }
        // The superclass is told about the visibility change only after any requests have been
        // sent.
        super.setUserVisibleHint(isVisibleToUser);
    }
}
