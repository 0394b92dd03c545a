/*
 * Shows option holdings grouped into the combination strategies they could be declared as, and
 * submits those declarations. Loading runs as a chain: initFragment sends the 218 query;
 * updateHoldings turns each reply row into a PositionItem and sends one 252 detail query per row;
 * the last 252 reply sends one quote query, whose reply handler2 merges into the holdings;
 * buildCombinations then pairs them into seven strategy lists. The type list picks, by index,
 * which of those lists the group list shows. Clicking a group row sends a 112 count query, its
 * reply opens a count dialog, confirming sends a 113 order, and that reply restarts the chain.
 * holdings, orderRequests, pendingCount and groupedResults are shared across these steps, so each
 * new 218 reply resets them.
 */
package com.sellalia.options.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pingan.paqq.R;
import com.sellalia.common.adapter.CommonListAdapter;
import com.sellalia.common.adapter.ViewHolder;
import com.sellalia.common.app.PayloadHolder;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.bean.AccountParams;
import com.sellalia.common.bean.CombinationItem;
import com.sellalia.common.bean.MenuItem;
import com.sellalia.common.bean.OrderCache;
import com.sellalia.common.bean.OrderRequest;
import com.sellalia.common.bean.PositionItem;
import com.sellalia.common.bean.SecurityInfo;
import com.sellalia.common.protocol.QuoteRequests;
import com.sellalia.common.protocol.RecordSet;
import com.sellalia.common.protocol.ResponsePacket;
import com.sellalia.common.view.GroupDepositDialog;
import com.sellalia.options.activity.LockUnlockActivity;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.DecimalUtils;
import com.sellalia.utils.LogUtils;
import com.sellalia.utils.StockUtils;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Fields such as app, context, rootView, handler, screenWidth and tradeConfig are not declared
 * here, so they come from BaseFragment.
 */
public class CombinationFragment extends BaseFragment {
    private static final String logTag = CombinationFragment.class.getSimpleName();
    private CommonListAdapter<String> typeAdapter;
    private CommonListAdapter<CombinationItem> groupAdapter;
    private ListView typeListView;
    private ListView groupListView;
    private LinearLayout titleLayout;
    private ProgressBar progressBar;
    private CombinationItem selectedItem;
    /**
     * Holds one record-set field number per configured column, in column order. Row rendering
     * reads indices 0 to 5, so at least six columns must be configured.
     */
    protected List<Integer> fieldKeys = new ArrayList<>();//列表各列的字段号
    private int dividerColor;

    /**
     * Field number read from config key ccfx. updateHoldings reads each row's direction from it,
     * and buildCombinations sorts direction 0 and direction 1 into separate lists.
     */
    private int directionKey;//持仓方向
    /**
     * These keys are found in initColumns by substring-matching column labels. A key whose label
     * never matches keeps its default of 0.
     */
    private int avgPriceKey;//均价
    private int lastPriceKey;//现价
    private int contractNameKey;//合约名称
    private int profitLossKey;//盈亏

    /**
     * -1 means no group row is highlighted. A type change resets it to -1.
     */
    private int selectedGroupPosition = -1;//点击item的位置
    /**
     * Indexes both the type list and groupedResults, and starts on the first type.
     */
    private int selectedTypePosition = 0;//点击Type的位置
    private List<PositionItem> holdings = new ArrayList<>();//期权持仓
    private List<String> typeNames = new ArrayList<>();//组合类型名称
    private List<String> typeCodes = new ArrayList<>();//组合类型代码
    /**
     * Counts the 252 replies still awaited. updateHoldings sets it to the row count, each reply
     * decrements it, and the quote query fires when it reaches zero.
     */
    private int pendingCount = -1;
    /**
     * One quote request per holding, appended in the same loop as holdings, so the quote reply can
     * be matched to holdings by position.
     */
    List<SecurityInfo> orderRequests = new ArrayList<>();//行情查询对象集
    /**
     * Seven strategy lists filled by buildCombinations, in the same index order as the type list.
     */
    List<List<CombinationItem>> groupedResults = new ArrayList<>();
    /**
     * Read only to fill blank underlying names after quotes merge. It stays null when no menu
     * could be loaded.
     */
    private OrderCache tradeMenu = null;
    /**
     * Read from the login section. The value 208 enables the fallback profit/loss calculation in
     * handler2.
     */
    private int brokerCode;
    /**
     * Receives quote-network replies. It only gets them after the last 252 reply hands app.mHqNet
     * this handler.
     */
    private Handler handler2 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LogUtils.info(logTag, "what:" + msg.what + " arg1:" + msg.arg1);
            switch (msg.what) {
                // These codes only stop the spinner; nothing is rebuilt.
                case -100:
                case 102:
                case 106:
                    progressBar.setVisibility(View.GONE);
                    break;
                case 100:
                    // arg1 36 carries the quote list for the contracts sent in orderRequests.
                    if (msg.arg1 == 36) {
                        List<SecurityInfo> obj = (List<SecurityInfo>) msg.obj;
                        int i = 0;
                        // Quotes are matched to holdings by position, not by code, so the i-th
                        // quote must belong to the i-th requested contract. Quotes beyond
                        // holdings.size() are ignored.
                        for (SecurityInfo si : obj) {
                            if (i < holdings.size()) {
                                PositionItem pi = holdings.get(i);
                                // Each price is converted with si.state passed as both arguments.
                                // The same si.state also sets the rounding scale of the average
                                // price below.
                                pi.lastPrice = DecimalUtils.divideFloatByPow10(si.lastPrice, si.state, si.state);
                                pi.buyPrice = DecimalUtils.divideFloatByPow10(si.buyPrice, si.state, si.state);
                                pi.sellPrice = DecimalUtils.divideFloatByPow10(si.sellPrice, si.state, si.state);
                                pi.preSettlePrice = DecimalUtils.divideFloatByPow10(si.preSettlePrice, si.state, si.state);
                                // The quote's bidVolume5 is taken as the expiry date. It feeds
                                // both the shown date and the remaining-day count, and
                                // buildCombinations pairs legs only when these strings match.
                                pi.expireDate = String.valueOf(si.bidVolume5);
                                SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd");
                                pi.remainingDays = DateUtils.daysBetween(String.valueOf(si.bidVolume5), DateUtils.today());

                                // A server-supplied column value is kept; the quote price only
                                // fills a blank last-price column.
                                if (TextUtils.isEmpty(pi.fieldValues.get(lastPriceKey)))
                                    pi.fieldValues.put(lastPriceKey, pi.lastPrice);
                                try {
                                    // Average price = costAmount / (positionCount × multiplier),
                                    // rounded HALF_UP to si.state places. Example: 1500 / (3 ×
                                    // 10000) = 0.05, shown as 0.0500 with state 4. A zero count
                                    // yields Infinity or NaN, which new BigDecimal rejects with
                                    // NumberFormatException, so the catch stores 0.00.
                                    if (TextUtils.isEmpty(pi.fieldValues.get(avgPriceKey))) {
                                        float avgPrice = Float.parseFloat(pi.costAmount) / (Float.parseFloat(pi.positionCount) * si.multiplier);
                                        String decimalPrice = new BigDecimal(avgPrice).setScale(si.state, BigDecimal.ROUND_HALF_UP).toString();
                                        pi.fieldValues.put(avgPriceKey, decimalPrice);
                                    }
                                } catch (Exception e) {
                                    pi.fieldValues.put(avgPriceKey, "0.00");
                                }
                                // Profit/loss = cost amount − count × multiplier × last price.
                                // Example: cost 1500, count 3, multiplier 10000 and last 0.04 give
                                // 1500 − 1200 = 300.0. A blank costAmount falls back to costPrice
                                // × count × multiplier, and any parse failure stores 0.00.
                                if (TextUtils.isEmpty(pi.fieldValues.get(profitLossKey))) {
                                    try {
                                        float count = Float.parseFloat(pi.positionCount);
                                        float lastPrice = Float.parseFloat(pi.lastPrice);
                                        float ccCbj = Float.parseFloat(pi.costPrice);
                                        float ccshj = TextUtils.isEmpty(pi.costAmount) ? ccCbj * count * si.multiplier : Float.parseFloat(pi.costAmount);
                                        float profitLoss = ccshj - count * si.multiplier * lastPrice;
                                        String profitLossStr = String.valueOf(profitLoss);
                                        pi.fieldValues.put(profitLossKey, profitLossStr);
                                    } catch (Exception e) {
                                        pi.fieldValues.put(profitLossKey, "0.00");
                                    }
                                }
                                // A blank value is read as zero. Any zero result, whether it came
                                // from the server, the calculation or a catch, reaches the broker
                                // check below.
                                double pl = Double.parseDouble(TextUtils.isEmpty(pi.fieldValues.get(profitLossKey)) ? "0.00" : pi.fieldValues.get(profitLossKey));
                                if (pl == 0.0) {
                                    // 券商代码为208时盈亏为0则自行计算
                                    if (brokerCode == 208) {
                                        // Direction 0 uses (reference − settle), other directions
                                        // (settle − reference), times available count and
                                        // multiplier, rounded to 2 places. Example: direction 1,
                                        // settle 0.06, reference 0.05, available 2, multiplier
                                        // 10000 gives about 199.99999 in double arithmetic, stored
                                        // as 200.0.
                                        double profitLoss = (pi.direction == 0) ? ((Double.parseDouble(pi.referencePrice)) - Double.parseDouble(pi.settlePrice)) * Integer.parseInt(pi.availableCount) * obj.get(i).multiplier : (Double.parseDouble(pi.settlePrice) - Double.parseDouble(pi.referencePrice)) * Integer.parseInt(pi.availableCount) * obj.get(i).multiplier;
                                        pi.fieldValues.put(profitLossKey, "" + new BigDecimal(profitLoss).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());
                                    }
                                }
                                // i advances only for quotes that had a holding, which keeps the
                                // two lists aligned.
                                i++;
                            }
                        }
                        // 用交易目录补全标的名称 (once every result is merged)
                        for (PositionItem pi : holdings) {
                            // Only blank names are filled, and only when a trade menu was loaded.
                            // The first menu entry with an equal code wins.
                            if (TextUtils.isEmpty(pi.underlyingName) && tradeMenu != null) {
                                for (MenuItem menuItem : tradeMenu.pendingOrders) {
                                    if (TextUtils.equals(menuItem.code, pi.underlyingCode)) {
                                        pi.underlyingName = menuItem.name;
                                        break;
                                    }
                                }
                            }
                        }
                        // 展示组合数据
                        buildCombinations(holdings);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_combination;
    }

    @Override
    public void initViews() {
        titleLayout = (LinearLayout) rootView.findViewById(R.id.ll_title_group);
        groupListView = (ListView) rootView.findViewById(R.id.lv_group);
        typeListView = (ListView) rootView.findViewById(R.id.lv_type);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);

        // initColumns paints header cells with this colour, so it must be set before initColumns
        // runs.
        dividerColor = cn.feng.skin.manager.d.b.b().a(R.color.ql_divider);
    }

    @Override
    public void initData() {
        // Runs first because it fills fieldKeys and the price keys that updateHoldings, handler2
        // and the row adapter read, and it adds the header cells to titleLayout.
        initColumns();
        // The type list shows these names by index. A type click switches lists only while their
        // count equals the number of lists in groupedResults.
        typeNames = Arrays.asList(getResources().getStringArray(R.array.group_deposit_type_name));
        typeCodes = Arrays.asList(getResources().getStringArray(R.array.group_deposit_type_code));

        // 内存中没有交易目录时从SP缓存读取
        if (app.mTMenu.pendingOrders.size() <= 0) {
            // If the cached string is null, Gson returns null, leaving tradeMenu null and skipping
            // the name fill in handler2.
            Gson gson = new Gson();
            tradeMenu = gson.fromJson(app.spUtils.getString("txbj_menu"), OrderCache.class);
        } else {
            tradeMenu = app.mTMenu;
        }
        // Falls back to 0 when the login section has no qsdm entry.
        brokerCode = this.app.getMIniFile().getInt("login", "qsdm", 0);
        // Adapters are created before the listeners are bound, because the click handlers notify
        // both adapters.
        initAdapters();
        bindListeners();
    }

    private void initAdapters() {
        // Highlights the row whose position equals selectedTypePosition. The type click handler
        // calls notifyDataSetChanged so the highlight repaints.
        typeAdapter = new CommonListAdapter<String>(context, R.layout.ql_item_deposit_type) {
            @Override
            protected void convert(ViewHolder holder, String str) {
                holder.setText(R.id.tv_type, str);
                holder.getView(R.id.ll_group).setBackgroundColor(selectedTypePosition == holder.getPosition() ? getResources().getColor(R.color.ql_yellow) : Color.TRANSPARENT);
            }
        };

        // Each row shows the first leg on top and, for two-leg items, the second leg below.
        groupAdapter = new CommonListAdapter<CombinationItem>(context, R.layout.ql_item_listview_groupdeposit) {
            @Override
            protected void convert(ViewHolder holder, final CombinationItem combinationItem) {
                //顶部持仓信息
                holder.getView(R.id.ll_main).setBackgroundColor(selectedGroupPosition == holder.getPosition() ? getResources().getColor(R.color.ql_yellow) : Color.TRANSPARENT);
                // Badge rules: coveredFlag 1 shows 备兑 in yellow. Otherwise direction 0 shows 权利 in
                // the up colour with a red frame, and any other direction shows 义务 in the down
                // colour with a green frame.
                TextView tv_top_ccfx = (TextView) holder.getView(R.id.tv_top_ccfx);
                tv_top_ccfx.setText(combinationItem.first.coveredFlag == 1 ? "备兑" : (combinationItem.first.direction == 0 ? "权利" : "义务"));
                tv_top_ccfx.setTextColor(getResources().getColor(combinationItem.first.coveredFlag == 1 ? R.color.ql_yellow : (combinationItem.first.direction == 0 ? R.color.ql_price_up : R.color.ql_price_down)));
                tv_top_ccfx.setBackgroundResource(combinationItem.first.coveredFlag == 1 ? R.drawable.bg_rectangle_yellow : (combinationItem.first.direction == 0 ? R.drawable.bg_rectangle_red : R.drawable.bg_rectangle_green));

                // The six top cells take fieldKeys[0..5] in order. With fewer than six configured
                // columns, fieldKeys.get throws.
                List<TextView> tvTopList = new ArrayList<>();
                tvTopList.add((TextView) holder.getView(R.id.tv_top_filed1));
                tvTopList.add((TextView) holder.getView(R.id.tv_top_filed2));
                tvTopList.add((TextView) holder.getView(R.id.tv_top_filed3));
                tvTopList.add((TextView) holder.getView(R.id.tv_top_filed4));
                tvTopList.add((TextView) holder.getView(R.id.tv_top_filed5));
                tvTopList.add((TextView) holder.getView(R.id.tv_top_filed6));
                int index = 0;
                for (TextView tv : tvTopList) {
                    String value = combinationItem.first.fieldValues.get(fieldKeys.get(index));
                    tv.setText(TextUtils.isEmpty(value) ? "" : value);
                    // Only the sixth cell is coloured, by sign: a '-' anywhere in its text picks
                    // the down colour. A blank value leaves the view's current colour.
                    if (index == 5) {
                        if (!TextUtils.isEmpty(value))
                            tv.setTextColor(getResources().getColor(value.contains("-") ? R.color.ql_price_down : R.color.ql_price_up));
                    }
                    index++;
                }

                holder.setText(R.id.tv_top_dqDate, TextUtils.isEmpty(combinationItem.first.expireDate) ? "" : combinationItem.first.expireDate);
                holder.setText(R.id.tv_top_dqDays, "剩余" + combinationItem.first.remainingDays + "天");

                // Both branches set visibility so a reused row view does not carry over the bottom
                // block. Single-leg 转备兑 items have no second leg.
                if (combinationItem.second != null) {
                    holder.setVisible(R.id.ll_bottom_group, true);
                    //底部持仓信息
                    TextView tv_bottom_ccfx = (TextView) holder.getView(R.id.tv_bottom_ccfx);
                    tv_bottom_ccfx.setText(combinationItem.second.coveredFlag == 1 ? "备兑" : (combinationItem.second.direction == 0 ? "权利" : "义务"));
                    tv_bottom_ccfx.setTextColor(getResources().getColor(combinationItem.second.coveredFlag == 1 ? R.color.ql_yellow : (combinationItem.second.direction == 0 ? R.color.ql_price_up : R.color.ql_price_down)));
                    tv_bottom_ccfx.setBackgroundResource(combinationItem.second.coveredFlag == 1 ? R.drawable.bg_rectangle_yellow : (combinationItem.second.direction == 0 ? R.drawable.bg_rectangle_red : R.drawable.bg_rectangle_green));

                    List<TextView> tvBottomList = new ArrayList<>();
                    tvBottomList.add((TextView) holder.getView(R.id.tv_bottom_filed1));
                    tvBottomList.add((TextView) holder.getView(R.id.tv_bottom_filed2));
                    tvBottomList.add((TextView) holder.getView(R.id.tv_bottom_filed3));
                    tvBottomList.add((TextView) holder.getView(R.id.tv_bottom_filed4));
                    tvBottomList.add((TextView) holder.getView(R.id.tv_bottom_filed5));
                    tvBottomList.add((TextView) holder.getView(R.id.tv_bottom_filed6));
                    int _index = 0;
                    for (TextView tv : tvBottomList) {
                        // Uses the same six-column mapping as the top leg, applied to the second
                        // leg.
                        String value = (combinationItem.second.fieldValues.get(fieldKeys.get(_index)));
                        tv.setText(TextUtils.isEmpty(value) ? "" : value);
                        if (_index == 5) {
                            if (!TextUtils.isEmpty(value))
                                tv.setTextColor(getResources().getColor(value.contains("-") ? R.color.ql_price_down : R.color.ql_price_up));
                        }
                        _index++;
                    }

                    holder.setText(R.id.tv_bottom_dqDate, TextUtils.isEmpty(combinationItem.second.expireDate) ? "" : combinationItem.second.expireDate);
                    holder.setText(R.id.tv_bottom_dqDays, "剩余" + combinationItem.second.remainingDays + "天");
                } else {
                    holder.setVisible(R.id.ll_bottom_group, false);
                }
            }
        };

        // The type list data is fixed here; only the group adapter's data changes later.
        typeListView.setAdapter(typeAdapter);
        typeAdapter.setData(typeNames);

        // The group list stays empty until buildCombinations supplies a list.
        groupListView.setAdapter(groupAdapter);
    }

    private void initColumns() {
        // The column layout comes from the opt_期权持仓列表 section: cn is the column count, and c1 to
        // cN describe the columns.
        tradeConfig = app.getTradeCfg();
        int colNum = tradeConfig.getInt("opt_期权持仓列表", "cn", 0);
        directionKey = tradeConfig.getInt("opt_期权持仓列表", "ccfx", 0);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < colNum; i++) {
            //通过遍历查找，找到对应字段 的中文名和映射位置
            String column = "c" + (i + 1);
            String title = tradeConfig.getValue("opt_期权持仓列表", column, "");
            String label = StockUtils.extractFieldByIndex(title, 1, ',');
            String mysetting = StockUtils.extractFieldByIndex(title, 3, ',');
            int filedKey = StockUtils.extractIntByIndex(mysetting, 1, ':');
            LogUtils.info(logTag, "filedKey:" + filedKey + " label:" + label);
            // Labels match by substring, and a later column overwrites an earlier match.
            if (label.contains("合约名称")) {
                contractNameKey = filedKey;
            }
            if (label.contains("均价")) {
                avgPriceKey = filedKey;
            }
            if (label.contains("现价")) {
                lastPriceKey = filedKey;
            }
            if (label.contains("盈亏")) {
                profitLossKey = filedKey;
            }
            // Columns at i = 1 and 3 wait in sb with a '/' and join the next column's header. So
            // six columns give four header cells: c1 at width/3, then c2/c3, c4/c5 and c6 at 2/9
            // each, which fills the width (1/3 + 3 × 2/9 = 1).
            if (i == 1 || i == 3) {
                sb.append(label);
                sb.append("/");
            } else {
                sb.append(label);
                TextView tv;
                tv = new TextView(context);
                if (i == 0)
                    tv.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 3, LinearLayout.LayoutParams.MATCH_PARENT));
                else
                    tv.setLayoutParams(new LinearLayout.LayoutParams(screenWidth * 2 / 9, LinearLayout.LayoutParams.MATCH_PARENT));
                tv.setGravity(Gravity.CENTER);
                tv.setText(sb.toString());
                tv.setTextColor(getResources().getColor(R.color.text_gray));
                tv.setTextSize(14);
                tv.setBackgroundColor(dividerColor);
                titleLayout.addView(tv);
                // Clearing sb makes the next header cell start with empty text.
                sb.delete(0, sb.length());
            }
            // Every column's key is kept, merged or not, so fieldKeys has one entry per column
            // while titleLayout holds fewer views.
            fieldKeys.add(filedKey);
        }
    }

    private void bindListeners() {
        groupListView.setOnItemClickListener(onGroupClickListener);
        typeListView.setOnItemClickListener(onTypeClickListener);
    }

    @Override
    public void handleUiMessage(Message msg) {
        LogUtils.info(logTag, "what:" + msg.what + " arg1:" + msg.arg1);
        switch (msg.what) {
            case 100:
                // The 218 reply is the holdings list; it restarts the whole load chain.
                if (msg.arg1 == 218 && msg.obj instanceof RecordSet) {
                    updateHoldings((RecordSet) msg.obj);
                } else if (msg.arg1 == 252 && msg.obj instanceof RecordSet) {
                    // Each 252 reply counts down whether or not it matches a holding, so one reply
                    // per queried row is expected.
                    pendingCount--;
                    RecordSet rs = (RecordSet) msg.obj;
                    String cGddm = rs.getString(20);
                    String cGid = rs.getString(28);
                    String cHydm = rs.getString(29);
                    int cFilid = rs.getInt(30);
                    String cGqdm = rs.getString(27);

                    // Details are copied to every holding with the same contract code. Underlying
                    // code, unit and strike are the values buildCombinations pairs and compares
                    // on.
                    for (PositionItem pi : holdings) {
                        if (TextUtils.equals(pi.contractCode, cGddm)) {
                            pi.underlyingCode = cGid;
                            pi.underlyingName = cHydm;
                            pi.contractUnit = cFilid;
                            pi.strikePrice = cGqdm;
                        }
                    }
                    // 所有合约信息都返回后再查行情
                    if (pendingCount == 0) {
                        List<Integer> categories = new ArrayList<>();
                        categories.add(19);
                        categories.add(5);
                        categories.add(72);
                        categories.add(73);
                        categories.add(163);
                        categories.add(189);

                        // The quote network now reports to handler2, so the quote merge happens in
                        // handler2's arg1 36 case and not in this method.
                        app.mHqNet.setHandler(handler2);
                        QuoteRequests.sendStockCodeListQuery(app.mHqNet, orderRequests, categories);
                    }
                } else if (msg.arg1 == 112 && msg.obj instanceof ResponsePacket) {
                    ResponsePacket rp = (ResponsePacket) msg.obj;
                    // Field 825 is parsed here, and its integer part overwrites the maxCount
                    // estimated in buildCombinations before the dialog opens.
                    String lockingCount = rp.getString(825);
                    selectedItem.maxCount = DecimalUtils.getIntegerPart(lockingCount);
                    showDepositDialog(selectedItem);

                } else if (msg.arg1 == 113 && msg.obj instanceof ResponsePacket) {
                    ResponsePacket rp = (ResponsePacket) msg.obj;
                    // Shows field 193 as the entrust number, then reloads holdings so the lists
                    // reflect the new order.
                    showError2("委托编号:" + rp.getString(193));
                    initFragment();
                }
                break;
            // 102 is ignored; any code other than 100 and 102 stops the spinner.
            case 102:
                break;
            default:
                progressBar.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Holdings reload on every resume, but only with an active trade login.
        if (app.isTradeLogin) {
            initFragment();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        LogUtils.info(logTag, "hidden:" + hidden);
        // Reloads when the fragment becomes visible again.
        if (hidden == false && app.isTradeLogin) {
            initFragment();
        }
    }

    /**
     * Rebuilds holdings from the 218 reply. Clearing both lists first keeps holdings and
     * orderRequests index-aligned for the positional merge in handler2.
     */
    public void updateHoldings(RecordSet rs) {
        holdings.clear();
        orderRequests.clear();
        // pendingCount equals the number of 252 queries about to be sent.
        int count = pendingCount = rs.getRowCount();

        for (int i = 0; i < count; i++) {
            rs.seek(i);
            PositionItem pi = new PositionItem();
            pi.market = rs.getInt(7);
            pi.accountCode = rs.getString(5);
            pi.securityName = rs.getString(22);
            pi.contractCode = rs.getString(20);
            pi.code = pi.contractCode;
            pi.optionCode = rs.getString(27);
            pi.availableCount = rs.getString(31);
            pi.yesterdayCount = rs.getString(32);
            pi.isOption = true;
            pi.positionCount = rs.getString(34);
            pi.optionType = rs.getString(23);
            pi.coveredFlag = rs.getInt(28);
            pi.field29 = rs.getString(29);
            pi.field54 = rs.getString(54);
            pi.field34 = rs.getString(34);
            pi.field35 = rs.getString(35);
            pi.costPrice = rs.getString(40);
            pi.margin = rs.getString(37);
            pi.field52 = rs.getString(52);
            pi.field37 = rs.getString(37);
            pi.field38 = rs.getString(38);
            pi.field39 = rs.getString(39);
            pi.costAmount = rs.getString(36);
            // The direction comes from the configured field, not a fixed column.
            pi.direction = rs.getInt(directionKey);//期权期货持仓方向：0权利仓，1义务仓
            pi.referencePrice = rs.getString(41);
            pi.settlePrice = rs.getString(48);

            for (int filedKey : fieldKeys) {
                // Server column values are stored trimmed; handler2 later fills only the blank
                // ones.
                pi.fieldValues.put(filedKey, rs.getString(filedKey).trim());
            }
            holdings.add(pi);

            SecurityInfo orderRequest = new SecurityInfo();
            orderRequest.securityName = pi.contractCode;
            // Market 1 maps to data type 18, and any other market maps to 19.
            orderRequest.dataType = (byte) (pi.market == 1 ? 18 : 19);
            orderRequests.add(orderRequest);
            // A 252 detail query goes out for each row from inside the loop, before the remaining
            // rows are read.
            queryByCode(pi.market, pi.contractCode, pi.accountCode);
        }
        // With no rows, no 252 reply will arrive to reach zero, so seven empty lists are built
        // right away and the spinner is hidden.
        if (count == 0) {
            buildCombinations(holdings);
        }
    }

    @Override
    public void onEvent(PayloadHolder holder) {
        super.onEvent(holder);
        // Reloads on event code 3 carrying the string DisconnectQQSucceed, but only when logged in
        // and visible to the user.
        if (holder.getCode() == 3 && holder.getPayload() instanceof String && TextUtils.equals("DisconnectQQSucceed", (String) holder.getPayload())) {
            if (app.isTradeLogin && getUserVisibleHint())
                initFragment();
        }
    }

    public void initFragment() {
        LogUtils.info(logTag, "[146,218] 个股持仓查询");
        // The spinner is hidden again by buildCombinations or by the non-data cases in the two
        // handlers. The trade network's handler is set before the send so the reply goes to this
        // fragment's handler.
        progressBar.setVisibility(View.VISIBLE);
        //=== 查询持仓 ===
        app.mTradeqqNet.setHandler(handler);
        AccountParams bi = new AccountParams();
        bi.clientCode = app.qqAccountInfo.account.custodian;
        bi.fundAccount = app.qqAccountInfo.account.fundAccount;
        app.mTradeqqNet.sendQuery218(bi);
    }

    /**
     * Sends one contract-detail query. handleUiMessage processes its replies under arg1 252.
     */
    private void queryByCode(int marketCode, String hydm, String accountCode) {
        LogUtils.info(logTag, marketCode + " hydm:" + hydm);
        String khdm = app.qqAccountInfo.account.custodian;
        app.mTradeqqNet.setHandler(handler);
        app.mTradeqqNet.sendQuery252(khdm, marketCode, hydm, accountCode);
    }

    //查询组合可申报数量
    private void submitOrder(CombinationItem comb) {
        // Carries market, strategy code, order flag and each leg's contract and direction. A
        // single-leg item leaves the second-leg fields unset. The 112 reply supplies the count
        // that opens the dialog.
        OrderRequest q = new OrderRequest();
        q.clientCode = app.qqAccountInfo.account.custodian;
        q.field148 = app.qqAccountInfo.account.fundAccount;
        q.field22 = String.valueOf(comb.first.market);
        q.field1695 = comb.strategyCode;//组合代码
        q.field1696 = "";
        q.field219 = String.valueOf(comb.orderFlag);
        q.field1697 = comb.first.contractCode;
        q.field1698 = String.valueOf(comb.first.direction);
        if (comb.second != null) {
            q.field1699 = comb.second.contractCode;
            q.field1700 = String.valueOf(comb.second.direction);
        }
        app.mTradeqqNet.setHandler(handler);
        app.mTradeqqNet.sendConfigA112(q);
        LogUtils.info(q.toString());
    }

    //提交委托数量
    private void submitOrderWithCount(CombinationItem comb, int entrustCount) {
        // Sends the same fields as submitOrder plus field360, which is the count chosen in the
        // dialog, as a 113 order.
        OrderRequest q = new OrderRequest();
        q.clientCode = app.qqAccountInfo.account.custodian;
        q.field148 = app.qqAccountInfo.account.fundAccount;
        q.field22 = String.valueOf(comb.first.market);
        q.field1695 = comb.strategyCode;//组合代码
        q.field1696 = "";
        q.field219 = String.valueOf(comb.orderFlag);
        q.field1697 = comb.first.contractCode;
        q.field1698 = String.valueOf(comb.first.direction);
        if (comb.second != null) {
            q.field1699 = comb.second.contractCode;
            q.field1700 = String.valueOf(comb.second.direction);
        }
        q.field360 = String.valueOf(entrustCount);
        app.mTradeqqNet.setHandler(handler);
        app.mTradeqqNet.sendConfigB113(q);
        LogUtils.info(q.toString());
    }

    /**
     * Pairs holdings into seven strategy lists, then shows the list for the selected type. It runs
     * on the merged holdings from handler2, or directly when there are no holdings.
     */
    public void buildCombinations(List<PositionItem> holdings) {
        groupedResults.clear();// 按条件分组
        List<PositionItem> longCalls = new ArrayList<>();// 权利仓持仓
        List<PositionItem> longPuts = new ArrayList<>();// 义务仓持仓
        for (PositionItem contract : holdings) {
            if (contract.coveredFlag == 1)//过滤掉备兑方向持仓
                continue;
            if (TextUtils.isEmpty(contract.availableCount) || !(Double.parseDouble(contract.availableCount) > 0))//持仓数量 <= 0的可用持仓不考虑 跳过
                continue;
            // Rows with a direction other than 0 or 1 land in neither list.
            if (contract.direction == 0) {//买方持仓-->权利仓
                longCalls.add(contract);
            } else if (contract.direction == 1) {//卖方持仓-->义务仓
                longPuts.add(contract);
            }
        }
        List<CombinationItem> callBullSpreads = new ArrayList<>();// 认购牛市价差
        List<CombinationItem> callBearSpreads = new ArrayList<>();// 认购熊市价差
        List<CombinationItem> putBearSpreads = new ArrayList<>();// 认沽熊市价差
        List<CombinationItem> putBullSpreads = new ArrayList<>();// 认沽牛市价差
        List<CombinationItem> shortStraddles = new ArrayList<>();// 跨式空头
        List<CombinationItem> shortStrangles = new ArrayList<>();// 宽跨式空头
        List<CombinationItem> defaultCallSeals = new ArrayList<>();// 转备兑
        // Every direction-0 holding is tried against every direction-1 holding. A pair needs the
        // same underlying code, the same expiry string and the same contract unit.
        for (PositionItem call : longCalls) {
            for (PositionItem put : longPuts) {
                if (!TextUtils.equals(call.underlyingCode, put.underlyingCode))//非同一标的跳过
                    continue;
                if (!TextUtils.equals(call.expireDate, put.expireDate))//非同一到期日跳过
                    continue;
                if (call.contractUnit != put.contractUnit)
                    continue;

                // ================ 认购价差 ================
                if (TextUtils.equals(call.optionType, "C") && TextUtils.equals(put.optionType, "C")) {
                    // Two calls: when the direction-0 leg has the lower strike the pair is CNSJC,
                    // and when it has the higher strike the pair is CXSJC. Equal or blank strikes
                    // give no item.
                    if(!TextUtils.isEmpty(call.strikePrice) && !TextUtils.isEmpty(put.strikePrice)) {
                        if (Double.parseDouble(call.strikePrice) < Double.parseDouble(put.strikePrice)) {
                            CombinationItem comb = new CombinationItem();
                            comb.title = "组合申报";
                            comb.first = call;
                            comb.second = put;
                            // Per-lot value = second leg's margin / its available count, to 2
                            // places; total = per-lot value × maxCount. Example: margin 3000 and 3
                            // available give 1000.00. With 5 available on the first leg, maxCount
                            // is 3 and the total is 3000.00.
                            comb.unitValue = DecimalUtils.divideStrings(put.margin, put.availableCount, 2);
                            comb.offsetValue = "0";
                            comb.strategyCode = "CNSJC";
                            comb.strategyName = "认购牛市价差";
                            comb.orderFlag = 45;
                            comb.underlyingName = put.underlyingName;
                            comb.maxCount = DecimalUtils.getIntegerPart(DecimalUtils.minString(call.availableCount, put.availableCount));//可锁数量 = 两腿中较小的可用数量
                            comb.totalValue = DecimalUtils.multiplyFormatted(comb.unitValue, comb.maxCount, 2);
                            callBullSpreads.add(comb);
                            continue;
                        }
                        else if (Double.parseDouble(call.strikePrice) > Double.parseDouble(put.strikePrice)) {
                            CombinationItem comb = new CombinationItem();
                            comb.title = "组合申报";
                            comb.first = call;
                            comb.second = put;
                            comb.unitValue = DecimalUtils.divideStrings(put.margin, put.availableCount, 2);
                            comb.maxCount = DecimalUtils.getIntegerPart(DecimalUtils.minString(call.availableCount, put.availableCount));//可锁数量 = 两腿中较小的可用数量
                            // Offset = (first strike − second strike) × second leg's contract
                            // unit. Example: strikes 2.5 and 2.4 with unit 10000 give 1000.00. The
                            // total is (per-lot value − offset) × maxCount.
                            comb.offsetValue = DecimalUtils.multiplyFormatted(DecimalUtils.subtractStrings(call.strikePrice, put.strikePrice), "" + put.contractUnit, 2);
                            comb.strategyCode = "CXSJC";
                            comb.strategyName = "认购熊市价差";
                            comb.orderFlag = 45;
                            comb.underlyingName = put.underlyingName;
                            comb.totalValue = DecimalUtils.multiplyFormatted(DecimalUtils.subtractStrings(comb.unitValue, comb.offsetValue), comb.maxCount, 2);
                            callBearSpreads.add(comb);
                            continue;
                        }
                    }
                    // A call pair with equal or blank strikes ends here without an item.
                    continue;
                }
                // ================ 认沽价差 ================
                else if (TextUtils.equals(call.optionType, "P") && TextUtils.equals(put.optionType, "P")) {
                    // Two puts: when the direction-0 leg has the higher strike the pair is PXSJC
                    // with zero offset. When it has the lower strike the pair is PNSJC with offset
                    // (second strike − first strike) × unit. A call paired with a put gives
                    // nothing in this loop.
                    if (!TextUtils.isEmpty(call.strikePrice) && !TextUtils.isEmpty(put.strikePrice)) {
                        if (Double.parseDouble(call.strikePrice) > Double.parseDouble(put.strikePrice)) {
                            CombinationItem comb = new CombinationItem();
                            comb.title = "组合申报";
                            comb.first = call;
                            comb.second = put;
                            comb.unitValue = DecimalUtils.divideStrings(put.margin, put.availableCount, 2);
                            comb.offsetValue = "0";
                            comb.strategyCode = "PXSJC";
                            comb.strategyName = "认沽熊市价差";
                            comb.orderFlag = 45;
                            comb.underlyingName = put.underlyingName;
                            comb.maxCount = DecimalUtils.getIntegerPart(DecimalUtils.minString(call.availableCount, put.availableCount));//可锁数量 = 两腿中较小的可用数量
                            comb.totalValue = DecimalUtils.multiplyFormatted(comb.unitValue, comb.maxCount, 2);
                            putBearSpreads.add(comb);
                            continue;
                        }
                        if (Double.parseDouble(call.strikePrice) < Double.parseDouble(put.strikePrice)) {
                            CombinationItem comb = new CombinationItem();
                            comb.title = "组合申报";
                            comb.first = call;
                            comb.second = put;
                            comb.unitValue = DecimalUtils.divideStrings(put.margin, put.availableCount, 2);
                            comb.maxCount = DecimalUtils.getIntegerPart(DecimalUtils.minString(call.availableCount, put.availableCount));//可锁数量 = 两腿中较小的可用数量
                            comb.offsetValue = DecimalUtils.multiplyFormatted(DecimalUtils.subtractStrings(put.strikePrice, call.strikePrice), "" + put.contractUnit, 2);
                            comb.strategyCode = "PNSJC";
                            comb.strategyName = "认沽牛市价差";
                            comb.orderFlag = 45;
                            comb.underlyingName = put.underlyingName;
                            comb.totalValue = DecimalUtils.multiplyFormatted(DecimalUtils.subtractStrings(comb.unitValue, comb.offsetValue), comb.maxCount, 2);
                            putBullSpreads.add(comb);
                            continue;
                        }
                    }
                }
            }
        }

        // ================ 跨式 / 宽跨式空头 ================
        for (PositionItem callA : longPuts) {
            // Pairs direction-1 holdings with each other: callA must be a call and callB a put,
            // with the same underlying, expiry and unit. Equal strikes give KS, and a higher call
            // strike gives KKS. A lower call strike gives nothing.
            for (PositionItem callB : longPuts) {
                if (!TextUtils.equals(callA.underlyingCode, callB.underlyingCode))
                    continue;
                if (!TextUtils.equals(callA.expireDate, callB.expireDate))
                    continue;
                if (callA.contractUnit != callB.contractUnit) {
                    continue;
                } else {
                    if (TextUtils.equals(callA.optionType, "C") && TextUtils.equals(callB.optionType, "P") && !TextUtils.isEmpty(callA.strikePrice) && !TextUtils.isEmpty(callB.strikePrice)) {
                        if (Double.parseDouble(callA.strikePrice) == Double.parseDouble(callB.strikePrice)) {
                            CombinationItem comb = new CombinationItem();
                            comb.title = "组合申报";
                            comb.first = callA;
                            comb.second = callB;
                            // Per-lot value adds both legs' margin / available, each rounded to 2
                            // places first.
                            comb.unitValue = DecimalUtils.addStrings((DecimalUtils.divideStrings(callA.margin, callA.availableCount, 2)), (DecimalUtils.divideStrings(callB.margin, callB.availableCount, 2)), 2);
                            // Offset = larger margin + pre-settle price × contract unit of the
                            // other leg; with equal margins the larger pre-settle price is used.
                            // Example: margins 4000 and 3000, other leg pre-settling at 0.03, unit
                            // 10000 give 4000 + 300.00 = 4300.00.
                            String maxBZJ = DecimalUtils.maxString(callA.margin, callB.margin);
                            if (Double.parseDouble(callA.margin) == Double.parseDouble(callB.margin)) {
                                String currentMarketValue = DecimalUtils.multiplyFormatted(DecimalUtils.maxString(callA.preSettlePrice, callB.preSettlePrice), callA.contractUnit + "", 2);
                                comb.offsetValue = DecimalUtils.addStrings(maxBZJ, currentMarketValue, 2);
                            } else {
                                String currentMarketValue = TextUtils.equals(callA.margin, maxBZJ) ? DecimalUtils.multiplyFormatted(callB.preSettlePrice, callB.contractUnit + "", 2) : DecimalUtils.multiplyFormatted(callA.preSettlePrice, callA.contractUnit + "", 2);
                                comb.offsetValue = DecimalUtils.addStrings(maxBZJ, currentMarketValue, 2);
                            }
                            comb.strategyCode = "KS";
                            comb.strategyName = "跨式空头";
                            comb.orderFlag = 45;
                            comb.underlyingName = callA.underlyingName;
                            // The pair can be locked only as often as its smaller leg allows.
                            comb.maxCount = DecimalUtils.getIntegerPart(DecimalUtils.minString(callA.availableCount, callB.availableCount));
                            comb.totalValue = DecimalUtils.multiplyFormatted(comb.unitValue, comb.maxCount, 2);
                            shortStraddles.add(comb);
                            continue;
                        }
                        if (Double.parseDouble(callA.strikePrice) > Double.parseDouble(callB.strikePrice)) {
                            CombinationItem comb = new CombinationItem();
                            comb.title = "组合申报";
                            comb.first = callA;
                            comb.second = callB;
                            comb.unitValue = DecimalUtils.addStrings((DecimalUtils.divideStrings(callA.margin, callA.availableCount, 2)), (DecimalUtils.divideStrings(callB.margin, callB.availableCount, 2)), 2);
                            String maxBZJ = DecimalUtils.maxString(callA.margin, callB.margin);
                            if (Double.parseDouble(callA.margin) == Double.parseDouble(callB.margin)) {
                                String currentMarketValue = DecimalUtils.multiplyFormatted(DecimalUtils.maxString(callA.preSettlePrice, callB.preSettlePrice), callA.contractUnit + "", 2);
                                comb.offsetValue = DecimalUtils.addStrings(maxBZJ, currentMarketValue, 2);
                            } else {
                                String currentMarketValue = TextUtils.equals(callA.margin, maxBZJ) ? DecimalUtils.multiplyFormatted(callB.preSettlePrice, callB.contractUnit + "", 2) : DecimalUtils.multiplyFormatted(callA.preSettlePrice, callA.contractUnit + "", 2);
                                comb.offsetValue = DecimalUtils.addStrings(maxBZJ, currentMarketValue, 2);
                            }
                            comb.strategyCode = "KKS";
                            comb.strategyName = "宽跨式空头";
                            comb.underlyingName = callA.underlyingName;
                            comb.orderFlag = 45;
                            comb.maxCount = DecimalUtils.getIntegerPart(DecimalUtils.minString(callA.availableCount, callB.availableCount));
                            comb.totalValue = DecimalUtils.multiplyFormatted(comb.unitValue, comb.maxCount, 2);
                            shortStrangles.add(comb);
                        }
                    }
                }
            }
        }
        // ================ 转备兑 ================
        for (PositionItem contract : longPuts) {
            // 转备兑 items are single-leg. Every direction-1 call with a positive available count
            // gets one, whether or not it was paired above.
            if (!TextUtils.equals(contract.optionType, "C"))
                continue;
            CombinationItem comb = new CombinationItem();
            comb.title = "转备兑";
            comb.first = contract;
            comb.unitValue = DecimalUtils.divideStrings(contract.margin, contract.availableCount, 2);
            comb.offsetValue = "0";
            comb.strategyCode = "ZBD";
            comb.strategyName = "转备兑";
            comb.orderFlag = 45;
            comb.underlyingName = contract.underlyingName;
            comb.maxCount = DecimalUtils.getIntegerPart(contract.availableCount);//可锁数量 = 当前可用数量
            comb.totalValue = DecimalUtils.multiplyFormatted(comb.unitValue, comb.maxCount, 2);
            defaultCallSeals.add(comb);
        }
        // ===================分组添加 ====================
        groupedResults.add(sortDescending(callBullSpreads));//认购牛市价差
        groupedResults.add(sortDescending(callBearSpreads));//认购熊市价差
        groupedResults.add(sortDescending(putBullSpreads));//认沽牛市价差
        groupedResults.add(sortDescending(putBearSpreads));//认沽熊市价差

        groupedResults.add(sortDescending(shortStraddles));//跨式空头
        groupedResults.add(sortDescending(shortStrangles));//宽跨式空头
        groupedResults.add(sortDescending(defaultCallSeals));//转备兑
        // Shows the list for the current type, so a reload keeps the user's type choice.
        groupAdapter.setData(groupedResults.get(selectedTypePosition));
        progressBar.setVisibility(View.GONE);
    }

    // 按总值降序排序
    private List<CombinationItem> sortDescending(List<CombinationItem> list) {
        // Sorts the list in place by totalValue, largest first, and returns the same list object.
        Collections.sort(list, new Comparator<CombinationItem>() {
            @Override
            public int compare(CombinationItem o1, CombinationItem o2) {
                return Double.compare(Double.parseDouble(o2.totalValue), Double.parseDouble(o1.totalValue));
            }
        });
        return list;
    }

    //手动选择组合数量弹框
    public void showDepositDialog(CombinationItem comb) {
        // The dialog receives the item whose maxCount was just set from the 112 reply.
        GroupDepositDialog dialog = GroupDepositDialog.newInstance(comb);
        dialog.setListener(new GroupDepositDialog.OnConfirmListener() {
            @Override
            public void onConfirm(int count) {
                // Submits for selectedItem, which on the shown call path is the same object as
                // comb.
                submitOrderWithCount(selectedItem, count);
            }
        });
        dialog.show(getFragmentManager(), "GroupDepositDialog");
    }

    private AdapterView.OnItemClickListener onGroupClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Clicking the highlighted row again sends nothing. Choosing another row, or changing
            // type (which resets the index to -1), is needed to query again.
            if (selectedGroupPosition != position) {
                selectedGroupPosition = position;
                groupAdapter.notifyDataSetChanged();
                // Rows map one-to-one onto the list shown for the current type.
                selectedItem = groupedResults.get(selectedTypePosition).get(position);
                submitOrder(selectedItem);
            }
        }
    };

    private AdapterView.OnItemClickListener onTypeClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Clicking the current type again does nothing.
            if (selectedTypePosition != position) {
                selectedTypePosition = position;
                selectedGroupPosition = -1;
                typeAdapter.notifyDataSetChanged();
                // 选中最后一类时同时打开锁仓解锁页面
                if (groupedResults.size() == typeNames.size()) {
                    // The last type, whose list is built last (转备兑), also opens
                    // LockUnlockActivity.
                    if (selectedTypePosition == typeNames.size() - 1) {
                        groupAdapter.setData(groupedResults.get(position));
                        startActivity(new Intent(context, LockUnlockActivity.class));
                    } else
                        groupAdapter.setData(groupedResults.get(position));
                }
            }
        }
    };
}
