/*
 * Shows the user's option positions under a money panel, and lets the user open quote, order and
 * detail pages or close a position. The data arrives as a chain. onResume sends the funds query
 * 217, and its reply fills the panel and sends the positions query 218; a ResponsePacket with arg1
 * 8 is handled as a positions reply too. Each positions reply builds positions and asks the quote
 * server for prices, and the quote reply fills in prices and derived columns and then the list.
 * Three trade-config sections choose the record keys for the panel, the list columns and the
 * detail page, and the parallel label, key, value and view lists must stay index-aligned. Closing
 * runs dialog, then confirmation, then submitOrder, which may split the quantity into timed
 * batches and counts their replies down before re-querying positions.
 */
package com.sellalia.options.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pingan.paqq.R;
import com.sellalia.common.adapter.CommonListAdapter;
import com.sellalia.common.adapter.ViewHolder;
import com.sellalia.common.app.PayloadHolder;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.AccountOrderInfo;
import com.sellalia.common.bean.AccountParams;
import com.sellalia.common.bean.BaseTradeBean;
import com.sellalia.common.bean.PositionItem;
import com.sellalia.common.bean.SecurityInfo;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.protocol.QuoteRequests;
import com.sellalia.common.protocol.RecordSet;
import com.sellalia.common.protocol.ResponsePacket;
import com.sellalia.common.view.OptionDialog;
import com.sellalia.common.view.OrderConfirmDialog;
import com.sellalia.main.activity.RiseFallActivity;
import com.sellalia.main.activity.SubMainActivity;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.DecimalUtils;
import com.sellalia.utils.IniConfig;
import com.sellalia.utils.LogUtils;
import com.sellalia.utils.PreferenceHelper;
import com.sellalia.utils.StockUtils;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class OptionsOpenActivity extends BaseActivity {
    /**
     * Log tag used by every LogUtils call in this class.
     */
    private static final String TAG50 = OptionsOpenActivity.class.getSimpleName();

    /**
     * Record keys for the list columns, one per "opt_期权持仓列表" entry in config order. The row binder
     * reads the first six of them into the six cells, so merged header columns still keep their
     * own key here.
     */
    protected List<Integer> columnFieldKeys = new ArrayList<Integer>();//列表字段id
    /**
     * Record keys for the detail page, index-aligned with detailLabels. Both are filled once by
     * loadDetailConfig, and detailValues is rebuilt from the tapped row on each detail click.
     */
    protected ArrayList<Integer> detailFieldKeys = new ArrayList<Integer>();//明细字段id
    protected ArrayList<String> detailLabels = new ArrayList<String>();
    protected ArrayList<String> detailValues = new ArrayList<String>();
    /**
     * Adapter position whose action bar is open; -1 means no row is expanded, and tapping the open
     * row again returns it to -1.
     */
    private int selectedIndex = -1;//当前选中项

    private CommonListAdapter<PositionItem> positionAdapter;
    /**
     * The label views, value views, field keys, labels and values lists are index-aligned: entry i
     * of each belongs to panel cell i. There are six views, or seven when getQSIDFromMIniFile
     * returns 31, while the config may hold more entries than views.
     */
    private List<TextView> moneyLabelViews = new ArrayList<TextView>();//资金面板key
    private List<TextView> moneyValueViews = new ArrayList<TextView>();//资金面板value
    private List<Integer> moneyFieldKeys = new ArrayList<Integer>();//资金面板field值
    private List<String> moneyLabels = new ArrayList<String>();//资金面板key描述
    private List<String> moneyValues = new ArrayList<String>();//资金面板value描述
    /**
     * Rows in the order the server returned them. quoteHandler matches quote results to these by
     * index, so the order must not change between sending the quote request and receiving its
     * reply.
     */
    private List<PositionItem> positions = new ArrayList<PositionItem>();//持仓列表
    /**
     * Set by showOrderConfirm from the quoted prices and read by submitOrder, so the confirm
     * dialog and the sent order use the same price.
     */
    private String orderPrice = null;//委托价格
    /**
     * Position chosen in the close dialog; showOrderConfirm and submitOrder read every order field
     * from it.
     */
    private PositionItem selectedItem = null;
    /**
     * Read from the "login" section, key "qsdm". Value 208 switches on the fallback that derives
     * profit from the buy and sell average prices.
     */
    private int marketCode;
    private LinearLayout titleGroup;
    private boolean divideEnabled;  // 分批下单是否开启
    private int dividerColor;
    /**
     * Read from preferences and capped at 10 in initListeners. When divideEnabled is set, orders
     * larger than this are split into batches of this size.
     */
    private int divideNumber;       // 分批下单设置每笔数量
    /**
     * These hold record field keys, not list positions. buildTitleColumns sets them from column
     * labels, and each stays 0 when no label matches.
     */
    private int nameIndex, avgPriceIndex, currentPriceIndex, profitIndex;
    /**
     * Record key from which onPositionListReceived reads each row's direction; direction 0 gets
     * the rights label and the sell-to-close wording elsewhere in the class.
     */
    private int ccfxIndex;//持仓方向字段key
    private IniConfig tradeCfg;//交易配置文件

    //需要发送网络请求的笔数
    private int remainingOrderBatches = 1;
    //委托数量
    private int orderVolume = 0;

    private ListView listView;
    /**
     * Entry row that opens RiseFallActivity. It is inflated only when getQSIDFromMIniFile returns
     * 31 and is attached to the list at most once.
     */
    private View footerView;

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Only the layout is set here; the views are looked up later in initViews.
        setContentView(R.layout.ql_activity_options_open);
    }

    @Override
    protected void initEvents() {

    }

    @Override
    protected void initViews() {
        //back键
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //标题
        TextView title = (TextView) findViewById(R.id.tv_title);
        title.setText("持仓");

        // Value views and label views are added in the same order, so panel cell i uses entry i of
        // both lists and of the config-driven key, label and value lists.
        moneyValueViews.add((TextView) findViewById(R.id.tv_zzc));
        moneyValueViews.add((TextView) findViewById(R.id.tv_fdyk));
        moneyValueViews.add((TextView) findViewById(R.id.tv_zsz));
        moneyValueViews.add((TextView) findViewById(R.id.tv_yzybzj));
        moneyValueViews.add((TextView) findViewById(R.id.tv_kyzj));
        moneyValueViews.add((TextView) findViewById(R.id.tv_fxd));


        moneyLabelViews.add((TextView) findViewById(R.id.tv_money_label1));
        moneyLabelViews.add((TextView) findViewById(R.id.tv_money_label2));
        moneyLabelViews.add((TextView) findViewById(R.id.tv_money_label3));
        moneyLabelViews.add((TextView) findViewById(R.id.tv_money_label4));
        moneyLabelViews.add((TextView) findViewById(R.id.tv_money_label5));
        moneyLabelViews.add((TextView) findViewById(R.id.tv_money_label6));

        // QSID 31 gets a seventh panel cell. The panel redraws loop over moneyLabelViews, so
        // adding the views here is what extends the panel.
        if (app.getQSIDFromMIniFile() == 31) {
            moneyValueViews.add((TextView) findViewById(R.id.tv_drpcyk));
            moneyLabelViews.add((TextView) findViewById(R.id.tv_money_label7));
            findViewById(R.id.line_drpcyk).setVisibility(View.VISIBLE);
        }

        titleGroup = (LinearLayout) findViewById(R.id.ll_title_group);
        listView = (ListView) findViewById(R.id.listview);
        if (app.getQSIDFromMIniFile() == 31) {
            // The footer is inflated without a parent and attached only later: when the list has
            // no rows at setup, or after quotes arrive.
            footerView = getLayoutInflater().inflate(R.layout.ql_fragment_entry_zdb, null);
            footerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Intent intent = new Intent(OptionsOpenActivity.this, RiseFallActivity.class);
                        OptionsOpenActivity.this.startActivity(intent);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            });
        }
        // The color is stored for buildTitleColumns, called from initListeners, which uses it as
        // each header cell's background; initViews must therefore run first.
        dividerColor = cn.feng.skin.manager.d.b.b().a(R.color.ql_divider);

    }

    @Override
    protected void initVariables() {


    }

    @Override
    protected void initListeners() {
        // These three loaders depend on initViews. The capital loader labels panel views that
        // already exist, and the column builder adds header views to titleGroup.
        loadCapitalConfig();//加载对应功能的配置文件 opt_期权持仓资金
        buildTitleColumns();//期权持仓列表   opt_期权持仓列表
        loadDetailConfig();//opt_期权详情
        marketCode = app.getMIniFile().getInt("login", "qsdm", 0);
        divideEnabled = app.spUtils.getBoolean("dp_is_divide", false);
        String divide = app.spUtils.getString("dp_divide_number");
        // An empty preference falls back to 10 and anything above 10 is capped: "25" becomes 10
        // and "4" stays 4. A non-numeric stored value makes parseInt throw.
        divideNumber = Integer.parseInt(TextUtils.isEmpty(divide) ? "10" : divide);
        if (divideNumber >= 10) {
            divideNumber = 10;
        }

        positionAdapter = new CommonListAdapter<PositionItem>(this, R.layout.ql_item_listview_optionsopen) {
            @Override
            protected void convert(ViewHolder holder, final PositionItem item) {
                TextView tvccfx = (TextView) holder.getView(R.id.tv_ccfx);
                tvccfx.setVisibility(View.VISIBLE);
                // The covered flag wins over direction, so a covered row gets the covered label
                // whatever its direction. Otherwise direction 0 gives the rights label and any
                // other value the obligation label. Text color and background follow the same
                // three-way choice.
                tvccfx.setText(item.coveredFlag == 1 ? "备兑" : item.direction == 0 ? "权利" : "义务");
                tvccfx.setTextColor(getResources().getColor(item.coveredFlag == 1 ? R.color.ql_yellow : item.direction == 0 ? R.color.ql_price_up : R.color.ql_price_down));
                tvccfx.setBackgroundResource(item.coveredFlag == 1 ? R.drawable.bg_rectangle_yellow : item.direction == 0 ? R.drawable.bg_rectangle_red : R.drawable.bg_rectangle_green);

                List<TextView> listTV = new ArrayList<TextView>();
                listTV.add((TextView) holder.getView(R.id.tv_filed1));
                listTV.add((TextView) holder.getView(R.id.tv_filed2));
                listTV.add((TextView) holder.getView(R.id.tv_filed3));
                listTV.add((TextView) holder.getView(R.id.tv_filed4));
                listTV.add((TextView) holder.getView(R.id.tv_filed5));
                listTV.add((TextView) holder.getView(R.id.tv_filed6));

                // Cell i shows fieldValues under columnFieldKeys.get(i), and a missing value shows
                // blank. Only the sixth cell is colored, by whether its text contains a minus
                // sign.
                int i = 0;
                for (TextView tv : listTV) {
                    String value = item.fieldValues.get(columnFieldKeys.get(i));
                    tv.setText(TextUtils.isEmpty(value) ? "" : value);
                    if (i == 5 && !TextUtils.isEmpty(value)) {
                        tv.setTextColor(getResources().getColor(value.contains("-") ? R.color.ql_price_down : R.color.ql_price_up));
                    }
                    i++;
                }

                holder.setText(R.id.tv_dqDate, TextUtils.isEmpty(item.expireDate) ? "" : item.expireDate);
                holder.setText(R.id.tv_dqDays, "剩余" + item.remainDays + "天");
                // Both branches set a value because list rows are recycled. Without the reset, a
                // row highlighted earlier would keep the yellow background and open action bar at
                // a new position.
                holder.getView(R.id.ll_group).setBackgroundColor(selectedIndex == holder.getPosition() ? getResources().getColor(R.color.ql_yellow) : 0);
                holder.getView(R.id.ll_show).setVisibility(selectedIndex == holder.getPosition() ? View.VISIBLE : View.GONE);

                // Each button gets a listener holding the row position at bind time;
                // OrderClickListener picks the action from the clicked view's id.
                holder.getView(R.id.tv_order).setOnClickListener(new OrderClickListener(holder.getPosition()));
                holder.getView(R.id.tv_hq).setOnClickListener(new OrderClickListener(holder.getPosition()));
                holder.getView(R.id.tv_detail).setOnClickListener(new OrderClickListener(holder.getPosition()));
                holder.getView(R.id.tv_qp).setOnClickListener(new OrderClickListener(holder.getPosition()));
            }
        };
        listView.setAdapter(positionAdapter);

        // The footer-count check stops the footer from being added twice, since quoteHandler also
        // adds it after each quote reply.
        if (positionAdapter.getCount() <= 0) {
            if (app.getQSIDFromMIniFile() == 31 && listView.getFooterViewsCount() == 0 && footerView != null) {
                listView.addFooterView(footerView);
            }
        }

        // Row clicks toggle selectedIndex; the action buttons inside a row have their own
        // listeners.
        listView.setOnItemClickListener(itemClickListener);
    }

    //资金面板配置 opt_期权持仓资金
    private void loadCapitalConfig() {
        // Reads section "opt_期权持仓资金". Key "cn" gives the entry count, and keys c1 to cN hold
        // comma-separated entries: field 1 is the label, and field 3 holds a colon-separated part
        // whose field 1 is the record key.
        tradeCfg = app.getTradeCfg();
        int count = tradeCfg.getInt("opt_期权持仓资金", "cn", 0);
        for (int i = 0; i < count; i++) {
            String key = "c" + (i + 1);
            String config = tradeCfg.getValue("opt_期权持仓资金", key, "");
            String label = StockUtils.extractFieldByIndex(config, 1, ',');
            moneyLabels.add(label);
            // Labels beyond the available views are still stored; onPositionQueried uses them when
            // choosing which risk value fills the last cell.
            if (i < moneyLabelViews.size()) {
                moneyLabelViews.get(i).setText(label);
            }
            int fieldKey = StockUtils.extractIntByIndex(StockUtils.extractFieldByIndex(config, 3, ','), 1, ':');
            LogUtils.info(TAG50, "filedKey:" + fieldKey);
            moneyFieldKeys.add(Integer.valueOf(fieldKey));
        }
    }

    //持仓列表表头 opt_期权持仓列表，第2列和第4列与后一列合并显示
    private void buildTitleColumns() {
        tradeCfg = app.getTradeCfg();
        int count = tradeCfg.getInt("opt_期权持仓列表", "cn", 0);
        // Key "ccfx" in this section names the record key for position direction; it defaults to
        // 0.
        ccfxIndex = tradeCfg.getInt("opt_期权持仓列表", "ccfx", 0);
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < count; i++) {
            String key = "c" + (i + 1);
            String config = tradeCfg.getValue("opt_期权持仓列表", key, "");
            String label = StockUtils.extractFieldByIndex(config, 1, ',');
            int fieldKey = StockUtils.extractIntByIndex(StockUtils.extractFieldByIndex(config, 3, ','), 1, ':');
            LogUtils.info(TAG50, "filedKey:" + fieldKey + " label:" + label);
            // Matching is by substring, so a later column whose label contains the same text
            // overwrites the earlier key.
            if (label.contains("合约名称")) {
                nameIndex = fieldKey;
            }
            if (label.contains("均价")) {
                avgPriceIndex = fieldKey;
            }
            if (label.contains("现价")) {
                currentPriceIndex = fieldKey;
            }
            if (label.contains("盈亏")) {
                profitIndex = fieldKey;
            }
            // Columns 1 and 3 get no header of their own: their label plus "/" is held in builder
            // and prefixed to the next column's header. Six entries therefore yield four headers:
            // column 0 at a third of the screen width, then "l1/l2", "l3/l4" and l5 at two ninths
            // each, and 1/3 + 3 × 2/9 = 1.
            if (i != 1 && i != 3) {
                builder.append(label);
                TextView tv = new TextView(appContext);
                if (i == 0) {
                    tv.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 3, LinearLayout.LayoutParams.MATCH_PARENT));
                } else {
                    tv.setLayoutParams(new LinearLayout.LayoutParams(screenWidth * 2 / 9, LinearLayout.LayoutParams.MATCH_PARENT));
                }
                tv.setGravity(Gravity.CENTER);
                tv.setText(builder.toString());
                tv.setTextColor(getResources().getColor(R.color.text_gray));
                tv.setTextSize(14.0F);
                tv.setBackgroundColor(dividerColor);
                titleGroup.addView(tv);
                // Clearing here lets the next merged pair start from an empty builder.
                builder.delete(0, builder.length());
            } else {
                builder.append(label);
                builder.append("/");
            }
            // Every column's key is recorded, merged ones included, so columnFieldKeys has one
            // entry per config entry and lines up with the six list cells.
            columnFieldKeys.add(Integer.valueOf(fieldKey));
        }
    }

    //详情配置 opt_期权详情
    private void loadDetailConfig() {
        int i = 0;
        tradeCfg = app.getTradeCfg();
        // Same entry format as the other two sections; labels and keys are added in step for the
        // detail page.
        int count = tradeCfg.getInt("opt_期权详情", "cn", 0);
        for (; i < count; i++) {
            String key = "c" + (i + 1);
            String config = tradeCfg.getValue("opt_期权详情", key, "");
            String label = StockUtils.extractFieldByIndex(config, 1, ',');
            int fieldKey = StockUtils.extractIntByIndex(StockUtils.extractFieldByIndex(config, 3, ','), 1, ':');
            LogUtils.info(TAG50, "filedKey:" + fieldKey);
            detailFieldKeys.add(Integer.valueOf(fieldKey));
            detailLabels.add(label);
        }
    }

    @Override
    protected void handleUiMessage(Message msg) {
        LogUtils.info(TAG50, "what:" + msg.what + " arg1:" + msg.arg1);
        // Only what 100 is handled, and arg1 tells which reply arrived. 217 is the funds reply,
        // 218 the positions reply, 213 an order reply carrying a String, and 8 a positions reply
        // carried as a ResponsePacket.
        switch (msg.what) {
            case 100:
                if (msg.arg1 == 218 && msg.obj instanceof RecordSet) {
                    //获取个股持仓信息
                    RecordSet recordSet = (RecordSet) msg.obj;
                    onPositionListReceived(recordSet);
                }

                if (msg.arg1 == 217 && msg.obj instanceof RecordSet) {
                    RecordSet data = (RecordSet) msg.obj;
                    onPositionQueried(data);
                }
                if (msg.arg1 == 213 && msg.obj instanceof String) {
                    // One reply is counted per sent order. With three batches, the third reply
                    // takes the count from 1 to 0, shows the toast and re-queries positions
                    // through initScreenSize.
                    remainingOrderBatches--;
                    if (remainingOrderBatches == 0) {
                        showToast("委托成功");
                        initScreenSize();
                    }
                }
                //标准版
                if (msg.arg1 == 8 && msg.obj instanceof ResponsePacket) {
                    onPositionListReceivedV2((ResponsePacket) msg.obj);

                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Running on every resume refreshes the panel and, through its reply, the positions list
        // when the user returns from a sub-page.
        initApp();
    }

    //初始化查询个股账户资金信息
    public void initApp() {
        // The handler is set before each send so the reply reaches this activity's
        // handleUiMessage; quoteHandler sits on a different connection, mHqNet.
        app.mTradeqqNet.setHandler(handler);
        BaseTradeBean userInfo = new BaseTradeBean();
        userInfo.fundAccount = app.qqAccountInfo.account.fundAccount;
        userInfo.password = app.qqAccountInfo.account.password;
        app.mTradeqqNet.sendQuery217(userInfo);
    }

    //个股持仓请求
    public void initScreenSize() {
        // Sends the 218 positions query for the logged-in account; the reply is handled by
        // onPositionListReceived.
        LogUtils.info(TAG50, "[146,218] 个股持仓查询");
        app.mTradeqqNet.setHandler(handler);
        AccountParams params = new AccountParams();
        params.fundAccount = app.qqAccountInfo.account.fundAccount;
        params.password = app.qqAccountInfo.account.password;
        app.mTradeqqNet.sendQuery218(params);
    }

    //取得相应的字段值
    private void fillRowValues(List<String> rowVector, List<Integer> fieldVector, RecordSet recordSet) {
        // Price and previous close come from keys 46 and 23 of the record's current row; empty
        // values count as 0.0.
        String price = recordSet.getString(46);
        String preClose = recordSet.getString(23);
        price = TextUtils.isEmpty(price) ? "0.0" : price;
        preClose = TextUtils.isEmpty(preClose) ? "0.0" : preClose;

        for (Integer i : fieldVector) {
            // Key 53 is computed rather than read. For price 1.10 and previous close 1.00, (1.10 −
            // 1.00) / 1.00 × 100 rounds half-up to one place as "10.0%". A zero previous close or
            // an unchanged price gives "0.0%", which also avoids dividing by zero.
            if (i == 53) {
                double rate = Double.parseDouble(preClose) == 0d || Double.parseDouble(price) == Double.parseDouble(preClose) ? 0d :
                        new BigDecimal((Double.parseDouble(price) - Double.parseDouble(preClose)) / Double.parseDouble(preClose) * 100)
                                .setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();//涨幅(%)
                rowVector.add(rate + "%");
            } else {
                rowVector.add(recordSet.getString(i));
            }
        }
    }

    //更新底部资金面板
    private void updateSummary(List<SecurityInfo> securities) {
        // Proceeds only when quotes came back for every position, because security i supplies the
        // multiplier for position i.
        if (securities == null || securities.size() < 1) {
            return;
        }

        if (positions.size() != securities.size()) {
            return;
        }

        double totalFsyk = 0;
        int i = 0;
        for (PositionItem position : positions) {
            // Empty fields are replaced in the position itself, so later readers of these fields
            // see the defaults too.
            position.buyAvgPrice = TextUtils.isEmpty(position.buyAvgPrice) ? "0.0" : position.buyAvgPrice;//买入均价
            position.sellAvgPrice = TextUtils.isEmpty(position.sellAvgPrice) ? "0.0" : position.sellAvgPrice;//卖出均价
            position.availableQty = TextUtils.isEmpty(position.availableQty) ? "0" : position.availableQty;//可用数量
            if (position.direction == 0) {
                // Direction 0 uses buy average minus sell average, and the other side the reverse,
                // times available quantity times multiplier. For buy 0.20, sell 0.15, quantity 3
                // and multiplier 10000, the row adds 0.05 × 3 × 10000 = 1500.
                totalFsyk += (Double.parseDouble(position.buyAvgPrice) - Double.parseDouble(position.sellAvgPrice)) * Double.parseDouble(position.availableQty) * securities.get(i).multiplier.shortValue();
            } else {
                totalFsyk += (Double.parseDouble(position.sellAvgPrice) - Double.parseDouble(position.buyAvgPrice)) * Double.parseDouble(position.availableQty) * securities.get(i).multiplier.shortValue();
            }
            i++;
        }

        // The sum replaces panel value 1, so the second config entry is expected to be the
        // floating-profit cell. The total is rounded half-up to two places.
        moneyValues.set(1, "" + new BigDecimal(totalFsyk).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());
        int i1 = 0;
        // Labels and values are redrawn for every panel view. A floating-profit value without a
        // minus sign shows red; a negative or empty one shows blue.
        for (TextView tv : moneyLabelViews) {
            if (moneyLabels.get(i1).contains("浮动盈亏")) {
                int color = (!TextUtils.isEmpty(moneyValues.get(i1)) && !moneyValues.get(i1).contains("-"))
                        ? getResources().getColor(R.color.text_red) : getResources().getColor(R.color.text_blue);
                moneyValueViews.get(i1).setTextColor(color);
            }
            moneyLabelViews.get(i1).setText(moneyLabels.get(i1));
            moneyValueViews.get(i1).setText(moneyValues.get(i1));
            i1++;
        }
    }

    //账户资金信息返回
    private void onPositionQueried(RecordSet recordSet) {
        // The positions query goes out first, so each funds reply also triggers a positions
        // refresh; the panel values are then rebuilt from scratch.
        initScreenSize(); //获取个股持仓信息
        moneyValues.clear();
        String dryk = recordSet.getString(21);

        // When key 21 is empty or zero and marketCode is 208, values are only collected here. They
        // are drawn later, by updateSummary after quotes or by the no-positions branch of the
        // positions reply.
        if (Double.parseDouble(TextUtils.isEmpty(dryk) ? "0.0" : dryk) == 0 && marketCode == 208) {
            fillRowValues(moneyValues, moneyFieldKeys, recordSet);
        } else {

            int riskIndex = 0;
            int realtimeRiskIndex = 0;
            int i = 0;
            for (Integer key : moneyFieldKeys) {
                String value = recordSet.getString(key);
                LogUtils.info(TAG50, "key:" + key + "  " + value);
                String label = moneyLabels.get(i);

                // Remembers which entries hold the plain and the real-time risk ratio; either
                // index stays 0 when its label is absent.
                if (label.contains("风险度")) {
                    if (label.contains("实时风险度")) {
                        realtimeRiskIndex = i;
                    } else {
                        riskIndex = i;
                    }
                }
                // A risk value without "%" is treated as a ratio and scaled: "0.5" becomes
                // "50.0%". If it does not parse, it is kept unchanged and the error is logged.
                if (label.contains("风险度") && !value.contains("%")) {
                    try {
                        value = Float.parseFloat(value) * 100 + "%";
                    } catch (Exception e) {
                        LogUtils.error(TAG50, e.toString());
                    }
                }

                // Empty values show as "0.0" so every panel cell gets text.
                if (TextUtils.isEmpty(value)) {
                    value = "0.0";
                }
                moneyValues.add(value);
                i++;
            }
            i = 0;
            for (TextView tv : moneyLabelViews) {
                // This branch colors only a label that equals the text exactly, whereas the other
                // panel redraws match it as a substring.
                if (TextUtils.equals("浮动盈亏", moneyLabels.get(i))) {
                    int color = (!TextUtils.isEmpty(moneyValues.get(i)) && !moneyValues.get(i).contains("-"))
                            ? getResources().getColor(R.color.text_red) : getResources().getColor(R.color.text_blue);
                    moneyValueViews.get(i).setTextColor(color);
                }


                // When the config has more entries than views, the last cell shows the larger risk
                // value, compared on the number before "%". With "40.0%" plain and "55.0%"
                // real-time, the last cell shows the real-time label and value; a tie also goes to
                // the real-time one.
                if (moneyValues.size() > moneyLabelViews.size()) {
                    //最后一格显示两种风险度中较大的一个
                    if (i >= moneyLabelViews.size() - 1) {
                        if (Float.parseFloat(moneyValues.get(riskIndex).split("%")[0]) > Float.parseFloat(moneyValues.get(realtimeRiskIndex).split("%")[0])) {
                            moneyLabelViews.get(i).setText(moneyLabels.get(riskIndex));
                            moneyValueViews.get(i).setText(moneyValues.get(riskIndex));
                        } else {
                            moneyLabelViews.get(i).setText(moneyLabels.get(realtimeRiskIndex));
                            moneyValueViews.get(i).setText(moneyValues.get(realtimeRiskIndex));
                        }
                    } else {
                        moneyLabelViews.get(i).setText(moneyLabels.get(i));
                        moneyValueViews.get(i).setText(moneyValues.get(i));
                    }
                } else {
                    moneyLabelViews.get(i).setText(moneyLabels.get(i));
                    moneyValueViews.get(i).setText(moneyValues.get(i));
                }
                i++;
            }
        }
    }

    //持仓查询:个股[146,218]，查询成功后查询行情价格
    public void onPositionListReceived(RecordSet recordSet) {
        // The list is rebuilt on every reply, so rows from a previous query are dropped.
        positions.clear();

        List<SecurityInfo> securities = new ArrayList<SecurityInfo>();//用于查询价格
        //返回的记录条数
        int count = recordSet.getRowCount();
        //无持仓
        if (count == 0) {
            // With no positions, no quote request is sent. The panel is redrawn from the values
            // collected by the funds reply, which relies on moneyValues having an entry for every
            // panel view.
            int i = 0;
            for (TextView tv : moneyLabelViews) {
                if (moneyLabels.get(i).contains("浮动盈亏")) {
                    int color = (!TextUtils.isEmpty(moneyValues.get(i)) && !moneyValues.get(i).contains("-"))
                            ? getResources().getColor(R.color.text_red) : getResources().getColor(R.color.text_blue);
                    moneyValueViews.get(i).setTextColor(color);
                }
                moneyLabelViews.get(i).setText(moneyLabels.get(i));
                moneyValueViews.get(i).setText(moneyValues.get(i));
                i++;
            }
        } else {
            for (int i = 0; i < count; i++) {
                // seek moves the record set to row i, and every getString and getInt below reads
                // that row.
                recordSet.seek(i);
                PositionItem item = new PositionItem();
                item.market = recordSet.getInt(7);
                //合约代码
                item.contractCode = recordSet.getString(5);
                //合约名称
                item.contractName = recordSet.getString(22);
                //查询价格使用
                item.stockCode = recordSet.getString(20);
                //开仓时间
                item.openTime = recordSet.getString(27);
                //可用数量
                item.availableQty = recordSet.getString(31);
                //股东号
                item.shareholderId = recordSet.getString(32);
                item.splitFlag = true;
                //持仓数量
                item.holdQty = recordSet.getString(34);
                //昨收盘
                item.preClose = recordSet.getString(23);
                //是否备兑标志
                item.coveredFlag = recordSet.getInt(28);
                //备兑开仓资金
                item.coveredOpenFund = recordSet.getString(29);
                //单个备兑资金
                item.coveredUnitFund = recordSet.getString(54);
                item.positionQty = recordSet.getString(34);
                //开仓均价
                item.openAvgPrice = recordSet.getString(35);
                //每股持仓浮动盈亏
                item.floatProfitPerShare = recordSet.getString(40);
                //合约乘数
                item.multiplier = recordSet.getString(33);
                //每股实时盈亏
                item.realtimeProfitPerShare = recordSet.getString(52);
                //保证金
                item.margin = recordSet.getString(37);
                //行权交割日
                item.exerciseDate = recordSet.getString(38);
                //期权类型名称
                item.optionTypeName = recordSet.getString(39);
                //盈亏
                item.profit = recordSet.getString(36);
                //持仓方向
                item.direction = recordSet.getInt(ccfxIndex);
                //买入均价
                item.buyAvgPrice = recordSet.getString(41);
                //卖出均价
                item.sellAvgPrice = recordSet.getString(48);

                // Detail and column values share one map keyed by record key, so a key present in
                // both sections keeps a single trimmed value.
                for (Integer key : detailFieldKeys) {
                    String value = recordSet.getString(key);
                    item.fieldValues.put(key, value.trim());
                }

                for (Integer key : columnFieldKeys) {
                    String value = recordSet.getString(key);
                    item.fieldValues.put(key, value.trim());
                }

                positions.add(item);

                // One quote entry per position, in the same order, so the quote reply can be
                // matched by index. Market 1 maps to data type 18 and any other market to 19.
                SecurityInfo security = new SecurityInfo();
                security.securityName = item.stockCode;
                security.dataType = (byte) (item.market == 1 ? 18 : 19);
                securities.add(security);
            }
            // The requested quote fields; quoteHandler reads the decoded prices, expiry and
            // multiplier from the returned SecurityInfo objects.
            List<Integer> fieldKeys = new ArrayList<Integer>();
            fieldKeys.add(19);
            fieldKeys.add(5);
            //查询价格信息的字段
            fieldKeys.add(72);
            fieldKeys.add(73);
            fieldKeys.add(163);
            fieldKeys.add(189);
            //查询价格返回 通过mHqNet口
            app.mHqNet.setHandler(quoteHandler);
            //发送查询价格信息请求
            QuoteRequests.sendStockCodeListQuery(app.mHqNet, securities, fieldKeys);
        }
    }

    //标准版持仓查询
    private void onPositionListReceivedV2(ResponsePacket recordSet) {
        // Same flow as onPositionListReceived, but it reads the standard-version packet with
        // different record keys.
        positions.clear();

        List<SecurityInfo> securities = new ArrayList<SecurityInfo>();
        int count = recordSet.getRowCount();
        if (count == 0) {
            int i = 0;
            for (TextView tv : moneyLabelViews) {
                if (moneyLabels.get(i).contains("浮动盈亏")) {
                    int color = (!TextUtils.isEmpty(moneyValues.get(i)) && !moneyValues.get(i).contains("-"))
                            ? getResources().getColor(R.color.text_red) : getResources().getColor(R.color.text_blue);
                    moneyValueViews.get(i).setTextColor(color);
                }
                moneyLabelViews.get(i).setText(moneyLabels.get(i));
                moneyValueViews.get(i).setText(moneyValues.get(i));
                i++;
            }
        } else {
            for (int i = 0; i < count; i++) {
                recordSet.seek(i);
                PositionItem item = new PositionItem();
                // Only market, codes and name are read into typed fields here; the rest of the row
                // reaches the list through the config-driven fieldValues below.
                item.market = recordSet.getInt(22);//市场id
                item.contractCode = recordSet.getString(190);
                item.contractName = recordSet.getString(737);//证券名称
                item.stockCode = recordSet.getString(736);//证券代码
                // Each of these log calls assigns into contractCode before logging, so after the
                // run contractCode holds the value read for key 1755.
                LogUtils.info(TAG50, item.contractCode = recordSet.getString(736));
                LogUtils.info(TAG50, item.contractCode = recordSet.getString(737));
                LogUtils.info(TAG50, item.contractCode = recordSet.getString(1705));
                LogUtils.info(TAG50, item.contractCode = recordSet.getString(1752));
                LogUtils.info(TAG50, item.contractCode = recordSet.getString(1754));
                LogUtils.info(TAG50, item.contractCode = recordSet.getString(1032));
                LogUtils.info(TAG50, item.contractCode = recordSet.getString(212));
                LogUtils.info(TAG50, item.contractCode = recordSet.getString(287));
                LogUtils.info(TAG50, item.contractCode = recordSet.getString(285));
                LogUtils.info(TAG50, item.contractCode = recordSet.getString(286));
                LogUtils.info(TAG50, item.contractCode = recordSet.getString(264));
                LogUtils.info(TAG50, item.contractCode = recordSet.getString(1755));
                LogUtils.info(TAG50, item.contractCode = recordSet.getString(1755));
                LogUtils.info(TAG50, item.contractCode = recordSet.getString(288));
                LogUtils.info(TAG50, item.contractCode = recordSet.getString(198));
                LogUtils.info(TAG50, item.contractCode = recordSet.getString(1755));

                for (Integer key : detailFieldKeys) {
                    String value = recordSet.getString(key);
                    item.fieldValues.put(key, value.trim());
                }

                for (Integer key : columnFieldKeys) {
                    String value = recordSet.getString(key);
                    item.fieldValues.put(key, value.trim());
                }

                positions.add(item);

                SecurityInfo security = new SecurityInfo();
                security.securityName = item.stockCode;
                security.dataType = (byte) (item.market == 1 ? 18 : 19);
                securities.add(security);
            }
            List<Integer> fieldKeys = new ArrayList<Integer>();
            fieldKeys.add(19);
            fieldKeys.add(5);
            fieldKeys.add(72);
            fieldKeys.add(73);
            fieldKeys.add(163);
            fieldKeys.add(189);

            app.mHqNet.setHandler(quoteHandler);
            // As in onPositionListReceived, securities and positions share one order.
            QuoteRequests.sendStockCodeListQuery(app.mHqNet, securities, fieldKeys);//行情询价
        }
    }

    /**
     * Keeps the adapter position captured when the row was bound and dispatches on the clicked
     * button's id.
     */
    private class OrderClickListener implements View.OnClickListener {

        private int position;

        public OrderClickListener(int p) {
            this.position = p;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            PositionItem item = (PositionItem) positionAdapter.getItem(this.position);
            int id = v.getId();
            // The order and quote buttons both open SubMainActivity through openSubPage, with tab
            // index 4 or 2.
            if (id == R.id.tv_order) {
                openSubPage(intent, item, 4);

            } else if (id == R.id.tv_hq) {
                openSubPage(intent, item, 2);

            } else if (id == R.id.tv_detail) {
                // Values are collected in detailFieldKeys order so they pair with detailLabels at
                // the same index on the detail page.
                detailValues.clear();
                for (Integer key : detailFieldKeys) {
                    String val = item.fieldValues.get(key);
                    detailValues.add(val);
                }
                intent.putStringArrayListExtra("options_detail_label", detailLabels);
                intent.putStringArrayListExtra("options_detail_value", detailValues);
                intent.setClass(OptionsOpenActivity.this, OptionsDetailActivity.class);
                startActivity(intent);
            } else if (id == R.id.tv_qp) {
                // Closing reads from positions, which holds the same rows in the same order as the
                // adapter data.
                showCloseDialog(position);
            }
        }
    }

    private void showCloseDialog(int postion) {
        OptionDialog dialog = new OptionDialog(this);
        dialog.setTitle(" 请输入平仓数量");
        selectedItem = positions.get(postion);
        // The maximum is the available quantity as a whole number: "12.00" becomes "12" and "12"
        // stays "12".
        final String maxCount = selectedItem.availableQty.contains(".") ? ((int) Float.parseFloat(selectedItem.availableQty) + "") :
                (Integer.parseInt(selectedItem.availableQty) + "");
        dialog.setInputText(maxCount, new OptionDialog.OnItemSelectListener() {
            @Override
            public void onItemSelect(String inputName, int position) {
                // Leading zeros are stripped, so "007" is read as 7; an all-zero or empty input
                // becomes "0" and is rejected.
                String val = inputName.replaceAll("^(0+)", "");
                if (TextUtils.isEmpty(val)) {
                    val = "0";
                }
                // Comparing lengths first rejects inputs with more digits than the maximum before
                // parseInt runs. For example, "123456789012" against a maximum of "12" is refused
                // without overflowing int.
                if (val.length() <= maxCount.length()) {
                    if (Integer.parseInt(val) == 0) {
                        showError("请输入平仓数量");
                    } else if (Integer.parseInt(val) <= Integer.parseInt(maxCount)) {
                        // The accepted quantity is stored before the confirmation opens;
                        // submitOrder reads it only after the user confirms.
                        orderVolume = Integer.parseInt(val);
                        showOrderConfirm();
                    } else {
                        showError("输入数量超过可用数量,重新输入");
                    }
                } else {
                    showError("输入数量超过可用数量,重新输入");
                }
            }
        });
        dialog.show();
    }

    private OrderConfirmDialog.OnConfirmListener confirmListener = new OrderConfirmDialog.OnConfirmListener() {
        @Override
        public void onConfirm() {
            submitOrder();
        }
    };

    private void submitOrder() {
        showLoading("委托中，请稍后...");
        // The trade handler is set so the 213 order replies reach handleUiMessage and count down
        // remainingOrderBatches.
        app.mTradeqqNet.setHandler(handler);

        final AccountOrderInfo info = new AccountOrderInfo();
        info.fundAccount = app.qqAccountInfo.account.fundAccount;//资金账号
        info.password = app.qqAccountInfo.account.password;//交易密码
        info.optionCode = selectedItem.contractCode;
        // The second assignment wins, so optionCode is sent as the stock code.
        info.optionCode = selectedItem.stockCode;
        info.market2 = selectedItem.market;//市场
        info.openClose = 2;
        info.orderType = selectedItem.coveredFlag;//备兑标志
        // Direction 0 sends side 2 and any other direction side 1, matching the close type shown
        // in the confirm dialog.
        info.side = selectedItem.direction == 0 ? 2 : 1;//委托方向
        info.price = orderPrice;
        info.priceType = 1;
        final int totalQty = orderVolume;
        //判断是否开启分批下单
        if (divideEnabled && totalQty > divideNumber) {
            remainingOrderBatches = totalQty % divideNumber > 0 ? totalQty / divideNumber + 1 : totalQty / divideNumber;
        } else {
            info.quantity = totalQty;
            // A single order expects one reply.
            remainingOrderBatches = 1;
            app.mTradeqqNet.sendOrder(info);
            return;
        }
        // Orders are spaced by "dp_time" milliseconds, default 200. The timer runs one interval
        // longer than the order count needs, for 3 orders 3 × 200 + 200 = 800 ms, so there is a
        // tick for every order.
        final int time = app.spUtils.getInt("dp_time", 200);
        final int orders = remainingOrderBatches;
        new CountDownTimer(remainingOrderBatches * time + time, time) {
            // the orders sent so far: the timer may tick once more than there are orders
            int sent = 0;

            @Override
            public void onTick(long millisUntilFinished) {
                if (sent == orders) {
                    return;
                }
                // The same info object is sent on every tick. Only quantity changes: a full batch
                // by default, and the remainder on the last order.
                info.quantity = divideNumber;
                // A remainder of 0 means every order is a full batch.
                if (++sent == orders) {
                    // 最后一笔发送余数
                    if (totalQty % divideNumber != 0) {
                        info.quantity = totalQty % divideNumber;
                    }
                }
                app.mTradeqqNet.sendOrder(info);
            }

            @Override
            public void onFinish() {

            }
        }.start();
    }

    /**
     * Builds the confirm dialog's lines and fixes orderPrice for submitOrder.
     */
    private void showOrderConfirm() {
        Bundle bundle = new Bundle();
        bundle.putString("order_name", "委托确认");
        ArrayList<String> content = new ArrayList<String>();
        bundle.putStringArrayList("order_content", content);
        content.add("合约名称:" + selectedItem.contractName);
        content.add("合约代码:" + selectedItem.stockCode);

        LogUtils.error("mTradeInfo.type==>" + selectedItem.direction + ";mTradeInfo.buyPrice==>" + selectedItem.buyPrice + ";mTradeInfo.sellPrice==>" + selectedItem.sellPrice);
        // Direction 0 uses the quoted buy price and other directions the sell price. An empty
        // value falls back to the last price and then the latest price, all filled in by
        // quoteHandler.
        orderPrice = selectedItem.direction == 0 ? selectedItem.buyPrice : selectedItem.sellPrice;
        if (TextUtils.isEmpty(orderPrice)) {
            orderPrice = selectedItem.lastPrice;
        }
        if (TextUtils.isEmpty(orderPrice)) {
            orderPrice = selectedItem.latestPrice;
        }
        content.add("委托价格:" + orderPrice);
        int count = orderVolume;
        content.add("委托数量:" + count);
        content.add("交易类型:" + (selectedItem.direction == 0 ? "卖出平仓" : "买入平仓"));
        // For 25 with batches of 10, batches is 3 and rest is 5. The post-decrement prints 3
        // before batches becomes 2, giving "将分成3笔委托,前2笔每笔10张，最后1笔5张". For 20 the text is
        // "将分成2笔委托,每笔10张".
        if (divideEnabled && count > divideNumber) {
            int batches = count % divideNumber > 0 ? count / divideNumber + 1 : count / divideNumber;
            int rest = count % divideNumber;
            if (rest == 0) {
                content.add("将分成" + batches + "笔委托,每笔" + divideNumber + "张");
            } else {
                content.add("将分成" + batches-- + "笔委托,前" + batches + "笔每笔" + divideNumber + "张，最后1笔" + rest + "张");
            }
        }
        OrderConfirmDialog dialog = OrderConfirmDialog.newInstance(bundle);
        dialog.setOnConfirmListener(confirmListener);
        dialog.show(getSupportFragmentManager(), "orderConfirmDialog");
    }

    /**
     * The contract info reaches SubMainActivity through preferences, as JSON under "hyinfo"; only
     * the tab index travels in the intent.
     */
    private void openSubPage(Intent intent, PositionItem item, int code) {
        ZxStockInfo stockInfo = new ZxStockInfo();
        stockInfo.name = item.contractName;
        // Uses the same market-to-data-type mapping as the quote request.
        stockInfo.market = (byte) (item.market == 1 ? 18 : 19);
        stockInfo.code = item.stockCode;
        stockInfo.preClose = item.preClose;
        stockInfo.direction = item.direction;
        stockInfo.coveredFlag = item.coveredFlag;

        PreferenceHelper.getInstance(appContext).putString("hyinfo", new Gson().toJson(stockInfo));
        intent.setClass(OptionsOpenActivity.this, SubMainActivity.class);
        intent.putExtra("sub_index", code);

        OptionsOpenActivity.this.startActivity(intent);
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View arg1, int position, long arg3) {
            // Tapping the open row closes it, and tapping another row moves the selection there.
            // notifyDataSetChanged rebinds the rows so convert redraws the highlight and the
            // action bar.
            if (selectedIndex == position) {
                selectedIndex = -1;
            } else {
                selectedIndex = position;
            }
            positionAdapter.notifyDataSetChanged();

        }
    };

    private Handler quoteHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LogUtils.info(TAG50, "what:" + msg.what + " arg1:" + msg.arg1);
            switch (msg.what) {
                // Case -100 has no break and falls into the timeout and connection-failure cases.
                // For a price query (arg1 36), the positions are shown without quote data.
                case -100:
                    //网络断开
                case 102://返回数据超时
                case 106://连接服务器失败
                    if (msg.arg1 == 36) {
                        positionAdapter.setData(positions);
                    }
                    break;
                case 100:
                    if (msg.arg1 == 36) {
                        // Results are matched to positions by index, and results beyond the end of
                        // positions are skipped.
                        List<SecurityInfo> securities = (List<SecurityInfo>) msg.obj;
                        int i = 0;
                        for (SecurityInfo security : securities) {
                            if (i < positions.size()) {
                                PositionItem item = positions.get(i);
                                // Each price is converted with security.state as both arguments of
                                // DecimalUtils.divideFloatByPow10.
                                item.lastPrice = DecimalUtils.divideFloatByPow10((float) security.lastPrice, security.state, security.state);//现价
                                // fields 72 / 73 (bid 1 / ask 1), which the decoder keeps as jyl / dtsyl
                                item.buyPrice = DecimalUtils.divideFloatByPow10((float) security.jyl, security.state, security.state);//买入价
                                item.sellPrice = DecimalUtils.divideFloatByPow10((float) security.dtsyl, security.state, security.state);//卖出价
                                item.latestPrice = DecimalUtils.divideFloatByPow10((float) security.tradeDate, security.state, security.state);//最新价
                                // field 189 (0xBD), which the decoder keeps as bidVolume5
                                item.expireDate = String.valueOf(security.bidVolume5);//行权日期
                                SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd");
                                // Remaining days are counted from today to the expiry value.
                                item.remainDays = DateUtils.daysBetween(String.valueOf(security.bidVolume5), DateUtils.today());//剩余天数

                                // The current-price column keeps the record's own value and uses
                                // the quoted last price only when that value is empty.
                                item.fieldValues.put(currentPriceIndex, TextUtils.isEmpty(item.fieldValues.get(currentPriceIndex)) ? item.lastPrice : item.fieldValues.get(currentPriceIndex));
                                // For profit 300, hold quantity 2 and multiplier 10000, the
                                // fallback gives 300 / 20000 = 0.015, rounded to security.state
                                // places. A zero quantity makes the quotient infinite, which
                                // BigDecimal rejects, so the catch stores "0.00", as it does for
                                // any parse failure.
                                try {
                                    //没有均价时按 盈亏/(持仓数量*合约乘数) 计算
                                    String avgPrice = TextUtils.isEmpty(item.fieldValues.get(avgPriceIndex)) ?
                                            new BigDecimal(Float.parseFloat(item.profit) / (Float.parseFloat(item.holdQty) * security.multiplier.shortValue())).setScale(security.state, BigDecimal.ROUND_HALF_UP).toString()
                                            : item.fieldValues.get(avgPriceIndex);
                                    item.fieldValues.put(avgPriceIndex, avgPrice);
                                } catch (Exception e) {
                                    item.fieldValues.put(avgPriceIndex, "0.00");
                                }
                                // An empty profit column is derived: the record's profit, or else
                                // per-share floating profit × quantity × multiplier, minus
                                // multiplier × quantity × last price. With per-share 0.05,
                                // quantity 2, multiplier 10000 and last price 0.03, that is about
                                // 1000 − 600 = 400. A parse failure stores "0.00".
                                if (TextUtils.isEmpty(item.fieldValues.get(profitIndex))) {
                                    try {
                                        float tradeQty = Float.parseFloat(item.holdQty);
                                        float costPrice = Float.parseFloat(item.lastPrice);
                                        float avgPrice = Float.parseFloat(item.floatProfitPerShare);
                                        item.fieldValues.put(profitIndex, String.valueOf((TextUtils.isEmpty(item.profit) ? (avgPrice * tradeQty * security.multiplier.shortValue()) : Float.parseFloat(item.profit)) - (security.multiplier.shortValue() * tradeQty * costPrice)));
                                    } catch (Exception e) {
                                        item.fieldValues.put(profitIndex, "0.00");
                                    }
                                }

                                double yk = Double.parseDouble(TextUtils.isEmpty(item.fieldValues.get(profitIndex)) ? "0.00" : item.fieldValues.get(profitIndex));
                                // For marketCode 208, a zero profit is recomputed with the same
                                // average-price formula as updateSummary and rounded to two
                                // places.
                                if (yk == 0 && marketCode == 208) {
                                    //按买卖均价差计算盈亏
                                    double buyAvg = Double.parseDouble(TextUtils.isEmpty(item.buyAvgPrice) ? "0.0" : item.buyAvgPrice);
                                    double sellAvg = Double.parseDouble(TextUtils.isEmpty(item.sellAvgPrice) ? "0.0" : item.sellAvgPrice);
                                    double qty = Double.parseDouble(TextUtils.isEmpty(item.availableQty) ? "0" : item.availableQty);
                                    double fxyk = item.direction == 0 ? (buyAvg - sellAvg) * qty * securities.get(i).multiplier.shortValue() :
                                            (sellAvg - buyAvg) * qty * securities.get(i).multiplier.shortValue();

                                    item.fieldValues.put(profitIndex, "" + new BigDecimal(fxyk).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());
                                }
                                i++;
                            }
                        }

                        // On success the list is filled only after this loop, so the rows show the
                        // derived price, average and profit columns.
                        positionAdapter.setData(positions);

                        // When getQSIDFromMIniFile returns 31, the footer is added once the
                        // positions are shown.
                        if (app.getQSIDFromMIniFile() == 31) {
                            if (listView.getFooterViewsCount() == 0 && footerView != null) {
                                listView.addFooterView(footerView);
                            }
                        }

                        // For marketCode 208, the panel's floating profit is recomputed from the
                        // quoted multipliers.
                        if (marketCode == 208) {
                            updateSummary(securities);
                        }
                    }
                    break;
            }
        }
    };

    // 断网重连成功后重新查询
    @Override
    public void onEvent(PayloadHolder eventCenter) {
        super.onEvent(eventCenter);
        // After a reconnection event while logged in and retrying, the whole query chain restarts
        // from the funds query.
        if (eventCenter.getCode() == 3
                && eventCenter.getPayload() instanceof String
                && TextUtils.equals("DisconnectQQSucceed", (String) eventCenter.getPayload())
                && app.isTradeLogin && isRetrying) {
            initApp();
        }
    }
}
