/*
 * Builds a screen showing one underlying quote and three order cells (rise, fall, breach), and
 * places buy-to-open orders from them. onResume starts three server requests. Their replies come
 * back through handleUiMessage. The reply carrying a StockListResponse narrows the option list and
 * asks for option quotes. The reply carrying the quote list fills the cell data, profit labels and
 * views. Orders go through showOrderConfirm, then placeOrder, which can split a large quantity
 * into timed batches. Raw integer prices are scaled by priceUnit (0.0001) wherever they become
 * prices or margins.
 */
package com.sellalia.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pingan.paqq.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.AccountOrderInfo;
import com.sellalia.common.bean.ColoredText;
import com.sellalia.common.bean.MenuItem;
import com.sellalia.common.bean.SecurityInfo;
import com.sellalia.common.bean.StockListResponse;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.protocol.QuoteRequests;
import com.sellalia.common.protocol.RecordSet;
import com.sellalia.common.protocol.TradeConnection;
import com.sellalia.common.view.OrderConfirmDialog;
import com.sellalia.common.view.RiseFallCellView;
import com.sellalia.utils.ChartModel;
import com.sellalia.utils.LogUtils;
import com.sellalia.utils.PreferenceHelper;
import com.sellalia.utils.StockUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 涨跌宝页面
 */
public class RiseFallActivity extends BaseActivity implements RiseFallCellView.OnPlaceOrderListener {

    private String logTag = RiseFallActivity.class.getSimpleName();
    /**
     * Options kept from the latest StockListResponse, limited to those with tradeFlag 'H'. The
     * same list is sent for quotes, is looked up by code for order details, and must hold exactly
     * two items before the cells are filled.
     */
    private List<SecurityInfo> entries = new ArrayList<>();
    // 涨，跌，破的格子数据
    private RiseFallCellView.CellInfo riseData = new RiseFallCellView.CellInfo();
    private RiseFallCellView.CellInfo fallData = new RiseFallCellView.CellInfo();
    private RiseFallCellView.CellInfo breachData = new RiseFallCellView.CellInfo();
    // 価格単位
    private double priceUnit = 0.0001;
    /**
     * One calculator is reconfigured and reused for all three profit labels, so each configure
     * call fully replaces the previous mode's inputs.
     */
    private ChartModel profitCalculator = new ChartModel();
    /**
     * Set from the first option quote's fieldAaRate and passed to the calculator as the breach
     * hint price.
     */
    private double basePrice;
    /**
     * The first entry of the app's pendingOrders menu. Its market, code, first date and name drive
     * the quote request, the option list request and the name label.
     */
    private MenuItem typeMenu;
    /**
     * The latest underlying quote; clicks on the entry row are ignored until one arrives.
     */
    private SecurityInfo selectedEntry;
    private TextView nowPriceText;
    private TextView changeText;
    private TextView changePercentText;
    private TextView nameText;
    private TextView expertOptionText;
    private TextView dividedText;
    private RiseFallCellView riseCell;
    private RiseFallCellView fallCell;
    private RiseFallCellView breachCell;
    /**
     * Written by showOrderConfirm and read later by placeOrder, so an order always uses the
     * account type chosen by the most recent confirmation.
     */
    private int accountType;
    //拆分单号
    private int splitNumber;

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.activity_rise_fall);
    }

    @Override
    protected void initViews() {
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.txt_rise_fall));
        //rise line
        riseCell = (RiseFallCellView) findViewById(R.id.cell_rise);
        // Each of the three cells reports its place-order button to onPlaceOrder on this activity.
        riseCell.placeOrderListener = this;
        //fall line
        fallCell = (RiseFallCellView) findViewById(R.id.cell_fall);
        fallCell.placeOrderListener = this;
        fallCell.setStyle(R.drawable.bg_dash_border_green, R.color.bg_fall_green, R.mipmap.image_fall, false, true);
        //breach line
        breachCell = (RiseFallCellView) findViewById(R.id.line_breach);
        breachCell.setStyle(R.drawable.bg_dash_border_orange, R.color.bg_breach_orange, R.mipmap.image_rise, true, false);
        breachCell.placeOrderListener = this;
        // middle data
        nowPriceText = (TextView) findViewById(R.id.tv_nowPrice);
        changeText = (TextView) findViewById(R.id.tv_zd);
        changePercentText = (TextView) findViewById(R.id.tv_fd);
        nameText = (TextView) findViewById(R.id.tv_name);
        expertOptionText = (TextView) findViewById(R.id.txt_expert_option);
        dividedText = (TextView) findViewById(R.id.txt_divided);
        // A tap opens the sub screen at index 2 and a long press at index 4, both for the selected
        // underlying.
        findViewById(R.id.rl_entry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedEntry != null) {
                    openSubMain(false, 2, selectedEntry);
                }
            }
        });
        findViewById(R.id.rl_entry).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (selectedEntry != null) {
                    openSubMain(false, 4, selectedEntry);
                }
                // Returning true consumes the long press, so the plain click listener does not
                // also fire.
                return true;
            }
        });
    }

    /**
     * Serialises the security into a ZxStockInfo and stores it as JSON under "hyinfo" before
     * starting SubMainActivity, so the next screen can read it from preferences. Only the true
     * branch sets an option type.
     */
    private void openSubMain(boolean pz, int index, SecurityInfo info) {
        if (pz) {
            ZxStockInfo zxStockInfo = new ZxStockInfo();
            zxStockInfo.name = info.fullName;
            zxStockInfo.market = info.dataType;
            zxStockInfo.code = info.securityName;
            // Version 0 maps to "C"; any other version maps to "P".
            zxStockInfo.optionType = info.version == 0 ? "C" : "P";
            PreferenceHelper.getInstance(appContext).putString("hyinfo", new Gson().toJson(zxStockInfo));

            Intent intent = new Intent(appContext, SubMainActivity.class);
            intent.putExtra("sub_index", index);
            startActivity(intent);
        } else {
            ZxStockInfo zxStockInfo = new ZxStockInfo();
            zxStockInfo.name = info.fullName;
            zxStockInfo.market = info.dataType;
            zxStockInfo.code = info.securityName;
            PreferenceHelper.getInstance(appContext).putString("hyinfo", new Gson().toJson(zxStockInfo));

            Intent intent = new Intent(RiseFallActivity.this, SubMainActivity.class);
            intent.putExtra("sub_index", index);
            startActivity(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The order matters: requestTypeMenuQuote sets typeMenu synchronously, and
        // requestOptionList needs it straight afterwards. If typeMenu is still null, the option
        // list request is only logged and skipped.
        requestTypeMenuQuote();
        requestOptionList(true);
        requestTradeInfo();
    }

    /**
     * Any failure here, such as an empty pendingOrders list, is caught and printed. typeMenu then
     * keeps its earlier value, which is null on the first resume.
     */
    private void requestTypeMenuQuote() {
        try {
            List<MenuItem> items = QlMobileApp.getInstance().mTMenu.pendingOrders;
            typeMenu = items.get(0);
            if (typeMenu != null) {
                byte type = typeMenu.market;
                String code = typeMenu.code;
                QlMobileApp.getInstance().mHqNet.setHandler(handler);
                QuoteRequests.sendCodeNameQuery10(QlMobileApp.getInstance().mHqNet, type, code);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for the whole option list of typeMenu's first date, starting at 0, with the user's
     * saved field list. The reply arrives as a StockListResponse in handleUiMessage.
     */
    private void requestOptionList(boolean isShow) {
        if (typeMenu == null) {
            Log.d(logTag, "mTypeTmenu 数据没有获取到");
        } else {
            MenuItem tmenuItem = new MenuItem();
            tmenuItem.market = typeMenu.market;
            tmenuItem.code = typeMenu.code;
            tmenuItem.month = typeMenu.dates.get(0);
            tmenuItem.start = 0;
            tmenuItem.count = -1;
            QlMobileApp.getInstance().mHqNet.setHandler(handler);
            List<Integer> params = app.spUtils.getFieldList();
            QuoteRequests.sendPositionQuery27(QlMobileApp.getInstance().mHqNet, tmenuItem, params, isShow);
        }
    }

    /**
     * Does nothing when no trade connection exists. Otherwise its reply carries the RecordSet
     * shown in the two option texts.
     */
    private void requestTradeInfo() {
        try {
            TradeConnection mTradeqqNet = app.mTradeqqNet;
            if (null != mTradeqqNet) {
                mTradeqqNet.setHandler(handler);
                mTradeqqNet.sendQuery73();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests only the listed field ids for every kept option. The reply list feeds
     * initRiseFallBreachViewData.
     */
    private void requestOptionQuotes(List<SecurityInfo> optionList) {
        app.mHqNet.setHandler(handler);
        List<Integer> fieldIds = new ArrayList<>();
        fieldIds.add(9);
        fieldIds.add(10);
        fieldIds.add(19);
        fieldIds.add(170);
        fieldIds.add(188);
        fieldIds.add(5);
        // the strike (askVolume4), which initRiseFallBreachViewData reads as the hint price
        fieldIds.add(163);
        QuoteRequests.sendStockCodeListQuery(QlMobileApp.getInstance().mHqNet, optionList, fieldIds);
    }

    @Override
    protected void initListeners() {
        // The batch size for split orders: the saved "dp_divide_number" if set, otherwise the
        // default from resources.
        String str = app.spUtils.getString("dp_divide_number");
        splitNumber = TextUtils.isEmpty(str) ? Integer.valueOf(getString(R.string.txt_split_number)) : Integer.valueOf(str);
    }

    @Override
    protected void initEvents() {

    }

    @Override
    protected void initVariables() {

    }

    /**
     * msg.arg1 tells which reply arrived. Most branches also check the obj type, so a mismatched
     * payload is ignored rather than cast.
     */
    @Override
    protected void handleUiMessage(Message msg) {
        int msgCode;
        switch (msg.what) {
            case 100:
                msgCode = msg.arg1;
                if (msgCode == 10) {
                    if ((msg.obj instanceof SecurityInfo)) {
                        selectedEntry = (SecurityInfo) msg.obj;
                        Log.d(logTag, "handlerRecvMsg: ");
                        showMidData(selectedEntry);
                    }
                } else if (msgCode == 27) {
                    if ((msg.obj instanceof StockListResponse)) {
                        StockListResponse response = (StockListResponse) msg.obj;
                        // The list is rebuilt on every reply, so options from an earlier response
                        // never linger.
                        if (entries != null) {
                            entries.clear();
                        } else
                            entries = new ArrayList<>();
                        for (int index = 0; index < response.stocks.size(); index++) {
                            if (response.stocks.get(index).tradeFlag == 'H') {
                                entries.add(response.stocks.get(index));
                            }
                        }

                    }
                    // With no 'H' options, no quote request is sent and the cells keep their old
                    // data.
                    if (entries.size() > 0) {
                        requestOptionQuotes(entries);
                    }
                } else if (msgCode == 36) {
                    try {
                        if (msg.obj != null) {
                            // This cast is unchecked; any wrong element type fails later inside
                            // initRiseFallBreachViewData, which catches its own exceptions.
                            List<SecurityInfo> infoList = (List<SecurityInfo>) msg.obj;
                            initRiseFallBreachViewData(infoList);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if (msgCode == 73) {
                    try {
                        if (msg.obj != null) {
                            RecordSet recordSet = (RecordSet) msg.obj;
                            if (recordSet != null) {
                                // Columns 20 and 21 of the record are shown as they are in the two
                                // option text views.
                                String productOpt = recordSet.getString(20);
                                String productSpilt = recordSet.getString(21);
                                Log.d(logTag, "handlerRecvMsg: " + productOpt + productSpilt);
                                expertOptionText.setText(productOpt);
                                dividedText.setText(productSpilt);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                //委托回报 213
                else if (msgCode == 213) {
                    if ((msg.obj instanceof String)) {
                        String obj = (String) msg.obj;
                        Toast.makeText(appContext, "委托成功" + obj, Toast.LENGTH_LONG).show();
                    }
                }
                break;
            // Handles the quote and option-list replies exactly like case 100, but has no branches
            // for the other reply codes.
            case 101:
                if (msg.arg1 == 10) {
                    if ((msg.obj instanceof SecurityInfo)) {
                        selectedEntry = (SecurityInfo) msg.obj;
                        showMidData(selectedEntry);
                    }
                } else if (msg.arg1 == 27) {
                    if ((msg.obj instanceof StockListResponse)) {
                        StockListResponse response = (StockListResponse) msg.obj;
                        if (entries != null) {
                            entries.clear();
                        } else
                            entries = new ArrayList<>();
                        for (int index = 0; index < response.stocks.size(); index++) {
                            if (response.stocks.get(index).tradeFlag == 'H') {
                                entries.add(response.stocks.get(index));
                            }
                        }
                    }
                    if (entries.size() > 0) {
                        requestOptionQuotes(entries);
                    }
                }
                break;
            // For these two reply codes, the payload's text is only logged.
            case 102:
                msgCode = msg.arg1;
                if (msgCode == 73
                        || msgCode == 213) {
                    String info = msg.obj.toString();
                    Log.d(logTag, "handlerRecvMsg: " + info);
                }
                break;
        }
    }

    /**
     * Fills the rise, fall and breach cell data from two option quotes, then computes the profit
     * labels and pushes the data into the views. Any exception is logged and leaves the views
     * unchanged.
     */
    private void initRiseFallBreachViewData(List<SecurityInfo> infoList) {
        try {
            // Exactly two filtered entries are required. With one or three, nothing is filled.
            if (entries.size() == 2) {
                SecurityInfo info0 = infoList.get(0);
                SecurityInfo info1 = infoList.get(1);
                byte digits = info0.dataType;

                // Treats infoList element 0 as the quote for entries element 0. When that entry
                // has version 0, the first quote feeds the rise cell and the second the fall cell;
                // otherwise they swap.
                if (entries.get(0).version == 0) {
                    riseData.setSellLimit(info0.tradeDate);
                    riseData.setUnitAmount(info0.tradeDate);
                    riseData.setQuantity(digits);
                    riseData.setHint(info0.securityName);
                    // Example: askVolume4 = 25000 gives a ratio of 25000 × 0.0001 = 2.5.
                    riseData.setRatio(info0.askVolume4 * priceUnit);

                    fallData.setSellLimit(info1.tradeDate);
                    fallData.setUnitAmount(info1.tradeDate);
                    fallData.setQuantity(digits);
                    fallData.setHint(info1.securityName);
                    fallData.setRatio(info1.askVolume4 * priceUnit);
                } else {
                    fallData.setSellLimit(info0.tradeDate);
                    fallData.setUnitAmount(info0.tradeDate);
                    fallData.setQuantity(digits);
                    fallData.setHint(info0.securityName);
                    fallData.setRatio(info0.askVolume4 * priceUnit);

                    riseData.setSellLimit(info1.tradeDate);
                    riseData.setUnitAmount(info1.tradeDate);
                    riseData.setQuantity(digits);
                    riseData.setHint(info1.securityName);
                    riseData.setRatio(info1.askVolume4 * priceUnit);
                }
                riseData.setItemType(1);
                fallData.setItemType(2);
                // The breach cell combines both legs. For example, tradeDate values 1200 and 800
                // give a sell limit and unit amount of 2000.
                breachData.setSellLimit(info0.tradeDate + info1.tradeDate);
                breachData.setUnitAmount(info1.tradeDate + info0.tradeDate);
                breachData.setItemType(3);
                breachData.setQuantity(digits);
                basePrice = info0.fieldAaRate;
                // The labels must be set before setCell so the cells show them. This relies on
                // nowPriceText already holding a number from showMidData.
                updateProfitText();
                riseCell.setCell(riseData);
                fallCell.setCell(fallData);
                breachCell.setCell(breachData);
            }
        } catch (Exception e) {
            Log.d(logTag, "initRiseFallBreachViewData: 初始化涨跌宝cell数据异常" + e.getLocalizedMessage());
        }
    }

    /**
     * Runs the calculator once per mode (1 rise, 2 fall, 3 breach) with the same inputs and stores
     * each remainder as a percentage label on its cell. A current price that cannot be parsed
     * stops it with no labels changed.
     */
    private void updateProfitText() {
        try {
            double riseHintPrice, fallHintPrice;
            double breachHintPrice;         // 破字目前提示线价
            double riseUnitMargin, fallUnitMargin; // 涨跌宝单位保证金
            String profit;

            // Reads the price back from the label set by showMidData. Before any quote arrives,
            // this parse fails and the catch below ends the method.
            double nowPrice = Double.valueOf(nowPriceText.getText().toString());
            riseHintPrice = riseData.getRatio();
            riseUnitMargin = riseData.getUnitAmount();
            // Unit amounts are raw integers. For example, 2500 × 0.0001 gives a margin of 0.25.
            riseUnitMargin = riseUnitMargin * priceUnit;
            breachHintPrice = basePrice;
            fallHintPrice = fallData.getRatio();
            fallUnitMargin = fallData.getUnitAmount();
            fallUnitMargin = fallUnitMargin * priceUnit;

            // The mode argument is the only thing that differs between the three runs. layoutTicks
            // must follow each configure before getRemainder is read.
            profitCalculator.configure(1, nowPrice, riseHintPrice, riseUnitMargin,
                    riseData.getEntrustCount(), breachHintPrice, fallHintPrice,
                    fallUnitMargin, fallData.getEntrustCount());
            profitCalculator.layoutTicks();
            double riseRemainder = profitCalculator.getRemainder();
            riseRemainder = riseRemainder * 100;
            // The remainder is turned into a percentage rounded half-up to two places; for
            // example, 0.125 becomes 12.5 and then "12.50".
            profit = (new BigDecimal(riseRemainder)).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
            riseData.setLabel(profit + "%");

            profitCalculator.configure(2, nowPrice, riseHintPrice, riseUnitMargin,
                    riseData.getEntrustCount(), breachHintPrice, fallHintPrice,
                    fallUnitMargin, fallData.getEntrustCount());
            profitCalculator.layoutTicks();
            double fallRemainder = profitCalculator.getRemainder();
            fallRemainder = fallRemainder * 100;
            profit = (new BigDecimal(fallRemainder)).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
            fallData.setLabel(profit + "%");

            profitCalculator.configure(3, nowPrice, riseHintPrice, riseUnitMargin,
                    riseData.getEntrustCount(), breachHintPrice, fallHintPrice,
                    fallUnitMargin, fallData.getEntrustCount());
            profitCalculator.layoutTicks();
            double breachRemainder = profitCalculator.getRemainder();
            breachRemainder = breachRemainder * 100;
            profit = (new BigDecimal(breachRemainder)).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
            breachData.setLabel(profit + "%");
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Formats the underlying's price, change and percentage into the three middle views with
     * colours from StockUtils. Any exception is only logged, so a partial update is possible.
     */
    private void showMidData(SecurityInfo pData) {
        try {
            ColoredText infoPair = StockUtils.makeQuoteItem(appContext, pData.tradeDate, pData.digits, pData.state, pData.state);

            nowPriceText.setText(infoPair.text);
            nowPriceText.setTextColor(infoPair.textColor);

            // State -2 shows the down icon and 0 the up icon. Any other state leaves the previous
            // drawable in place.
            switch (infoPair.state) {
                case -2:
                    nowPriceText.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.down, 0, 0, 0);
                    break;
                case 0:
                    nowPriceText.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.up, 0, 0, 0);
                    break;
            }

            infoPair = StockUtils.makeColoredItem(appContext, pData.subGroup, pData.state, pData.state, true);

            changeText.setText(infoPair.text);
            changeText.setTextColor(infoPair.textColor);

            // preClose is formatted with two decimals and shown followed by "%".
            infoPair = StockUtils.makeColoredItem(appContext, pData.preClose, 2, 2, true);

            changePercentText.setText(infoPair.text + "%");
            changePercentText.setTextColor(infoPair.textColor);

            // The name comes from the menu entry, not from the quote, so it stays the same
            // whatever quote arrives.
            nameText.setText(typeMenu.name);
        } catch (Exception e) {
            LogUtils.error(logTag, "loadMidData--->" + e.toString());
        }
    }

    /**
     * Logs which cell was pressed, then always continues to the confirmation flow.
     */
    @Override
    public void onPlaceOrder(RiseFallCellView.CellInfo info) {
        switch (info.getSellLimit()) {
            case 1:
                Log.d(logTag, "placeOrderButtonClick:  rise item");
                break;
            case 2:
                Log.d(logTag, "placeOrderButtonClick:  fall item");
                break;
            case 3:
                Log.d(logTag, "placeOrderButtonClick:  breach item");
                break;
        }
        showOrderConfirm(info);
    }

    /**
     * 确认下单方法
     */
    private void showOrderConfirm(final RiseFallCellView.CellInfo info) {
        // Builds the confirmation lines and either shows the dialog or sends the order directly.
        // Both paths call placeOrder in the same way.
        ArrayList<String> items = new ArrayList<>();
        Bundle args = new Bundle();
        args.putString("order_name", "买入开仓");
        args.putInt("order_color", getResources().getColor(R.color.ql_price_up));
        // A cell quantity of 18 selects account type 1, and anything else selects 2. The matching
        // shareholder account is then looked up by that id.
        accountType = (info.getQuantity() == 18) ? 1 : 2;    //资金账户类型
        String zdzh = app.qqAccountInfo.findAccountById(accountType);
        items.add("资金账号：" + app.qqAccountInfo.account.fundAccount);
        items.add("股东账号：" + zdzh);
        // A sell limit of 3 lists both the rise and fall legs, each with the pressed cell's
        // entrust count. On confirm, it sends two orders.
        if (info.getSellLimit() == 3) {
            appendOrderDetails(riseData, items, info.getEntrustCount());
            appendOrderDetails(fallData, items, info.getEntrustCount());
        } else {
            appendOrderDetails(info, items, info.getEntrustCount());
        }
        args.putStringArrayList("order_content", items);
        OrderConfirmDialog dialog = OrderConfirmDialog.newInstance(args);
        dialog.setOnConfirmListener(new OrderConfirmDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                if (info.getSellLimit() == 3) {
                    placeOrder(riseData, info.getEntrustCount());
                    placeOrder(fallData, info.getEntrustCount());
                } else {
                    placeOrder(info, info.getEntrustCount());
                }
            }
        });
        // The confirmation dialog is shown unless the user has turned off "is_order_confirm",
        // which defaults to true.
        if (app.spUtils.getBoolean("is_order_confirm", true)) {
            dialog.show(getSupportFragmentManager(), "orderConfirmDialog");
        } else {
            if (info.getSellLimit() == 3) {
                placeOrder(riseData, info.getEntrustCount());
                placeOrder(fallData, info.getEntrustCount());
            } else {
                placeOrder(info, info.getEntrustCount());
            }
        }
    }

    /**
     * Appends one order's lines: code with its entry name, side, open type, price and quantity.
     * When splitting is on and the quantity exceeds splitNumber, it adds a line describing the
     * batches.
     */
    private void appendOrderDetails(RiseFallCellView.CellInfo info, ArrayList<String> items, int quantity) {
        String hint = info.getHint();
        String levelName = findEntryNameByCode(hint);
        // The price is shown to four places using the same scaling as placeOrder, so the dialog
        // matches the order sent. For example, 2500 becomes "0.2500".
        String tradePrice = String.format(Locale.CHINA, "%.4f", info.getUnitAmount() * priceUnit);
        items.add("合约代码：" + hint + "(" + levelName + ")");
        items.add("买卖类型：买入");
        items.add("开平类型：开仓");
        items.add("委托价格：" + tradePrice);
        items.add("委托数量：" + quantity);
        // A quantity equal to splitNumber is not split. Only a larger one is.
        if (app.spUtils.getBoolean("dp_is_divide", false) && quantity > splitNumber) {
            int num;
            //下单次数
            if (quantity % splitNumber > 0) {
                num = quantity / splitNumber + 1;
            } else {
                num = quantity / splitNumber;
            }
            //余数
            int n = quantity % splitNumber;
            if (n == 0) {
                items.add("将分成" + num + "笔委托,每笔" + splitNumber + "张");
            } else {
                // The post-decrement prints the full batch count first, then the count without the
                // last batch. For example, quantity 25 with splitNumber 10 gives num = 3 and n =
                // 5, so the line reads 3 batches: the first 2 of 10 and the last 1 of 5. Quantity
                // 20 takes the branch above with 2 batches of 10.
                items.add("将分成" + num-- + "笔委托,前" + num
                        + "笔每笔" + splitNumber + "张,最后1笔" + n + "张");
            }
        }

    }

    /**
     * Returns the full name of the first entry whose security name equals the code. It returns
     * null for an empty code or when nothing matches.
     */
    private String findEntryNameByCode(String code) {
        if (!TextUtils.isEmpty(code)) {
            for (SecurityInfo item : entries) {
                if (item.securityName.equals(code)) {
                    return item.fullName;
                }
            }
        }
        return null;
    }

    /**
     * 下单方法
     */
    private void placeOrder(final RiseFallCellView.CellInfo info, final int quantity) {
        // Fills one buy-to-open order from the cell's code and scaled price and the current
        // account. It sends the order at once, or in timed batches when splitting applies. Results
        // come back through handleUiMessage.
        showLoading("委托中，请稍后...");
        app.mTradeqqNet.setHandler(handler);
        final AccountOrderInfo order = new AccountOrderInfo();
        String shareholdNo = app.qqAccountInfo.findAccountById(accountType);
        order.fundAccount = app.qqAccountInfo.account.fundAccount;
        order.password = app.qqAccountInfo.account.password;
        order.shareholderAccount = shareholdNo;
        order.optionCode = info.getHint();
        // accountType must already be set by showOrderConfirm before this runs.
        order.market2 = accountType;
        order.openClose = 1;
        order.side = 1;
        // The same four-decimal price as shown in the confirmation dialog.
        order.price = String.format(Locale.CHINA, "%.4f", info.getUnitAmount() * priceUnit);
        order.priceType = 1;
        order.fokFlag = 0;
        // When "dp_is_divide" is set, any quantity above splitNumber is sent in batches.
        if (app.spUtils.getBoolean("dp_is_divide", false) && quantity > splitNumber) {
            //下单次数
            final int number = (quantity % splitNumber) > 0
                    ? quantity / splitNumber + 1
                    : quantity / splitNumber;
            // The default interval from resources, used when "dp_time" is not saved.
            int time = Integer.valueOf(getString(R.string.txt_split_interval_time));
            // The interval is in milliseconds and is shared by the timer length and the tick
            // period. The timer runs one interval more than there are batches, so every batch
            // gets a tick.
            final int interval = app.spUtils.getInt("dp_time", time);
            CountDownTimer timer = new CountDownTimer(number * interval + interval, interval) {
                // the batches sent so far: the timer may tick once more than there are batches
                int sent = 0;

                @Override
                public void onTick(long millisUntilFinished) {
                    if (sent == number) {
                        return;
                    }
                    // The same order object is reused for every tick, so only the quantity changes
                    // between sends. It is splitNumber, except for the last batch when a remainder
                    // exists, which sends the remainder.
                    order.quantity = splitNumber;
                    if (++sent == number && (quantity % splitNumber) != 0) {
                        order.quantity = quantity % splitNumber;
                    }
                    app.mTradeqqNet.sendOrder(order);
                }

                @Override
                public void onFinish() {
                }
            };
            // CountDownTimer calls onTick as soon as it starts, so the first batch goes out
            // without waiting an interval.
            timer.start();
        } else {
            // Without splitting, the whole quantity goes out as a single order.
            order.quantity = quantity;
            app.mTradeqqNet.sendOrder(order);
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the entries and drops the cell data, views and calculator once the screen is
        // gone.
        super.onDestroy();
        entries.clear();
        riseData = null;
        fallData = null;
        breachData = null;
        riseCell = null;
        fallCell = null;
        breachCell = null;
        profitCalculator = null;
    }
}
