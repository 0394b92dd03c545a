/*
 * Runs an options order-entry screen: it shows the chosen contract's five-level quote, price
 * limits and account funds, lets the user pick a price type and a lot count, and sends open or
 * close orders after optional risk and confirmation dialogs. Text written into the price field
 * drives most of the state: priceTextWatcher turns it into orderType, priceMode and fokFlag, fills
 * the buy, sell and close price labels, and asks for the maximum openable lots. Quote replies
 * arrive through the EventBus onEvent handler, and trade replies come back through handleUiMessage
 * on the handler set on the connection before each request. Contract or position selection sets
 * shared fields such as contractId, marketId, shareholderAccount, holdDirection and positionMode,
 * which are read later when an order is built. A bottom RadioGroup switches among four child
 * fragments, whose order must match tabTitles.
 */
package com.sellalia.options.fragment;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pingan.paqq.R;
import com.sellalia.common.adapter.CommonListAdapter;
import com.sellalia.common.adapter.ViewHolder;
import com.sellalia.common.app.IClickCallBack;
import com.sellalia.common.app.PayloadHolder;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.base.MessageEvent;
import com.sellalia.common.bean.AccountOrderInfo;
import com.sellalia.common.bean.BaseTradeBean;
import com.sellalia.common.bean.ColoredText;
import com.sellalia.common.bean.EntrustOrderInfo;
import com.sellalia.common.bean.FiveLevelItem;
import com.sellalia.common.bean.MenuItem;
import com.sellalia.common.bean.OrderCache;
import com.sellalia.common.bean.PositionItem;
import com.sellalia.common.bean.SecurityInfo;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.protocol.QuoteRequests;
import com.sellalia.common.protocol.RecordSet;
import com.sellalia.common.protocol.ResponsePacket;
import com.sellalia.common.view.OrderConfirmDialog;
import com.sellalia.common.view.PriceSelectPopup;
import com.sellalia.login.LoginForQQActivity;
import com.sellalia.main.activity.SubMainActivity;
import com.sellalia.options.activity.ChooseContractActivity;
import com.sellalia.options.activity.LockUnlockActivity;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.DecimalUtils;
import com.sellalia.utils.DialogUtils;
import com.sellalia.utils.DisplayUtils;
import com.sellalia.utils.IniConfig;
import com.sellalia.utils.LogUtils;
import com.sellalia.utils.StockUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Receives position picks and fund records from PositionsFragment, which gets this instance
 * through setCallback in initChildFragments.
 */
public class OrderOptionsFragment extends BaseFragment implements SubMainActivity.RefreshListener, PositionsFragment.PositionCallback {
    private static final String TAG = OrderOptionsFragment.class.getSimpleName();
    private TextView tvSellNum;
    private LinearLayout llPriceAdd;
    private LinearLayout llPriceDel;
    private TextView tvAddUnit;
    private TextView tvDelUnit;
    private TextView tvHandAdd;
    private TextView tvHandDel;
    private CheckBox cbFok;
    private ListView lvFive;
    private CommonListAdapter<FiveLevelItem> fiveAdapter;
    private TextView tvPriceUp;
    private TextView tvPriceDown;
    private LinearLayout llMainThreekey;
    private LinearLayout llOrder1;
    private LinearLayout llOrder2;
    private LinearLayout llOrder3;
    private TextView tvBPrice;
    private TextView tvCName1;
    private TextView tvSPrice;
    private TextView tvCName2;
    private TextView tvCPrice;
    private TextView tvCName3;
    /**
     * Trade configuration that initFiveKeys reads for the fund labels and the RecordSet field ids
     * behind them.
     */
    private IniConfig tradeCfg;
    /**
     * Scratch copy made by copyQuote so that stepPrice can move the best prices without changing
     * currentQuote.
     */
    private SecurityInfo tempQuote;
    /**
     * Field 27 of the contract-info record read in onOrderResult, or 0.0 when that field is blank;
     * buildRiskText compares it with the price of the matching pendingOrders item.
     */
    private double margin;
    /**
     * Field 36 of the contract-info record; any nonzero value adds the adjustment warning in
     * buildRiskText.
     */
    private int adjustFlag;
    /**
     * Field 41 of the contract-info record; buildRiskText uses it for the days-to-expiry warning
     * and skips that warning when it is empty.
     */
    private String expireDate;
    /**
     * Holds the pendingOrders list that buildRiskText searches by stockCode; initData chooses it,
     * so it must be set before an opening order is confirmed.
     */
    private OrderCache tradeMenu;
    private LinearLayout llMainTraditional;
    private Button btnKc;
    private Button btnPc;
    private Button btnTraditionalBuy;
    private Button btnTraditionalSell;
    /**
     * Latest, upper-limit and lower-limit price texts kept from the last full quote so the price
     * shortcuts and the limit-price steps can reuse them; they stay null until a quote arrives.
     */
    private ColoredText priceNowInfo;
    private ColoredText priceUpInfo;
    private ColoredText priceDownInfo;

    private RadioGroup rlTab;
    private ImageView cursor;
    /**
     * Last quote received through onEvent; it is null until the first reply, which the price
     * popup, the price steps and the watcher check for.
     */
    private SecurityInfo currentQuote;
    /**
     * Call/put flag of the contract: only "C" enables the covered check box and picks the call
     * rule in buildRiskText.
     */
    private String contractType;
    private CheckBox cbCovered;
    /**
     * Field 28 of the contract-info record, matched against item codes in tradeMenu.pendingOrders.
     */
    private String stockCode;
    /**
     * Read from the login section of the config in initView; it decides the search icon and which
     * fund layout onPositionsLoaded uses.
     */
    private int marketCode;
    private View lineView;
    public TextView contractText;
    private TextView tvAvailable;
    private TextView tvAvailableCash;
    private TextView tvRiskRatio;
    private LinearLayout llContract;
    /**
     * Price field. Every setText on it runs priceTextWatcher, so any code that writes here also
     * resets the order type, the price labels and the max-lot query.
     */
    private TextView priceText;
    private EditText etHand;
    private TextView tvPriceNow;
    private TextView tvFd;
    private TextView tvBuyNum;
    /**
     * Lots for the next order. checkHandInput and the step buttons refresh it from etHand, and the
     * split timer in sendEntrust reads it again while it is sending.
     */
    private int handCount = 1;
    /**
     * Price sent with the order. The watcher sets it from the field text, showOrderConfirm
     * overwrites it with the buy or sell label, and sendEntrust sends it only when it is numeric.
     */
    private String priceInput = "";
    /**
     * Current price-field text, or the stored default type from loadPriceSettings; the price step
     * buttons pick their rule from it.
     */
    private String priceType = "";
    /**
     * True only for a numeric price or one of the four named price types; it gates the FOK box and
     * fokCheckListener.
     */
    private boolean priceVisible = false;
    private List<FiveLevelItem> fiveItems = new ArrayList<>();
    /**
     * Pixel offset that centres the 60 dp cursor image inside one tab width.
     */
    private int cursorOffsetIndex = 0;
    private int cursorWidthDp = 60;
    /**
     * currentTab follows every check change, while selectedTab is the child fragment now shown,
     * which is -1 before the first switch; both index childFragments.
     */
    private int currentTab = 0;
    private int selectedTab = -1;
    private int tabWidth = 0;
    /**
     * The order matters, because each radio button's id is its index and that index selects the
     * child fragment at the same position.
     */
    private String[] tabTitles = {"持仓", "撤单", "委托", "成交"};
    /**
     * contractCode holds the contract name shown in contractText and tested for an A or B suffix;
     * contractId holds the contract code that is sent in quote, query and order requests.
     */
    private String contractCode = "";
    private String contractId = "";
    /**
     * 1 for buy and 2 for sell, set by showOrderConfirm from the trade action.
     */
    public int orderDirection = 1;
    /**
     * 1 for open and 2 for close, set by showOrderConfirm.
     */
    private int orderOffsetType = 1;
    /**
     * Quote market, 18 or 19. loadContractAndQuote maps 18 to trade marketId 1 and any other value
     * to 2, and onPositionChanged maps trade market 1 back to 18.
     */
    public int hqMarket = 18;
    private int marketId = 0;
    private String shareholderAccount = "";
    private boolean coveredFlag = false;
    /**
     * coveredFlag of the selected position. A value of 1 labels the close button 备兑平仓 and marks
     * close orders as covered.
     */
    private int holdDirection = 0;
    private List<ZxStockInfo> zxStockList = new ArrayList<>();
    /**
     * Price type code sent with orders and max-lot queries, set by priceTextWatcher; codes 6, 7
     * and 8 are never split into several orders.
     */
    private int orderType = 1;
    private int fokFlag = 0;
    /**
     * Selects which quote values fill the price labels: 0 for 对手价, 1 for 挂单价, 2 for the upper
     * limit, 3 for the lower limit and 4 for the latest price. The watcher sets -1 for any other
     * text, and updateOrderPrices then leaves the labels alone.
     */
    private int priceMode = 0;
    private boolean numericPrice = false;
    /**
     * 0 when there is no position, otherwise 3 or 4; that value is also the trade action the close
     * button passes to showOrderConfirm.
     */
    public int positionMode = 0;
    /**
     * True when the traditional buttons place opening orders, false when they place closing
     * orders.
     */
    private boolean optionKcMode = true;
    /**
     * Field 42 of the contract-info record; showOrderConfirm multiplies it by the lot count for
     * the margin estimate.
     */
    private String marginText = "";
    /**
     * The three fund text views, in the same order as the configured entries c1 to c3.
     */
    private List<TextView> availableViews = new ArrayList<>();
    /**
     * Parallel lists: label, value and RecordSet field id of each configured fund entry, at the
     * same index.
     */
    private List<String> fiveKeyNames = new ArrayList<>();
    private List<String> fiveValues = new ArrayList<>();
    private List<Integer> fiveKeyIds = new ArrayList<>();
    /**
     * True while a buy-open max-lot reply is awaited; the 212 reply branch uses it to chain the
     * sell-open query.
     */
    private boolean buyMode = true;
    /**
     * Set by onActivityResult so that the next loadContractAndQuote goes back to the first tab.
     */
    private boolean needRefreshTab = true;
    /**
     * One-shot skip flag: when it is false, the next loadPriceSettings call only resets it to
     * true, so one quote reply keeps the user's price and lots.
     */
    private boolean needRefreshPrice = true;
    /**
     * Positions, cancel, order query (type 10) and trade query (type 224), in tab order.
     */
    private List<BaseFragment> childFragments = new ArrayList<>();
    /**
     * Margin and hold count of the selected position as strings, used for the release-margin
     * estimate.
     */
    private String occupiedMargin;
    private String holdCount;
    /**
     * Number of order acknowledgements still expected. sendEntrust sets it, and the 213 branch
     * counts it down to show success once.
     */
    private int pendingOrderCount = 1;
    /**
     * Lots per split order, capped at 10 by loadPriceSettings.
     */
    private int splitUnit = 10;
    private boolean noSplitType = false;
    /**
     * From the is_risk_remind preference; when it is false, confirmOrder skips the risk text.
     */
    private boolean riskRemindEnabled = true;
    /**
     * True only while the fragment is on screen; quote events are ignored while it is false.
     */
    private boolean visibleFlag = false;
    /**
     * Writing the picked price into priceText runs priceTextWatcher, which applies it.
     */
    private PriceSelectPopup.OnPriceSelectListener priceSelectListener = new PriceSelectPopup.OnPriceSelectListener() {
        @Override
        public void onPriceSelected(String str) {
            priceText.setText(str);
        }
    };
    /**
     * Switches the three-key buttons between normal and covered use: when checked, the first
     * button opens the lock/unlock screen instead of buying, and the second sells as a covered
     * open.
     */
    private CompoundButton.OnCheckedChangeListener coveredCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            LogUtils.debug(TAG, "是否备兑:" + b);
            if (b) {
                tvCName2.setText("备兑开仓");
                lineView.setVisibility(View.GONE);
                tvBPrice.setVisibility(View.GONE);
                tvCName1.setText("锁定解锁");
            } else {
                tvCName2.setText("卖开");
                lineView.setVisibility(View.VISIBLE);
                tvBPrice.setVisibility(View.VISIBLE);
                tvCName1.setText("买开");
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_order_options;
    }

    /**
     * Looks up every view and binds the listeners. initData relies on availableViews being filled
     * here first.
     */
    @Override
    public void initView() {
        ImageView header = (ImageView) rootView.findViewById(R.id.tbt_search);
        app = QlMobileApp.getInstance();
        tradeConfig = app.getMIniFile();
        marketCode = tradeConfig.getInt("login", "qsdm", 0);
        // Market code 61 swaps in a different search icon; no other code value changes it.
        if (61 == marketCode) {
            header.setImageResource(R.mipmap.qqbd_search);
        }
        tvAvailable = (TextView) rootView.findViewById(R.id.tv_zzc);
        tvAvailableCash = (TextView) rootView.findViewById(R.id.tv_kyzj);
        tvRiskRatio = (TextView) rootView.findViewById(R.id.tv_fxd);
        availableViews.add(tvAvailable);
        availableViews.add(tvAvailableCash);
        availableViews.add(tvRiskRatio);
        llContract = (LinearLayout) rootView.findViewById(R.id.ll_contract);
        etHand = (EditText) rootView.findViewById(R.id.et_hand);
        contractText = (TextView) rootView.findViewById(R.id.tv_contract);
        priceText = (TextView) rootView.findViewById(R.id.tv_price);
        llPriceAdd = (LinearLayout) rootView.findViewById(R.id.ll_price_add);
        llPriceDel = (LinearLayout) rootView.findViewById(R.id.ll_price_del);
        tvHandAdd = (TextView) rootView.findViewById(R.id.tv_hand_add);
        tvHandDel = (TextView) rootView.findViewById(R.id.tv_hand_del);
        tvDelUnit = (TextView) rootView.findViewById(R.id.tv_del_unit);
        tvAddUnit = (TextView) rootView.findViewById(R.id.tv_add_unit);
        tvPriceNow = (TextView) rootView.findViewById(R.id.tv_price_now);
        tvFd = (TextView) rootView.findViewById(R.id.tv_fd);
        tvBuyNum = (TextView) rootView.findViewById(R.id.tv_buy_num);
        tvSellNum = (TextView) rootView.findViewById(R.id.tv_sell_num);
        cbFok = (CheckBox) rootView.findViewById(R.id.cb_fok);
        lvFive = (ListView) rootView.findViewById(R.id.lv_five);
        tvPriceUp = (TextView) rootView.findViewById(R.id.tv_price_up);
        tvPriceDown = (TextView) rootView.findViewById(R.id.tv_price_down);
        llOrder1 = (LinearLayout) rootView.findViewById(R.id.ll_order1);
        llOrder2 = (LinearLayout) rootView.findViewById(R.id.ll_order2);
        llOrder3 = (LinearLayout) rootView.findViewById(R.id.ll_order3);
        llMainThreekey = (LinearLayout) rootView.findViewById(R.id.ll_main_threekey);
        tvBPrice = (TextView) rootView.findViewById(R.id.tv_bPrice);
        tvCName1 = (TextView) rootView.findViewById(R.id.tv_cName1);
        tvSPrice = (TextView) rootView.findViewById(R.id.tv_sPrice);
        tvCName2 = (TextView) rootView.findViewById(R.id.tv_cName2);
        tvCPrice = (TextView) rootView.findViewById(R.id.tv_cPrice);
        tvCName3 = (TextView) rootView.findViewById(R.id.tv_cName3);
        llMainTraditional = (LinearLayout) rootView.findViewById(R.id.ll_main_traditional);
        btnKc = (Button) rootView.findViewById(R.id.btn_kc);
        btnPc = (Button) rootView.findViewById(R.id.btn_pc);
        btnTraditionalBuy = (Button) rootView.findViewById(R.id.btn_traditional_buy);
        btnTraditionalSell = (Button) rootView.findViewById(R.id.btn_traditional_sell);
        cbCovered = (CheckBox) rootView.findViewById(R.id.cb_covered);
        // The covered listener is set here, apart from bindListeners, so it is in place before any
        // position sets the box.
        cbCovered.setOnCheckedChangeListener(coveredCheckListener);
        rlTab = (RadioGroup) rootView.findViewById(R.id.rl_tab);
        lineView = rootView.findViewById(R.id.line);
        bindListeners();
    }

    /**
     * Centres the cursor in the first tab. For example, a 1080 px wide screen gives a tab width of
     * 270 px; at 3 px per dp the 60 dp cursor is 180 px, so the offset is (270 - 180) / 2 = 45.
     */
    private void initCursor() {
        cursor = (ImageView) rootView.findViewById(R.id.cursor);
        tabWidth = screenWidth / tabTitles.length;
        cursorOffsetIndex = (int) ((tabWidth - DisplayUtils.dpToPx(context, cursorWidthDp)) / 2f);
        Matrix matrix = new Matrix();
        matrix.postTranslate(cursorOffsetIndex, 0);
        cursor.setImageMatrix(matrix);
    }

    /**
     * Builds the fund labels, the default price settings, the empty quote list, the child
     * fragments and the tabs, then checks tab 0, which makes TabCheckedListener show the positions
     * fragment.
     */
    @Override
    public void initData() {
        initFiveKeys();
        loadPriceSettings();
        initFiveList();
        initChildFragments();
        // Color state list used for the tab text.
        ColorStateList tabTextColor = cn.feng.skin.manager.d.b.b().c(R.color.text_main_red_selector);
        for (int i = 0; i < tabTitles.length; i++) {
            RadioButton radioButton = new RadioButton(context);
            // The id equals the index, so checkedId in TabCheckedListener can index childFragments
            // directly.
            radioButton.setId(i);
            radioButton.setButtonDrawable(android.R.color.transparent);
            radioButton.setGravity(Gravity.CENTER);
            radioButton.setText(tabTitles[i]);
            radioButton.setTextColor(tabTextColor);
            radioButton.setTextSize(18);
            // Each tab gets an equal share of the screen width; -1 is MATCH_PARENT for the height.
            rlTab.addView(radioButton, screenWidth / tabTitles.length, -1);
        }
        // Uses the in-memory menu when it already has pending orders; otherwise it tries the JSON
        // cached under txbj_menu and falls back to the in-memory menu when nothing was cached.
        if (app.mTMenu.pendingOrders.size() <= 0) {
            tradeMenu = new Gson().fromJson(app.spUtils.getString("txbj_menu"), OrderCache.class);
            if (tradeMenu == null) {
                tradeMenu = app.mTMenu;
            }
        } else {
            tradeMenu = app.mTMenu;
        }
        initCursor();
        selectTab(0);
    }

    /**
     * Each entry cN in the 期权下单资金 section is comma-separated: field 1 is the label and field 3
     * holds a colon-separated pair whose item 1 is the RecordSet field id. A count of 0 leaves all
     * three lists empty.
     */
    private void initFiveKeys() {
        tradeCfg = app.getTradeCfg();
        int count = tradeCfg.getInt("opt_期权下单资金", "cn", 0);
        for (int i = 0; i < count; i++) {
            String key = "c" + (i + 1);
            String content = tradeCfg.getValue("opt_期权下单资金", key, "");
            String str = StockUtils.extractFieldByIndex(content, 1, ',');
            fiveKeyNames.add(str);
            // Writes each label into a fund view only while there is one; entries beyond the third
            // keep a label and an id but have no view of their own.
            if (i < availableViews.size()) {
                availableViews.get(i).setText(str);
            }
            String str2 = StockUtils.extractFieldByIndex(content, 3, ',');
            int filedKey = StockUtils.extractIntByIndex(str2, 1, ':');
            LogUtils.info(TAG, "filedKey:" + filedKey);
            fiveKeyIds.add(filedKey);
        }
    }

    /**
     * Fills ten placeholder rows, asks 5 to 1 above bids 1 to 5, so the list has its shape before
     * any quote arrives.
     */
    private void initFiveList() {
        fiveItems.add(new FiveLevelItem("卖5", null, ""));
        fiveItems.add(new FiveLevelItem("卖4", null, ""));
        fiveItems.add(new FiveLevelItem("卖3", null, ""));
        fiveItems.add(new FiveLevelItem("卖2", null, ""));
        fiveItems.add(new FiveLevelItem("卖1", null, ""));
        fiveItems.add(new FiveLevelItem("买1", null, ""));
        fiveItems.add(new FiveLevelItem("买2", null, ""));
        fiveItems.add(new FiveLevelItem("买3", null, ""));
        fiveItems.add(new FiveLevelItem("买4", null, ""));
        fiveItems.add(new FiveLevelItem("买5", null, ""));
        fiveAdapter = new CommonListAdapter<FiveLevelItem>(context, R.layout.ql_item_listview_five_disc, fiveItems) {
            @Override
            protected void convert(ViewHolder viewHolder, FiveLevelItem item) {
                viewHolder.setText(R.id.tv_name, item.name);
                TextView tvPrice = (TextView) viewHolder.getView(R.id.tv_price);
                tvPrice.setText(item.price == null ? "- - - -" : item.price.text);
                // With no price yet, the row shows dashes in the up color.
                tvPrice.setTextColor(item.price == null
                        ? OrderOptionsFragment.this.getResources().getColor(R.color.ql_price_up) : item.price.textColor);
                viewHolder.setText(R.id.tv_num, TextUtils.isEmpty(item.volume) ? "- - - -" : item.volume);
                // The divider shows only under row 4 (卖1), between the asks and the bids.
                viewHolder.getView(R.id.divider_line).setVisibility(viewHolder.getPosition() == 4 ? View.VISIBLE : View.GONE);
            }
        };
        lvFive.setAdapter(fiveAdapter);
        lvFive.setOnItemClickListener(fiveItemClickListener);
    }

    /**
     * Query type 10 goes to the 委托 tab and 224 to the 成交 tab; refreshAll relies on that index
     * pairing.
     */
    private void initChildFragments() {
        PositionsFragment positionsFragment = new PositionsFragment();
        positionsFragment.setCallback(this);
        OrderCancelFragment orderCancelFragment = new OrderCancelFragment();
        Bundle args1 = new Bundle();
        args1.putInt("query_child_type", 10);
        OrderQueryFragment orderQueryFragment = OrderQueryFragment.newInstance(args1);
        Bundle args2 = new Bundle();
        args2.putInt("query_child_type", 224);
        OrderQueryFragment entrustQueryFragment = OrderQueryFragment.newInstance(args2);
        childFragments.add(positionsFragment);
        childFragments.add(orderCancelFragment);
        childFragments.add(orderQueryFragment);
        childFragments.add(entrustQueryFragment);
    }

    /**
     * Returns the contract saved as JSON under hyinfo, or null when nothing is saved.
     */
    public ZxStockInfo getConfirmedContract() {
        String hyinfo = app.spUtils.getString("hyinfo");
        return TextUtils.isEmpty(hyinfo) ? null : new Gson().fromJson(hyinfo, ZxStockInfo.class);
    }

    private void bindListeners() {
        if (getActivity() instanceof SubMainActivity) {
            // The title refresh button refreshes the page; onRefresh answers the position callback.
            ((SubMainActivity) getActivity()).setRefreshListener(new SubMainActivity.RefreshListener() {
                @Override
                public void onRefresh() {
                    onRefreshClick();
                }
            });
        }
        // Tab switching, contract choice, price entry and the order buttons are all wired here.
        rlTab.setOnCheckedChangeListener(new TabCheckedListener());
        llContract.setOnClickListener(topClickListener);
        priceText.setOnClickListener(topClickListener);
        llOrder1.setOnClickListener(orderClickListener);
        llOrder2.setOnClickListener(orderClickListener);
        llOrder3.setOnClickListener(orderClickListener);
        btnTraditionalBuy.setOnClickListener(traditionalClickListener);
        btnTraditionalSell.setOnClickListener(traditionalClickListener);
        btnKc.setOnClickListener(kcPcClickListener);
        btnPc.setOnClickListener(kcPcClickListener);
        llPriceAdd.setOnClickListener(priceStepClickListener);
        llPriceDel.setOnClickListener(priceStepClickListener);
        tvHandAdd.setOnClickListener(handStepClickListener);
        tvHandDel.setOnClickListener(handStepClickListener);
        cbFok.setOnCheckedChangeListener(fokCheckListener);
        rootView.findViewById(R.id.ll_price_now).setOnClickListener(priceClickListener);
        tvPriceUp.setOnClickListener(priceClickListener);
        tvPriceDown.setOnClickListener(priceClickListener);
        priceText.addTextChangedListener(priceTextWatcher);
    }

    /**
     * Slides the cursor and swaps child fragments, adding each one lazily the first time it is
     * shown.
     */
    private class TabCheckedListener implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // The animation runs from the previous tab's x position to the new one.
            Animation animation1 = new TranslateAnimation(tabWidth * selectedTab, tabWidth * checkedId, 0, 0);
            currentTab = checkedId;
            animation1.setFillAfter(true);
            animation1.setDuration(300);
            cursor.startAnimation(animation1);
            // Checking the tab that is already selected only replays the animation and leaves the
            // fragments alone.
            if (selectedTab != checkedId) {
                FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
                if (selectedTab != -1) {
                    fragmentTransaction.hide(childFragments.get(selectedTab));
                }
                if (!childFragments.get(checkedId).isAdded()) {
                    fragmentTransaction.add(R.id.fl_query, childFragments.get(checkedId));
                }
                fragmentTransaction.show(childFragments.get(checkedId)).commit();
                selectedTab = checkedId;
            }
        }
    }

    /**
     * Every message first dismisses the loading dialog, so the dialog shown by sendEntrust closes
     * on the first reply of any kind.
     */
    @Override
    public void handleUiMessage(Message msg) {
        LogUtils.info(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
        dismissLoading();
        switch (msg.what) {
            case 100:
                // Arg1 217 carries the fund record, which fills the three fund views.
                if (msg.arg1 == 217) {
                    if (msg.obj instanceof RecordSet) {
                        onPositionsLoaded((RecordSet) msg.obj);
                    }
                } else if (msg.arg1 == 10000000) {
                    if (msg.obj instanceof SecurityInfo) {
                    }
                    if (msg.obj instanceof ResponsePacket) {
                        Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_LONG).show();
                    }
                } else if (msg.arg1 == 252) {
                    if (msg.obj instanceof RecordSet) {
                        onOrderResult((RecordSet) msg.obj);
                    }
                } else if (msg.arg1 == 213) {
                    if (msg.obj instanceof String) {
                        // The count must reach exactly 0 for the success toast, so it depends on
                        // sendEntrust setting it before sending. The last ack then asks the funds
                        // and the current tab again (re-checking the checked tab asks nothing).
                        pendingOrderCount--;
                        if (pendingOrderCount == 0) {
                            clearHandInput();
                            Toast.makeText(context, "委托成功", Toast.LENGTH_LONG).show();
                            // the quote's reply keeps the page's price and lots (loadPriceSettings)
                            needRefreshPrice = false;
                            refreshAll();
                        }
                        selectTab(selectedTab);
                    }
                } else if (msg.arg1 == 212 && msg.obj instanceof RecordSet) {
                    RecordSet recordSet = (RecordSet) msg.obj;
                    String maxKc = recordSet.getString(27);
                    if (buyMode) {
                        LogUtils.debug(TAG, "买开:" + maxKc);
                        tvBuyNum.setText("买开:" + maxKc);
                        requestMaxOpen(false, handler);
                        buyMode = false;
                    } else {
                        LogUtils.debug(TAG, "卖开:" + maxKc);
                        tvSellNum.setText("卖开:" + maxKc);
                    }
                } else if (msg.arg1 == 218
                        || msg.arg1 == 11
                        || msg.arg1 == 10
                        || msg.arg1 == 224) {
                    if (childFragments.get(selectedTab) != null) {
                        childFragments.get(selectedTab).handleUiMessage(msg);
                    }
                } else if (msg.arg1 == 11) {
                    if (msg.obj instanceof ResponsePacket) {
                        ResponsePacket data = (ResponsePacket) msg.obj;
                    }
                }
                break;
            case 101:
                if (msg.arg1 == 10) {
                    if (msg.obj instanceof SecurityInfo) {
                    }
                }
                break;
            case 102:
                if (msg.arg1 == 218
                        || msg.arg1 == 11
                        || msg.arg1 == 10
                        || msg.arg1 == 224) {
                    if (childFragments.get(selectedTab) != null) {
                        childFragments.get(selectedTab).handleUiMessage(msg);
                    }
                }
                // For arg1 213 this path clears the lot input.
                if (msg.arg1 == 213) {
                    clearHandInput();
                }
                break;
            case 106:
                // Timeout and disconnect are only logged.
                LogUtils.error(TAG, "----期权超时----");
                break;
            case 204:
                LogUtils.error(TAG, "----期权断开----");
                break;
            default:
                break;
        }
    }

    /**
     * Clears the lot field; the next click on an order button then asks the user to enter lots.
     */
    private void clearHandInput() {
        if (etHand != null) {
            etHand.setText("");
            etHand.setHint("请输入手数");
        }
    }

    /**
     * Parses etHand into handCount. Empty text shows a toast and returns false; text that is not
     * an integer returns false without a message and leaves handCount unchanged.
     */
    private boolean checkHandInput() {
        boolean isValid = false;
        String handStr = etHand.getText().toString().trim();
        if (TextUtils.isEmpty(handStr)) {
            showToast("请输入手数");
        } else {
            try {
                handCount = Integer.parseInt(handStr);
                isValid = true;
            } catch (Exception e) {
            }
        }
        return isValid;
    }

    /**
     * Copies the position's contract, account and margin data only when the item has a position;
     * otherwise the earlier contract stays and only holdDirection is reset. It then updates the
     * buttons and the covered box and asks for contract info, whose reply feeds onOrderResult.
     */
    @Override
    public void onPositionSelected(PositionItem positionItem) {
        LogUtils.info(TAG, "加载仓位信息--->loadPositionsInfo");
        holdDirection = 0;
        if (positionItem.hasPosition) {
            contractCode = positionItem.contractName;
            contractId = positionItem.contractCode;
            marketId = positionItem.market;
            shareholderAccount = positionItem.shareholderAccount;
            contractType = positionItem.optionType;
            holdDirection = positionItem.coveredFlag;
            holdCount = positionItem.holdCount;
            occupiedMargin = positionItem.occupiedMargin;
        }
        LogUtils.debug(TAG, "----开始加载仓位信息-----" + positionItem.optionType);
        updateTradeButtons(positionItem.hasPosition, positionItem.direction);
        updateCoveredCheck(contractType);
        queryContractInfo();
    }

    /**
     * Ignored once the fragment has left its activity. Both branches rebuild fiveValues and write
     * label plus value into each fund view.
     */
    @Override
    public void onPositionsLoaded(RecordSet result) {
        if (getActivity() != null) {
            fiveValues.clear();
            // Market code 208 uses fixed fields, and its third value is field 46 as a percentage
            // of field 23, rounded to one decimal. For example, 50000 over 200000 gives 25.0%; a
            // zero divisor gives 0.0%.
            if (marketCode == 208) {
                String zcStr = result.getString(46);
                String kyStr = result.getString(23);
                if (TextUtils.isEmpty(zcStr)) {
                    zcStr = "0.0";
                }
                if (TextUtils.isEmpty(kyStr)) {
                    kyStr = "0.0";
                }
                fiveValues.add(result.getString(24));
                fiveValues.add(result.getString(20));
                double d = 0.0;
                if (Double.parseDouble(kyStr) != 0.0) {
                    d = new BigDecimal(Double.parseDouble(zcStr) / Double.parseDouble(kyStr) * 100).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
                }
                fiveValues.add(d + "%");
                int i = 0;
                for (TextView tv : availableViews) {
                    availableViews.get(i).setText(fiveKeyNames.get(i) + fiveValues.get(i));
                    i++;
                }
            } else {
                // Other markets read each configured field id in turn and remember where the plain
                // and the real-time risk degree labels sit.
                int riskDIndex = 0;
                int realRiskDIndex = 0;
                int j = 0;
                for (Integer integer : fiveKeyIds) {
                    String name = fiveKeyNames.get(j);
                    String value = result.getString(integer);
                    LogUtils.info(TAG, "key:" + integer + "  " + name + value);
                    if (name.contains("风险度")) {
                        if (name.contains("实时风险度")) {
                            realRiskDIndex = j;
                        } else {
                            riskDIndex = j;
                        }
                    }
                    // A risk value without % is taken as a fraction and scaled, so "0.5" becomes
                    // "50.0%"; text that fails to parse is kept as it is.
                    if (name.contains("风险度")) {
                        if (!value.contains("%")) {
                            try {
                                value = Float.parseFloat(value) * 100 + "%";
                            } catch (Exception e) {
                                LogUtils.error(TAG, e.toString());
                            }
                        }
                    }
                    if (TextUtils.isEmpty(value)) {
                        value = "0.0";
                    }
                    fiveValues.add(value);
                    j++;
                }
                int i = 0;
                for (TextView tv : availableViews) {
                    // With more values than views, the last view shows the larger of the two risk
                    // degrees, and a tie picks the real-time one; with three or fewer values each
                    // view shows its own index.
                    if (fiveValues.size() > availableViews.size()) {
                        if (i >= availableViews.size() - 1) {
                            // The last slot shows whichever risk degree is higher
                            if (parseRiskPercent(fiveValues.get(riskDIndex))
                                    <= parseRiskPercent(fiveValues.get(realRiskDIndex))) {
                                availableViews.get(i).setText(fiveKeyNames.get(realRiskDIndex) + fiveValues.get(realRiskDIndex));
                            } else {
                                availableViews.get(i).setText(fiveKeyNames.get(riskDIndex) + fiveValues.get(riskDIndex));
                            }
                        } else {
                            availableViews.get(i).setText(fiveKeyNames.get(i) + fiveValues.get(i));
                        }
                    } else {
                        availableViews.get(i).setText(fiveKeyNames.get(i) + fiveValues.get(i));
                    }
                    i++;
                }
            }
        }
    }

    /**
     * Called when a row in the positions tab is tapped: shows the name, sets the quote market and
     * asks for a quote.
     */
    @Override
    public void onPositionChanged(PositionItem item) {
        if (item != null) {
            LogUtils.info(TAG, "onClickPosition--->合约名称:" + item.contractName + "hydm:" + item.contractCode);
            contractText.setText(item.contractName);
            // Trade market 1 maps to quote market 18; any other value maps to 19.
            hqMarket = item.market == 1 ? 18 : 19;
            // Clears the saved dish price so the quote reply's loadPriceSettings shows the default
            // price type instead.
            app.dishPrice = "";
            requestQuote(item.contractCode);
            onPositionSelected(item);
            cbCovered.setChecked(false);
        }
    }

    /**
     * The refresh listener path only clears the lot input.
     */
    @Override
    public void onRefresh() {
        clearHandInput();
    }

    /**
     * On the positions tab the price and lots the user typed survive the refresh, because one
     * loadPriceSettings call is skipped.
     */
    public void onRefreshClick() {
        LogUtils.info(TAG, "点击刷新,更新网络请求");
        if (selectedTab == 0) {
            needRefreshPrice = false;
        }
        refreshAll();
    }

    /**
     * Reads the first row of the contract-info record into the fields used by buildRiskText and
     * showOrderConfirm.
     */
    public void onOrderResult(RecordSet result) {
        result.first();
        if (TextUtils.isEmpty(result.getString(27))) {
            margin = 0.0;
        } else {
            margin = Double.parseDouble(result.getString(27));
        }
        adjustFlag = result.getInt(36);
        expireDate = result.getString(41);
        stockCode = result.getString(28);
        marginText = result.getString(42);
        LogUtils.debug(TAG, "单位保证金:" + marginText + ";" + "xqj=" + margin + ";" + "adjustFlag=" + adjustFlag + ";"
                + "xqDate=" + expireDate + ";" + "zqdm=" + stockCode);
    }

    /**
     * Asks for the fund record (arg1 217) with this fragment's handler set on the trade
     * connection.
     */
    private void queryTradeAccount() {
        app.mTradeqqNet.setHandler(handler);
        BaseTradeBean baseInfo = new BaseTradeBean();
        baseInfo.fundAccount = app.qqAccountInfo.account.fundAccount;
        baseInfo.password = app.qqAccountInfo.account.password;
        app.mTradeqqNet.sendQuery217(baseInfo);
    }

    /**
     * Does nothing for an empty code, which is the case before any contract is chosen.
     */
    public void requestQuote(String code) {
        if (TextUtils.isEmpty(code)) {
            return;
        }
        app.mHqNet.setHandler(handler);
        LogUtils.info(TAG, "交易市场：" + marketId + " 合约市场:" + hqMarket + " 合约代码:" + code);
        QuoteRequests.sendCodeNameQuery10(app.mHqNet, hqMarket, code);
    }

    /**
     * Full quote update: it sets the step-unit labels, reloads the price settings (subject to
     * needRefreshPrice), then redraws the levels and the price labels.
     */
    private void updateQuoteViews(SecurityInfo item) {
        if (getActivity() == null || item == null) {
            return;
        }
        // One raw price unit at the quote's scale, the amount stepPrice moves a price by.
        String unit = DecimalUtils.divideFloatByPow10(1f, item.state, item.state);
        tvAddUnit.setText(unit);
        tvDelUnit.setText(unit);
        loadPriceSettings();
        updateFiveLevels(item);
        updateOrderPrices(item);
    }

    /**
     * Redraws the ten levels, the latest price, the change and the limit texts from a quote, and
     * keeps the latest and limit texts for the price shortcuts.
     */
    private void updateFiveLevels(SecurityInfo item) {
        if (getActivity() == null || item == null) {
            return;
        }
        int date = item.listedDate;
        ColoredText bid1Info = StockUtils.makeSignedItem(context, item.bidPrices[0], date, item.state, item.state);
        ColoredText bid2Info = StockUtils.makeSignedItem(context, item.bidPrices[1], date, item.state, item.state);
        ColoredText bid3Info = StockUtils.makeSignedItem(context, item.bidPrices[2], date, item.state, item.state);
        ColoredText bid4Info = StockUtils.makeSignedItem(context, item.bidPrices[3], date, item.state, item.state);
        ColoredText bid5Info = StockUtils.makeSignedItem(context, item.bidPrices[4], date, item.state, item.state);
        ColoredText ask1Info = StockUtils.makeSignedItem(context, item.askPrices[0], date, item.state, item.state);
        ColoredText ask2Info = StockUtils.makeSignedItem(context, item.askPrices[1], date, item.state, item.state);
        ColoredText ask3Info = StockUtils.makeSignedItem(context, item.askPrices[2], date, item.state, item.state);
        ColoredText ask4Info = StockUtils.makeSignedItem(context, item.askPrices[3], date, item.state, item.state);
        ColoredText ask5Info = StockUtils.makeSignedItem(context, item.askPrices[4], date, item.state, item.state);
        // The rows are rebuilt in the same ask-then-bid order as initFiveList, so the divider
        // position stays right.
        fiveItems.clear();
        fiveItems.add(new FiveLevelItem("卖5", ask5Info, formatQuoteValue(item.askVolumes[4], item.flags)));
        fiveItems.add(new FiveLevelItem("卖4", ask4Info, formatQuoteValue(item.askVolumes[3], item.flags)));
        fiveItems.add(new FiveLevelItem("卖3", ask3Info, formatQuoteValue(item.askVolumes[2], item.flags)));
        fiveItems.add(new FiveLevelItem("卖2", ask2Info, formatQuoteValue(item.askVolumes[1], item.flags)));
        fiveItems.add(new FiveLevelItem("卖1", ask1Info, formatQuoteValue(item.askVolumes[0], item.flags)));
        fiveItems.add(new FiveLevelItem("买1", bid1Info, formatQuoteValue(item.bidVolumes[0], item.flags)));
        fiveItems.add(new FiveLevelItem("买2", bid2Info, formatQuoteValue(item.bidVolumes[1], item.flags)));
        fiveItems.add(new FiveLevelItem("买3", bid3Info, formatQuoteValue(item.bidVolumes[2], item.flags)));
        fiveItems.add(new FiveLevelItem("买4", bid4Info, formatQuoteValue(item.bidVolumes[3], item.flags)));
        fiveItems.add(new FiveLevelItem("买5", bid5Info, formatQuoteValue(item.bidVolumes[4], item.flags)));
        fiveAdapter.setData(fiveItems);
        priceNowInfo = StockUtils.makeQuoteItem(context, item.tradeDate, item.listedDate, item.state, item.state);
        tvPriceNow.setText(priceNowInfo.text);
        tvPriceNow.setTextColor(priceNowInfo.textColor);
        ColoredText changeInfo = StockUtils.makeColoredItem(context, item.preClose, 2, 2, true);
        tvFd.setText(changeInfo.text + "%");
        tvFd.setTextColor(changeInfo.textColor);
        priceUpInfo = StockUtils.makeSignedItem(context, item.upperLimit, date, item.state, item.state);
        priceDownInfo = StockUtils.makeSignedItem(context, item.lowerLimit, date, item.state, item.state);
        tvPriceUp.setText(String.format(getString(R.string.ql_sjwt_price_up), priceUpInfo.text));
        tvPriceDown.setText(String.format(getString(R.string.ql_sjwt_price_down), priceDownInfo.text));
    }

    /**
     * Divides a volume by the quote's flags value when that value is nonzero: 1500 with 100 gives
     * "15", and 1500 with 0 gives "1500".
     */
    private String formatQuoteValue(long a, short b) {
        return b != 0 ? String.valueOf(a / b) : String.valueOf(a);
    }

    /**
     * Fills the buy, sell and close price labels from a quote according to priceMode; it returns
     * early when the fragment is detached, the mode is -1 or the quote is null.
     */
    private void updateOrderPrices(SecurityInfo item) {
        if (getActivity() == null) {
            return;
        }
        if (priceMode < 0 || priceMode > 4) {
            return;
        }
        if (item == null) {
            return;
        }
        int date = item.listedDate;
        ColoredText buy1Info = StockUtils.makeSignedItem(context, item.askPrices[0], date, item.state, item.state);
        ColoredText sell1Info = StockUtils.makeSignedItem(context, item.bidPrices[0], date, item.state, item.state);
        ColoredText newPriceInfo = StockUtils.makeSignedItem(context, item.tradeDate, date, item.state, item.state);
        // 对手价: buying uses ask 1 and selling uses bid 1. A close for positionMode 3 buys, so it
        // takes ask 1; mode 4 sells, so it takes bid 1.
        if (priceMode == 0) {
            tvBPrice.setText(orDefaultPrice(buy1Info.text));
            tvSPrice.setText(orDefaultPrice(sell1Info.text));
            if (positionMode == 0) {
                tvCPrice.setText("无仓位");
            } else {
                if (positionMode == 3) {
                    tvCPrice.setText(orDefaultPrice(buy1Info.text));
                } else {
                    tvCPrice.setText(orDefaultPrice(sell1Info.text));
                }
            }
        } else if (priceMode == 1) {
            tvBPrice.setText(orDefaultPrice(sell1Info.text));
            tvSPrice.setText(orDefaultPrice(buy1Info.text));
            if (positionMode == 0) {
                tvCPrice.setText("无仓位");
            } else {
                if (positionMode == 3) {
                    tvCPrice.setText(orDefaultPrice(sell1Info.text));
                } else {
                    tvCPrice.setText(orDefaultPrice(buy1Info.text));
                }
            }
        } else if (priceMode == 2) {
            String upDouble = DecimalUtils.divideFloatByPow10(item.upperLimit, item.state, item.state);
            String upPrice = orDefaultPrice(upDouble);
            tvBPrice.setText(upPrice);
            tvSPrice.setText(upPrice);
            if (positionMode == 0) {
                tvCPrice.setText("无仓位");
            } else {
                tvCPrice.setText(orDefaultPrice(upPrice));
            }
        } else if (priceMode == 3) {
            String downDouble = DecimalUtils.divideFloatByPow10(item.lowerLimit, item.state, item.state);
            String downPrice = orDefaultPrice(downDouble);
            tvBPrice.setText(downPrice);
            tvSPrice.setText(downPrice);
            if (positionMode == 0) {
                tvCPrice.setText("无仓位");
            } else {
                tvCPrice.setText(orDefaultPrice(downPrice));
            }
        } else if (priceMode == 4) {
            tvBPrice.setText(orDefaultPrice(newPriceInfo.text));
            tvSPrice.setText(orDefaultPrice(newPriceInfo.text));
            if (positionMode == 0) {
                tvCPrice.setText("无仓位");
            } else {
                tvCPrice.setText(orDefaultPrice(newPriceInfo.text));
            }
        }
    }

    /**
     * Blank text or dashes become "0.000", so a label never shows an empty price.
     */
    private String orDefaultPrice(String price) {
        return TextUtils.isEmpty(price) || TextUtils.equals(price, "- - - -") ? "0.000" : price;
    }

    /**
     * The entrust_btn_style preference picks the three-key layout (default) or the traditional
     * buy/sell buttons with the open/close toggle.
     */
    private void updateTradeButtons(boolean hasPosition, int direction) {
        boolean isThreeWay = app.spUtils.getBoolean("entrust_btn_style", true);
        llMainThreekey.setVisibility(isThreeWay ? View.VISIBLE : View.GONE);
        llMainTraditional.setVisibility(!isThreeWay ? View.VISIBLE : View.GONE);
        if (isThreeWay) {
            // Direction 0 gives positionMode 4, which closes by selling; any other direction gives
            // 3, which closes by buying.
            if (hasPosition) {
                if (direction == 0) {
                    positionMode = 4;
                    tvCName3.setText(holdDirection == 1 ? "备兑平仓" : "卖平");
                } else {
                    positionMode = 3;
                    tvCName3.setText(holdDirection == 1 ? "备兑平仓" : "买平");
                }
            } else {
                positionMode = 0;
                tvCName3.setText("平仓");
                tvCPrice.setText("无仓位");
            }
            tvCName1.setText("买开");
            tvCName2.setText(cbCovered.isChecked() ? "备兑开仓" : "卖开");
            // Redraws the close price now that positionMode has changed.
            updateOrderPrices(currentQuote);
        } else {
            updateKcPcButtons(optionKcMode);
        }
    }

    /**
     * Unchecks the covered box and enables it only for call contracts; other types gray it out.
     */
    private void updateCoveredCheck(String contractType) {
        int textColor = cn.feng.skin.manager.d.b.b().a(R.color.ql_text_main);
        cbCovered.setChecked(false);
        cbCovered.setTextColor(TextUtils.equals(contractType, "C") ? textColor : getResources().getColor(R.color.text_gray));
        cbCovered.setEnabled(TextUtils.equals(contractType, "C"));
    }

    /**
     * Used only for opening actions 1 and 2. Closing orders go straight to showOrderConfirm
     * without any risk text.
     */
    private void confirmOrder(final int tradeAction) {
        if (riskRemindEnabled) {
            String riskText = buildRiskText();
            if (TextUtils.isEmpty(riskText)) {
                showOrderConfirm(tradeAction);
            } else {
                final DialogUtils riskDialog = new DialogUtils(context, "提醒", riskText, null, false);
                riskDialog.show();
                riskDialog.setonClick(new IClickCallBack() {
                    @Override
                    public void onClickOk() {
                        showOrderConfirm(tradeAction);
                    }

                    @Override
                    public void onClickCancel() {
                        riskDialog.dismiss();
                    }
                });
            }
        } else {
            showOrderConfirm(tradeAction);
        }
    }

    /**
     * Takes the number before the first %, so "35.0%" gives 35.0; text that does not parse gives
     * 0.
     */
    private float parseRiskPercent(String text) {
        try {
            return Float.parseFloat(text.split("%")[0]);
        } catch (NumberFormatException e) {
            LogUtils.error(TAG, e.toString());
            return 0f;
        }
    }

    /**
     * Builds a warning by joining the moneyness, expiry and adjustment texts; an empty result
     * means no warning is needed.
     */
    private String buildRiskText() {
        String riskText = "";
        double availableAmount = 0;
        // Uses the price of the first pending-order item whose code equals stockCode, or 0 when
        // none matches.
        for (MenuItem item : tradeMenu.pendingOrders) {
            if (TextUtils.equals(item.code, stockCode)) {
                availableAmount = item.price;
                break;
            }
        }
        // A call warns when calcRate(pending price, margin) is -10 or less; for example 2.5
        // against 2.8 gives -10.7. A put swaps the arguments and warns at 10 or more.
        if (TextUtils.equals(contractType, "C")) {
            LogUtils.info("认购虚实度==" + calcRate(availableAmount, margin));
            if (calcRate(availableAmount, margin) <= -10) {
                riskText = context.getResources().getString(R.string.order_risk_xs);
            }
        } else {
            LogUtils.info("认沽虚实度==" + calcRate(margin, availableAmount));
            if (calcRate(margin, availableAmount) >= 10) {
                riskText = context.getResources().getString(R.string.order_risk_xs);
            }
        }
        // expireDate and DateUtils.today() are yyyyMMdd dates and the calendar days between them
        // are counted. A difference of 5 or less warns, with separate text when it is 0.
        if (!TextUtils.isEmpty(expireDate)) {
            int diffDays = DateUtils.daysBetween(expireDate, DateUtils.today());
            if (diffDays <= 5) {
                if (diffDays == 0) {
                    riskText = riskText + context.getResources().getString(R.string.order_risk_today_dq);
                } else {
                    riskText = riskText + String.format(context.getResources().getString(R.string.order_risk_dq), diffDays);
                }
            }
        }
        // A nonzero adjustFlag, or a contract name ending in A or B, adds the adjustment warning.
        if (adjustFlag != 0
                || contractCode.endsWith("A")
                || contractCode.endsWith("B")) {
            riskText = riskText + context.getResources().getString(R.string.order_risk_tz);
        }
        // The closing tip is appended only when some warning is present.
        if (!TextUtils.isEmpty(riskText)) {
            riskText = riskText + context.getResources().getString(R.string.order_risk_tip);
        }
        return riskText;
    }

    /**
     * Maps the trade action to direction, open/close type and covered flag, builds the
     * confirmation lines, then shows the dialog or, when is_order_confirm is off, sends at once.
     */
    private void showOrderConfirm(int tradeAction) {
        ArrayList<String> lines = new ArrayList<>();
        Bundle args = new Bundle();
        String title = "";
        String tradeType = "";
        String openType = "";
        // Actions: 1 buy open, 2 sell open (covered if the box is checked), 3 buy close and 4 sell
        // close; both closes are covered when the position's holdDirection is 1.
        switch (tradeAction) {
            case 1:
                orderDirection = 1;
                orderOffsetType = 1;
                title = "买入开仓";
                tradeType = "买卖类型：买入";
                openType = "开平类型：开仓";
                coveredFlag = false;
                break;
            case 2:
                orderDirection = 2;
                orderOffsetType = 1;
                coveredFlag = cbCovered.isChecked();
                title = "卖出开仓";
                tradeType = "买卖类型：卖出";
                openType = "开平类型：开仓";
                break;
            case 3:
                orderDirection = 1;
                orderOffsetType = 2;
                coveredFlag = (holdDirection == 1);
                title = "买入平仓";
                tradeType = "买卖类型：买入";
                openType = "开平类型：平仓";
                break;
            case 4:
                orderDirection = 2;
                orderOffsetType = 2;
                coveredFlag = (holdDirection == 1);
                title = "卖出平仓";
                tradeType = "买卖类型：卖出";
                openType = "开平类型：平仓";
                break;
        }
        // Buying takes the buy label and selling takes the sell label, so the order price follows
        // the label shown on screen rather than the raw field text.
        priceInput = orderDirection == 1 ? tvBPrice.getText().toString() : tvSPrice.getText().toString();
        args.putString("order_name", title);
        args.putInt("order_color", (orderDirection == 1) ? getResources().getColor(R.color.ql_price_up) : getResources().getColor(
                R.color.ql_price_down));
        lines.add("资金账号：" + app.qqAccountInfo.account.fundAccount);
        lines.add("股东账号：" + shareholderAccount);
        lines.add("合约代码：" + contractId + "(" + contractCode + ")");
        lines.add(tradeType);
        lines.add(openType);
        if (coveredFlag) {
            lines.add("备兑标识：备兑");
        }
        // A numeric price is labelled as a limit price. Named types show their own text, and any
        // mode other than -1 adds the label price as well.
        if (isNumeric(priceType)) {
            lines.add("价格类型：限价");
            lines.add("委托价格：" + priceInput);
        } else {
            lines.add("价格类型：" + priceType);
        }
        if (priceMode != -1) {
            lines.add("委托价格：" + priceInput);
        }
        lines.add("委托数量：" + handCount);
        // Uncovered sell opens show an estimated margin of marginText times lots to 2 decimals,
        // for example 1234.5 for 3 lots gives 3703.50; non-numeric marginText counts as 0.0.
        if (tradeAction == 2 && !coveredFlag) {
            if (!isNumeric(marginText)) {
                marginText = "0.0";
            }
            LogUtils.info(TAG, "bzj==" + marginText + ";wtNum===" + handCount);
            lines.add("保证金：" + DecimalUtils.multiplyFormatted(marginText, handCount + "", 2) +
                    " (预估值,仅供参考)");
        } else if (tradeAction == 3) {
            try {
                float releaseMargin = Float.parseFloat(occupiedMargin) / Float.parseFloat(holdCount) * handCount;
                LogUtils.info(TAG, "占用保证金：" + occupiedMargin + " " + "实际持仓张数:" + holdCount + "委托张数:" + handCount);
                lines.add("释放保证金：" + releaseMargin + " (预估值,仅供参考)");
            } catch (Exception e) {
            }
        }
        // Order types 6, 7 and 8 are never split, whatever the split preference says.
        switch (orderType) {
            case 6:
            case 7:
            case 8:
                noSplitType = true;
                break;
            default:
                noSplitType = false;
                break;
        }
        // With dp_is_divide on and more lots than splitUnit, the number of orders rounds up. For
        // example, 25 lots at 10 gives 3 orders and 20 lots gives 2.
        if (!noSplitType && app.spUtils.getBoolean("dp_is_divide", false) && handCount > splitUnit) {
            int totalSplit;
            if (handCount % splitUnit > 0) {
                totalSplit = handCount / splitUnit + 1;
            } else {
                totalSplit = handCount / splitUnit;
            }
            int lastSplit = handCount % splitUnit;
            if (lastSplit == 0) {
                lines.add("将分成" + totalSplit + "笔委托,每笔" + splitUnit + "张");
            } else {
                // The post-decrement shows the full count first and then the count of full orders:
                // 25 lots give 将分成3笔委托,前2笔每笔10张,最后1笔5张.
                lines.add("将分成" + totalSplit-- + "笔委托,前" + totalSplit + "笔每笔" + splitUnit + "张,最后1笔" + lastSplit + "张");
            }
        }
        args.putStringArrayList("order_content", lines);
        OrderConfirmDialog confirmDialog = OrderConfirmDialog.newInstance(args);
        confirmDialog.setOnConfirmListener(confirmListener);
        if (app.spUtils.getBoolean("is_order_confirm", true)) {
            confirmDialog.show(getFragmentManager(), "orderConfirmDialog");
        } else {
            sendEntrust();
        }
    }

    /**
     * Confirming the dialog sends the order built from the current fields.
     */
    private OrderConfirmDialog.OnConfirmListener confirmListener = new OrderConfirmDialog.OnConfirmListener() {
        @Override
        public void onConfirm() {
            sendEntrust();
        }
    };

    /**
     * Asks for contract info (arg1 252) for contractId in marketId under the current shareholder
     * account.
     */
    private void queryContractInfo() {
        String accountId = app.qqAccountInfo.account.fundAccount;
        app.mTradeqqNet.setHandler(handler);
        app.mTradeqqNet.sendQuery252(accountId, marketId, contractId, shareholderAccount);
    }

    /**
     * Accepts digits with an optional dot and decimals: "1.25" and "12." pass, while ".5", "-1"
     * and the named price types fail.
     */
    private boolean isNumeric(String str) {
        Pattern pattern = Pattern.compile("^[0-9]+(\\.[0-9]*)?$");
        return pattern.matcher(str).matches();
    }

    /**
     * Asks for the maximum openable lots for one side, using the buy label price for buy and the
     * sell label price for sell; buyMode records which reply is expected.
     */
    private void requestMaxOpen(boolean isBuyOpen, Handler handler) {
        buyMode = isBuyOpen;
        String askString = tvBPrice.getText().toString().trim();
        String bidString = tvSPrice.getText().toString().trim();
        // Without a shareholder account, no query is sent and both counts show only their
        // prefixes.
        if (TextUtils.isEmpty(shareholderAccount)) {
            tvBuyNum.setText("买开:");
            tvSellNum.setText("卖开:");
        } else {
            EntrustOrderInfo queryInfo = new EntrustOrderInfo();
            queryInfo.fundAccount = app.qqAccountInfo.account.fundAccount;
            queryInfo.password = app.qqAccountInfo.account.password;
            queryInfo.market = marketId;
            queryInfo.priceType = orderType;
            queryInfo.status = fokFlag;
            queryInfo.entrustFlag = coveredFlag ? 1 : 0;
            queryInfo.shareholderAccount = shareholderAccount;
            queryInfo.contractCode = contractId;
            queryInfo.side = isBuyOpen ? 1 : 2;
            queryInfo.price = isBuyOpen ? askString : bidString;
            app.mTradeqqNet.setHandler(handler);
            LogUtils.debug(TAG, "最大可开权利仓/义务仓--->" + queryInfo.toString());
            app.mTradeqqNet.sendQuery212(queryInfo);
        }
    }

    /**
     * Builds one order from the shared fields and sends it, either whole or in timed slices; the
     * loading dialog stays up until a reply reaches handleUiMessage.
     */
    private void sendEntrust() {
        showLoading("委托中，请稍后...");
        app.mTradeqqNet.setHandler(handler);
        final AccountOrderInfo order = new AccountOrderInfo();
        order.fundAccount = app.qqAccountInfo.account.fundAccount;
        order.password = app.qqAccountInfo.account.password;
        order.shareholderAccount = shareholderAccount;
        order.optionCode = contractId;
        order.market2 = marketId;
        order.openClose = orderOffsetType;
        order.side = orderDirection;
        // Named price types send 0.0, so the price type code alone carries the pricing rule.
        if (isNumeric(priceInput)) {
            order.price = priceInput;
        } else {
            order.price = "0.0";
        }
        // Covered orders also set the order's orderType field to 1.
        if (coveredFlag) {
            order.orderType = 1;
        }
        order.priceType = orderType;
        order.fokFlag = fokFlag;
        int handFinal = handCount;
        switch (orderType) {
            case 6:
            case 7:
            case 8:
                noSplitType = true;
                break;
            default:
                noSplitType = false;
                break;
        }
        // The split condition is the same one showOrderConfirm used for its summary line, so the
        // confirmation and the sent orders agree.
        if (!noSplitType && app.spUtils.getBoolean("dp_is_divide", false) && handCount > splitUnit) {
            int totalSplit;
            if (handCount % splitUnit > 0) {
                totalSplit = handCount / splitUnit + 1;
            } else {
                totalSplit = handCount / splitUnit;
            }
            // One acknowledgement is expected per slice.
            pendingOrderCount = totalSplit;
            // dp_time (200 ms by default) is the gap between slices; the timer runs one extra
            // interval, so 3 slices at 200 ms give an 800 ms timer.
            final int time = app.spUtils.getInt("dp_time", 200);
            final int orders = totalSplit;
            // Send one split order per tick; the last order carries the remainder
            new CountDownTimer(totalSplit * time + time, time) {
                // the orders sent so far: the timer may tick once more than there are orders
                int sent = 0;

                @Override
                public void onTick(long millisUntilFinished) {
                    if (sent == orders) {
                        return;
                    }
                    order.quantity = splitUnit;
                    // On every tick the same AccountOrderInfo instance is mutated and sent. The
                    // remainder is used on the last order. It is recomputed from the handCount
                    // field, not from handFinal, so handCount must not change while the timer
                    // runs. Example: 25 lots give 10, 10 and then 5.
                    if (++sent == orders && (handCount % splitUnit != 0)) {
                        order.quantity = handCount % splitUnit;
                    }
                    app.mTradeqqNet.sendOrder(order);
                }

                @Override
                public void onFinish() {

                }
            }.start();
        } else {
            // An unsplit order sends the lots captured before the split check and expects one
            // acknowledgement.
            order.quantity = handFinal;
            pendingOrderCount = 1;
            app.mTradeqqNet.sendOrder(order);
        }
    }

    /**
     * Loads only when the activity's checked item is 4 and this fragment is not hidden; that also
     * turns on quote-event handling.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (((SubMainActivity) getActivity()).checkedId == 4 && !isHidden()) {
            visibleFlag = true;
            loadContractAndQuote();
        }
    }

    /**
     * Restores the saved contract, updates the label and the favourite star, then asks for funds
     * and a quote and reselects a tab.
     */
    private void loadContractAndQuote() {
        boolean isFavorited = false;
        ZxStockInfo confirmedContract = getConfirmedContract();
        if (confirmedContract != null) {
            contractCode = confirmedContract.name;
            contractId = confirmedContract.code;
            hqMarket = confirmedContract.market;
            // Quote market 18 maps to trade market 1, and any other value maps to 2; the
            // shareholder account is looked up for that trade market.
            marketId = confirmedContract.market == 18 ? 1 : 2;
            contractType = confirmedContract.callPut;
            shareholderAccount = app.qqAccountInfo.findAccountById(marketId);
        }
        LogUtils.debug(TAG, "交易市场:" + marketId + " 股东账号:" + shareholderAccount);
        contractText.setText(TextUtils.isEmpty(contractCode) ? "点击选择合约" : contractCode);
        if (TextUtils.isEmpty(contractCode)) {
            contractText.setSelected(true);
        }
        // The contract counts as a favourite when any saved stock has the same contract code.
        for (ZxStockInfo info : app.mZxStockInfos) {
            if (TextUtils.equals(info.contractCode, contractId)) {
                isFavorited = true;
                break;
            }
        }
        if (getActivity() instanceof SubMainActivity) {
            SubMainActivity activity = (SubMainActivity) getActivity();
            if (activity != null && activity.menuFragment != null) {
                activity.menuFragment.setSelfSelected(isFavorited);
            }
        }
        queryTradeAccount();
        requestQuote(contractId);
        // After a result flagged by onActivityResult, the first tab is forced once.
        if (needRefreshTab) {
            currentTab = 0;
            needRefreshTab = false;
        }
        selectTab(currentTab);
    }

    /**
     * Checks the radio button at the index so that TabCheckedListener does the switch; a missing
     * index leaves the tabs as they are.
     */
    private void selectTab(int index) {
        try {
            View tabView = rlTab.getChildAt(index);
            if (tabView instanceof RadioButton) {
                ((RadioButton) tabView).setChecked(true);
            }
        } catch (Exception e) {
            LogUtils.error(TAG, "changeIndex--->" + e.toString());
        }
    }

    /**
     * On showing, it refreshes when trading is logged in, or opens the login screen when neither
     * login flag is set.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        LogUtils.info(TAG, "onHiddenChanged--->isTradeLogin:" + app.isTradeLogin);
        if (!hidden && app.isTradeLogin) {
            refreshAll();
        } else if (!hidden && !app.isTradeLogin && !app.isQQLogined) {
            startActivity(new Intent(getActivity(), LoginForQQActivity.class));
        }
        if (isHidden()) {
            try {
                FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
                for (BaseFragment fragment : childFragments) {
                    if (!fragment.isHidden()) {
                        fragmentTransaction.hide(fragment);
                    }
                }
            } catch (Exception e) {
                LogUtils.error(TAG, "Hidden child fragment:" + e.toString());
            }
        }
    }

    /**
     * Applies the saved price type, lots, split size and risk setting, unless the one-shot
     * needRefreshPrice skip is armed.
     */
    private void loadPriceSettings() {
        if (!needRefreshPrice) {
            needRefreshPrice = true;
            return;
        }
        priceType = app.spUtils.getString("dp_name");
        if (TextUtils.isEmpty(priceType)) {
            priceType = "对手价";
        } else if (TextUtils.equals(priceType, "最新价")) {
            priceType = "挂单价";
            app.spUtils.putString("dp_name", "挂单价");
        }
        priceText.setText(priceType);
        // A non-empty dish price replaces the type text, and through the watcher it becomes the
        // active price.
        if (!TextUtils.isEmpty(app.dishPrice)) {
            priceText.setText(app.dishPrice);
        }
        if (TextUtils.equals(priceType, "对手价")) {
            priceMode = 0;
        } else if (TextUtils.equals(priceType, "挂单价")) {
            priceMode = 1;
        } else if (TextUtils.equals(priceType, "最新价")) {
            priceMode = 4;
        }
        String number = app.spUtils.getString("dp_number");
        if (TextUtils.isEmpty(number)) {
            number = "1";
        }
        etHand.setText(number);
        String divideNumber = app.spUtils.getString("dp_divide_number");
        if (TextUtils.isEmpty(divideNumber)) {
            divideNumber = "10";
        }
        // dp_divide_number must hold an integer; "25" is capped to 10, while "5" stays 5.
        splitUnit = Integer.parseInt(divideNumber);
        if (splitUnit >= 10) {
            splitUnit = 10;
        }
        riskRemindEnabled = app.spUtils.getBoolean("is_risk_remind", true);
    }

    /**
     * Opens the contract chooser (request 2) or the price-type popup; the popup needs a quote
     * first for its scale.
     */
    private View.OnClickListener topClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.tv_back) {
                getActivity().finish();
            } else if (id == R.id.ll_contract) {
                startActivityForResult(new Intent(getActivity(), ChooseContractActivity.class), 2);
            } else if (id == R.id.tv_price) {
                if (currentQuote == null) {
                    return;
                }
                priceText.setSelected(true);
                PriceSelectPopup pop = new PriceSelectPopup(getActivity(), priceType, numericPrice, currentQuote.state, hqMarket);
                pop.setOnPriceSelectListener(priceSelectListener);
                pop.show(rootView.findViewById(R.id.ll_main));
                pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        priceText.setSelected(false);
                    }
                });
            }
        }
    };

    /**
     * 对手价 and 挂单价 move the quote's best ask or bid. The limit types start from the limit text, and
     * a plain number moves by one unit at the quote's scale.
     */
    private View.OnClickListener priceStepClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            LogUtils.debug(TAG, "点击 委托价格 + -" + priceType);
            if (TextUtils.equals(priceType, "对手价")) {
                stepPrice(view, currentQuote, true);
            } else if (TextUtils.equals(priceType, "挂单价")) {
                stepPrice(view, currentQuote, false);
            } else {
                // A limit type is swapped for the limit price text so that it can be stepped like
                // a number.
                if (TextUtils.equals(priceType, "涨停价")) {
                    priceType = priceUpInfo.text;
                }
                if (TextUtils.equals(priceType, "跌停价")) {
                    priceType = priceDownInfo.text;
                }
                LogUtils.debug(TAG, "委托价格--->" + priceType);
                if (!isNumeric(priceType)) {
                    return;
                }
                if (currentQuote == null) {
                    return;
                }
                LogUtils.debug(TAG, "是数值 进行 + -");
                int id = view.getId();
                // Decreasing from zero keeps zero, and a number that fails to parse shows dashes.
                if (id == R.id.ll_price_del) {
                    try {
                        if (Float.parseFloat(priceType) == 0) {
                            priceInput = priceType;
                            priceText.setText(priceInput);
                            return;
                        }
                    } catch (Exception e) {
                        priceInput = "- - - -";
                        priceText.setText(priceInput);
                        return;
                    }
                    priceInput = DecimalUtils.subtractUnit(priceType, currentQuote.state);
                } else if (id == R.id.ll_price_add) {
                    priceInput = DecimalUtils.addUnit(priceType, currentQuote.state);
                }
                priceText.setText(priceInput);
            }
        }
    };


    /**
     * Lot plus and minus act on the field text; minus stops at 1 and non-integer text is ignored.
     */
    private View.OnClickListener handStepClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String handStr = etHand.getText().toString().trim();
            if (TextUtils.isEmpty(handStr)) {
                return;
            }
            try {
                handCount = Integer.parseInt(handStr);
            } catch (Exception e) {
                return;
            }
            int id = view.getId();
            if (id == R.id.tv_hand_del) {
                if (handCount == 1) {
                    return;
                }
                handCount--;
            } else if (id == R.id.tv_hand_add) {
                handCount++;
            }
            etHand.setText(String.valueOf(handCount));
        }
    };

    /**
     * Moves the best ask (for a buy-side type) or the best bid by one raw unit on a copy, makes
     * both sides equal and clamps them at zero; then it writes the new price into the field and
     * redraws the labels from the copy.
     */
    private void stepPrice(View view, SecurityInfo item, boolean isBuySide) {
        if (item == null) {
            return;
        }
        copyQuote(item);
        int id = view.getId();
        if (id == R.id.ll_price_del) {
            if (isBuySide) {
                tempQuote.askPrices[0]--;
                tempQuote.bidPrices[0] = tempQuote.askPrices[0];
            } else {
                tempQuote.bidPrices[0]--;
                tempQuote.askPrices[0] = tempQuote.bidPrices[0];
            }
            if (tempQuote.askPrices[0] < 0) {
                tempQuote.askPrices[0] = 0;
            }
            if (tempQuote.bidPrices[0] < 0) {
                tempQuote.bidPrices[0] = 0;
            }
        } else if (id == R.id.ll_price_add) {
            if (isBuySide) {
                tempQuote.askPrices[0]++;
                tempQuote.bidPrices[0] = tempQuote.askPrices[0];
            } else {
                tempQuote.bidPrices[0]++;
                tempQuote.askPrices[0] = tempQuote.bidPrices[0];
            }
        }
        ColoredText priceInfo;
        if (isBuySide) {
            priceInfo = StockUtils.makeSignedItem(context, tempQuote.askPrices[0], tempQuote.listedDate, tempQuote.state, tempQuote.state);
            priceText.setText(priceInfo.text);
        } else {
            priceInfo = StockUtils.makeSignedItem(context, tempQuote.bidPrices[0], tempQuote.listedDate, tempQuote.state, tempQuote.state);
            priceText.setText(priceInfo.text);
        }
        updateOrderPrices(tempQuote);
    }

    /**
     * Copies only the fields that stepPrice and updateOrderPrices read, leaving currentQuote
     * unchanged.
     */
    private void copyQuote(SecurityInfo item) {
        tempQuote = new SecurityInfo();
        tempQuote.listedDate = item.listedDate;
        tempQuote.state = item.state;
        tempQuote.tradeDate = item.tradeDate;
        tempQuote.askPrices[0] = item.askPrices[0];
        tempQuote.bidPrices[0] = item.bidPrices[0];
        tempQuote.upperLimit = item.upperLimit;
        tempQuote.lowerLimit = item.lowerLimit;
    }

    /**
     * Marks the selected toggle and renames the two traditional buttons for open or close.
     */
    private void updateKcPcButtons(boolean isKc) {
        btnKc.setSelected(isKc);
        btnPc.setSelected(!isKc);
        btnTraditionalBuy.setText(isKc ? "买入开仓" : "买入平仓");
        btnTraditionalSell.setText(isKc ? "卖出开仓" : "卖出平仓");
    }

    private View.OnClickListener kcPcClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.btn_kc) {
                optionKcMode = true;
            } else if (id == R.id.btn_pc) {
                optionKcMode = false;
            }
            updateKcPcButtons(optionKcMode);
        }
    };

    /**
     * Opening orders go through the risk check first, while closing orders (actions 3 and 4) go
     * straight to the confirmation.
     */
    private View.OnClickListener traditionalClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.btn_traditional_buy) {
                if (optionKcMode && checkHandInput()) {
                    confirmOrder(1);
                } else if (!optionKcMode && checkHandInput()) {
                    showOrderConfirm(3);
                }
            } else if (id == R.id.btn_traditional_sell) {
                if (optionKcMode && checkHandInput()) {
                    confirmOrder(2);
                } else if (!optionKcMode && checkHandInput()) {
                    showOrderConfirm(4);
                }
            }
        }
    };

    /**
     * The first button opens the lock/unlock screen while the covered box is checked and buys to
     * open otherwise; the third closes using positionMode as the action.
     */
    private View.OnClickListener orderClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.ll_order1) {
                if (cbCovered.isChecked()) {
                    startActivity(new Intent(context, LockUnlockActivity.class));
                } else if (checkHandInput()) {
                    confirmOrder(1);
                }
            } else if (id == R.id.ll_order2) {
                if (checkHandInput()) {
                    confirmOrder(2);
                }
            } else if (id == R.id.ll_order3) {
                // With no position or an invalid lot entry, the zero-available dialog is shown and
                // nothing is sent.
                if (positionMode == 0 || !checkHandInput()) {
                    showDialog("您要平仓的合约可用数量为0,请选择有效合约进行平仓!", "", true);
                    return;
                }
                showOrderConfirm(positionMode);
            }
        }
    };

    /**
     * A result code of 989 from a launched screen only arms the first-tab reset for the next load.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.debug(TAG, "onActivityResult:" + resultCode);
        if (resultCode == 989) {
            needRefreshTab = true;
        }
    }

    /**
     * Asks again for funds and the quote, then refreshes the selected child by its type; before
     * any tab is selected, the index error is caught and logged.
     */
    private void refreshAll() {
        queryTradeAccount();
        requestQuote(contractId);
        try {
            BaseFragment fragment = childFragments.get(selectedTab);
            if (fragment instanceof PositionsFragment) {
                ((PositionsFragment) fragment).queryPositions();
            } else if (fragment instanceof OrderQueryFragment) {
                if (selectedTab == 2) {
                    ((OrderQueryFragment) fragment).queryByType(10);
                } else {
                    ((OrderQueryFragment) fragment).queryByType(224);
                }
            } else if (fragment instanceof OrderCancelFragment) {
                ((OrderCancelFragment) fragment).initFragment();
            }
        } catch (Exception e) {
            LogUtils.error(TAG, e.toString());
        }
    }

    /**
     * Stops quote-event handling and clears the dish price so it does not carry over.
     */
    @Override
    public void onPause() {
        super.onPause();
        visibleFlag = false;
        app.dishPrice = "";
    }

    /**
     * Code 3 with DisconnectQQSucceed reloads the screen, but only while trading is logged in and
     * the fragment is resumed and shown.
     */
    @Override
    public void onEvent(PayloadHolder event) {
        if (event.getCode() == 3) {
            Object payload = event.getPayload();
            if (payload instanceof String && TextUtils.equals("DisconnectQQSucceed", (CharSequence) payload) && app.isTradeLogin && !isHidden() && isResumed) {
                loadContractAndQuote();
            }
        }
    }

    /**
     * Keeps visibleFlag in step with the pager hint, and when the fragment becomes visible while
     * logged in and resumed it reloads and reinitialises the positions tab.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            if (getActivity() == null) {
                return;
            }
            visibleFlag = true;
            if (app.isTradeLogin && !isHidden() && isResumed) {
                loadContractAndQuote();
                if (childFragments.get(currentTab) instanceof PositionsFragment) {
                    ((PositionsFragment) childFragments.get(currentTab)).initFragment();
                }
            }
        } else {
            visibleFlag = false;
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * 计算虚实度
     */
    public double calcRate(double a, double b) {
        // Returns the percentage gap of a from b rounded half-up to one decimal, for example (2.5
        // - 2.8) / 2.8 × 100 = -10.7; a zero b or equal values give 0.
        double percent = 0;
        if (b == 0) {
            return percent;
        }
        if (a == b) {
            return percent;
        }
        BigDecimal bigA = new BigDecimal((a - b) / b * 100);
        LogUtils.info("a=" + a + "," +
                "---b=" + b);
        return bigA.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * Handles quote events on the main thread, only while visible; both types replace
     * currentQuote.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageEvent event) {
        if (visibleFlag) {
            int msgType = event.getType();
            int subMsgType = event.getWhat();
            int arg1Value = event.getArg1();
            Object msgObj = event.getObj();
            LogUtils.info(TAG, "onEvent--->type:" + msgType + "--->[" + subMsgType + "," + arg1Value + "]");
            switch (msgType) {
                case 0:
                    switch (subMsgType) {
                        case 100:
                            // What 100 is a full update that also reloads the price settings, so
                            // the price field and lots reset unless the skip flag is armed.
                            if (arg1Value == 10) {
                                if (msgObj instanceof SecurityInfo) {
                                    currentQuote = (SecurityInfo) msgObj;
                                    updateQuoteViews(currentQuote);
                                }
                            }
                            break;
                        case 101:
                            // What 101 redraws only the levels and the labels, keeping the user's
                            // price and lots.
                            if (arg1Value == 10) {
                                if (msgObj instanceof SecurityInfo) {
                                    currentQuote = (SecurityInfo) msgObj;
                                    updateFiveLevels(currentQuote);
                                    updateOrderPrices(currentQuote);
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Every change to the price field comes through here, whether typed or set by code.
     */
    private TextWatcher priceTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            LogUtils.debug(TAG, "onTextChanged s--->" + s.toString());
        }

        @Override
        public void afterTextChanged(Editable s) {
            LogUtils.debug(TAG, "afterTextChanged s--->" + s.toString());
            // Starts from the defaults for text that matches nothing: no FOK, mode -1, and labels
            // showing the text itself.
            numericPrice = false;
            priceVisible = false;
            priceMode = -1;
            fokFlag = 0;
            String buyPrice = "", sellPrice = "", cancelPrice = "";
            String sX = s.toString();
            priceInput = sX;
            priceType = sX;
            // A plain number is a limit order (type 1), or type 5 with fokFlag 1 when the FOK box
            // is checked.
            if (isNumeric(s.toString())) {
                numericPrice = true;
                priceVisible = true;
                orderType = 1;
                if (cbFok.isChecked()) {
                    fokFlag = 1;
                    orderType = 5;
                }
                buyPrice = sellPrice = cancelPrice = sX;
            } else {
                // 对手价 is type 1: buying takes ask 1 and selling takes bid 1, with the close price
                // following positionMode as in updateOrderPrices.
                if (sX.contains("对手价")) {
                    priceVisible = true;
                    priceMode = 0;
                    orderType = 1;
                    buyPrice = currentQuote == null ? "- - - -" : DecimalUtils.divideFloatByPow10(currentQuote.askPrices[0],
                            currentQuote.state, currentQuote.state);
                    sellPrice = currentQuote == null ? "- - - -" : DecimalUtils.divideFloatByPow10(currentQuote.bidPrices[0],
                            currentQuote.state, currentQuote.state);
                    if (positionMode == 3) {
                        cancelPrice = buyPrice;
                    } else if (positionMode == 4) {
                        cancelPrice = sellPrice;
                    } else {
                        cancelPrice = sX;
                    }
                } else if (sX.contains("挂单价")) {
                    priceVisible = true;
                    priceMode = 1;
                    orderType = 2;
                    buyPrice = currentQuote == null ? "- - - -" : DecimalUtils.divideFloatByPow10(currentQuote.bidPrices[0],
                            currentQuote.state, currentQuote.state);
                    sellPrice = currentQuote == null ? "- - - -" : DecimalUtils.divideFloatByPow10(currentQuote.askPrices[0],
                            currentQuote.state, currentQuote.state);
                    if (positionMode == 3) {
                        cancelPrice = buyPrice;
                    } else if (positionMode == 4) {
                        cancelPrice = sellPrice;
                    } else {
                        cancelPrice = sX;
                    }
                } else if (sX.contains("涨停价")) {
                    priceVisible = true;
                    priceMode = 2;
                    orderType = 3;
                    buyPrice = sellPrice = cancelPrice = currentQuote == null ? "- - - -" : DecimalUtils.divideFloatByPow10(
                            currentQuote.upperLimit, currentQuote.state, currentQuote.state);
                } else if (sX.contains("跌停价")) {
                    priceVisible = true;
                    priceMode = 3;
                    orderType = 4;
                    buyPrice = sellPrice = cancelPrice = currentQuote == null ? "- - - -" : DecimalUtils.divideFloatByPow10(
                            currentQuote.lowerLimit, currentQuote.state, currentQuote.state);
                } else {
                    if (TextUtils.equals(sX, "市价转限")) {
                        orderType = 6;
                    } else if (TextUtils.equals(sX, "市价FOK")) {
                        orderType = 8;
                    } else if (TextUtils.equals(sX, "市价IOC")) {
                        orderType = 7;
                    } else if (TextUtils.equals(sX, "对方最优价")) {
                        orderType = 20;
                    } else if (TextUtils.equals(sX, "本方最优价")) {
                        orderType = 21;
                    } else if (TextUtils.equals(sX, "即时成交剩余撤销")) {
                        orderType = 22;
                    } else if (TextUtils.equals(sX, "五档即成剩撤")) {
                        orderType = 23;
                    } else if (TextUtils.equals(sX, "全额成交或撤销")) {
                        orderType = 24;
                    }
                    buyPrice = sellPrice = cancelPrice = sX;
                }
            }
            // The FOK box is shown only for numbers and the four named types; it is invisible, not
            // gone, so the layout does not shift.
            cbFok.setVisibility(priceVisible ? View.VISIBLE : View.INVISIBLE);
            // For the named types, a trailing F as written by fokCheckListener means FOK: 对手价F
            // gives fokFlag 1 and type 5.
            if (priceVisible && !numericPrice) {
                boolean isF = sX.contains("F");
                cbFok.setChecked(isF);
                fokFlag = isF ? 1 : 0;
                orderType = isF ? 5 : orderType;
            }

            // Missing quote values show as 0.000, and the close label reads 无仓位 without a
            // position.
            tvBPrice.setText(orDefaultPrice(buyPrice));
            tvSPrice.setText(orDefaultPrice(sellPrice));

            if (positionMode == 0) {
                tvCPrice.setText("无仓位");
            } else {
                tvCPrice.setText(orDefaultPrice(cancelPrice));
            }
            // Each price change refreshes both max-lot counts: first buy-open, then sell-open
            // through the 212 reply chain.
            requestMaxOpen(true, handler);
        }
    };

    /**
     * Adds or removes the F suffix on a named price type and writes the text back, so the watcher
     * applies the FOK state; a numeric price is rewritten unchanged and the watcher reads the box
     * directly.
     */
    private CompoundButton.OnCheckedChangeListener fokCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (priceVisible) {
                fokFlag = isChecked ? 1 : 0;
                String input = priceText.getText().toString().trim();
                if (input.contains("对手价")) {
                    input = isChecked ? "对手价F" : "对手价";
                } else if (input.contains("挂单价")) {
                    input = isChecked ? "挂单价F" : "挂单价";
                } else if (input.contains("涨停价")) {
                    input = isChecked ? "涨停价F" : "涨停价";
                } else if (input.contains("跌停价")) {
                    input = isChecked ? "跌停价F" : "跌停价";
                }
                priceText.setText(input);
            }
        }
    };


    /**
     * Copies the latest, upper-limit or lower-limit text into the price field once a quote has
     * supplied it.
     */
    private View.OnClickListener priceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.ll_price_now && priceNowInfo != null) {
                priceText.setText(priceNowInfo.text);
            } else if (id == R.id.tv_price_up && priceUpInfo != null) {
                priceText.setText(priceUpInfo.text);
            } else if (id == R.id.tv_price_down && priceDownInfo != null) {
                priceText.setText(priceDownInfo.text);
            }
        }
    };

    /**
     * Tapping a level copies its price into the field; an empty level gives dashes, which the
     * labels then show as 0.000.
     */
    private AdapterView.OnItemClickListener fiveItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (fiveItems == null || fiveItems.size() == 0) {
                return;
            }
            FiveLevelItem item = fiveItems.get(position);
            String priceNum = item.price == null ? "- - - -" : item.price.text;
            priceText.setText(priceNum);
        }
    };

}
