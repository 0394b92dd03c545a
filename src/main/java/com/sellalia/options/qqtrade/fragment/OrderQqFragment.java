/*
 * Runs an options order-entry screen. It tracks the chosen contract, shows its five-level quote
 * and limit prices, lets the user pick a price label or a number and a quantity, and sends open or
 * close orders through MaxOpenPresenter. The presenter answers through the IOrderQqView methods
 * with quotes, account data, maximum openable counts and trade results. Every change to the price
 * text runs priceTextWatcher, which resets the price fields and asks again for the buy and sell
 * maximums. An order passes through checkHandCount, placeOrder, an optional risk dialog,
 * showOrderConfirm (which fixes side, open/close and price) and finally submitOrder, which may
 * split it.
 */
package com.sellalia.options.qqtrade.fragment;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pingan.paqq.R;
import com.sellalia.common.adapter.CommonListAdapter;
import com.sellalia.common.adapter.ViewHolder;
import com.sellalia.common.app.IClickCallBack;
import com.sellalia.common.app.PayloadHolder;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.bean.AccountOrderInfo;
import com.sellalia.common.bean.PositionItem;
import com.sellalia.common.bean.EntrustOrderInfo;
import com.sellalia.common.bean.SecurityInfo;
import com.sellalia.common.bean.ColoredText;
import com.sellalia.common.bean.OrderCache;
import com.sellalia.common.bean.MenuItem;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.bean.FiveLevelItem;
import com.sellalia.common.protocol.RecordSet;
import com.sellalia.common.view.ContractInputPopup;
import com.sellalia.common.view.OrderConfirmDialog;
import com.sellalia.common.view.PriceSelectPopup;
import com.sellalia.options.activity.ChooseContractActivity;
import com.sellalia.options.fragment.OrderCancelFragment;
import com.sellalia.options.fragment.OrderQueryFragment;
import com.sellalia.options.qqtrade.event.OrderEvent;
import com.sellalia.options.qqtrade.presenter.MaxOpenPresenter;
import com.sellalia.options.qqtrade.view.IOrderQqView;
import com.sellalia.utils.DialogUtils;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.DisplayUtils;
import com.sellalia.utils.LogUtils;
import com.sellalia.utils.DecimalUtils;
import com.sellalia.utils.StockUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Most order state lives in fields shared by the listeners and callbacks below. showOrderConfirm
 * writes orderType, entrustMode, isCovered and entrustPrice, and submitOrder reads them later, so
 * the confirm step must run before any submit.
 */
public class OrderQqFragment extends BaseLazyFragment implements IOrderQqView {

    private static final String TAG = OrderQqFragment.class.getSimpleName();
    /**
     * Tab captions for the lower query area. Their count sets the tab and cursor width, and their
     * order must match tabFragments, because a radio button's id is used directly as an index into
     * that list.
     */
    private String[] operNames = new String[]{"持仓", "撤单", "委托", "成交"};
    private List<TextView> moneyTextViews = new ArrayList<>();
    private MaxOpenPresenter presenter;//逻辑处理类
    /**
     * Supplies the pendingOrders entries that getRiskWarning searches by riskCode. It is taken
     * from app.mTMenu, or from the JSON saved under "txbj_menu" when the in-memory list is empty.
     */
    private OrderCache tradeMenu;

    private EditText handEdit;//数量
    private FrameLayout controlLayout;//手势控制布局
    private LinearLayout codeTableLayout;//历史代码表布局
    private LinearLayout operLayout;//合约信息布局
    private LinearLayout topLayout;//顶布局
    private LinearLayout traditionalLayout;//老版委托布局
    private LinearLayout threeKeyLayout;//新版委托布局
    private LinearLayout priceDelLayout;//委托价格减
    private LinearLayout priceAddLayout;//委托价格加
    private LinearLayout order1Layout;//开仓买按钮
    private LinearLayout order2Layout;//开仓卖按钮
    private LinearLayout order3Layout;//平仓按钮

    private TextView zzcText;//总资产
    private TextView kyzjText;//可用资金
    private TextView fxdText;//风险度
    public TextView contractText;//合约
    private TextView contractNameText;//合约名称
    private TextView priceText;// 委托价格
    private TextView handAddText;//+1
    private TextView handDelText;//-1
    private TextView delUnitText;//减价单位
    private TextView addUnitText;//加价单位
    private TextView priceNowText;//现价
    private TextView changeRateText;//涨跌百分比
    private TextView buyNumText;//可买开数量
    private TextView sellNumText;//可卖开数量
    private TextView priceUpText;//涨停价
    private TextView priceDownText;//跌停价
    private ColoredText priceUpValue;//涨停价值
    private ColoredText priceDownValue;//跌停价值
    private ColoredText priceNowValue;//当前价格的数值

    private RadioGroup tabGroup;
    private ListView codeListView;//代码列表
    private ImageView cursorImage;
    private ImageView searchImage;
    private Button kcButton;
    private Button pcButton;
    private Button traditionalBuyButton;
    private Button traditionalSellButton;

    private TextView buyPriceText;//买入价格
    private TextView buyNameText;//买入名称
    private TextView sellPriceText;//卖出价格
    private TextView sellNameText;//卖出名称
    private TextView currentPriceText;//当前价格
    private TextView thirdNameText;//平仓名称

    private String holdMargin;//占用保证金
    private String holdQty;//实际持仓张数
    /**
     * Set from column 36 of the account record; getRiskWarning warns whenever it is non-zero.
     */
    private int riskFlag;
    /**
     * Kept paired with accountMarket: a market code of 18 gives account market 1, anything else
     * gives 2. onEvent maps back the other way, account market 1 to 18 and others to 19.
     */
    public int marketCode = 18;//市场代码
    private int accountMarket = 0;//交易市场
    /**
     * Set to 1 for opening and 2 for closing in showOrderConfirm, then sent as openClose.
     */
    private int entrustMode = 1;//开平标识
    public int orderType = 1; //买卖标识 1买 2卖
    private int holdFlag = 0;//备兑持仓标识
    private int handCount = 1;//下单数量
    private String riskCode;
    private String shareholderAccount = "";//股东账户
    private String expireDate;
    private String holdType;
    private String marginText = "";

    private CheckBox coveredCheckBox;
    private CheckBox fokCheckBox;
    private boolean isCovered = false;//是否备兑,默认否

    private double marginRatio;

    private int currentTab = 0;//当前显示的tab下标
    private int cursorOffset = 0;//游标的偏移量
    private int cursorWidthDp = 60;//游标的宽度
    private int tabWidth = 0;
    private int lastTab = -1;

    /**
     * updatePriceByType only redraws for 0 to 4. priceTextWatcher sets it to -1 for numeric prices
     * and for any label it doesn't recognise.
     */
    private int priceLevel = 0;//价格类型 0:对手价 1:挂单价 2:涨停价 3:跌停价 4:最新价 -1:其他
    /**
     * Chosen by priceTextWatcher from the price label. Values 6, 7 and 8 count as market orders,
     * which are never split; the rest are sent as priceType.
     */
    private int entrustWay = 1;// 委托方式
    /**
     * 1 when the FOK box applies and is ticked, else 0. It is sent as fokFlag on orders and as
     * status on max-amount queries.
     */
    private int dealType = 0;//FOK标识

    private boolean isMarketOrder = false;// 是否市价类委托
    /**
     * Despite its name, this is also true for numeric prices. It decides whether the FOK checkbox
     * is visible and whether fokCheckedListener reacts at all.
     */
    private boolean isPriceLabel = false;//是否可选FOK

    private List<ZxStockInfo> zxStockInfos = new ArrayList<>();

    private List<FiveLevelItem> fiveItems = new ArrayList<>();
    private CommonListAdapter<FiveLevelItem> fiveAdapter;
    private CommonListAdapter<SecurityInfo> codeAdapter = null;
    private ListView fiveListView;
    private ContractInputPopup contractPopup = null;//合约输入弹窗

    private String contractName = "";//合约名称
    private String contractCode = "";//合约编号
    private String entrustPrice = "";//委托价格
    private String priceLabel = "";//价格标签
    /**
     * Also doubles as the order type passed to placeOrder from the close button, because 3 and 4
     * are the buy-close and sell-close codes there.
     */
    public int positionState = 0;//平仓状态 0:无仓 3:买平 4:卖平

    private boolean isNumericPrice = false;//价格是否是数字
    /**
     * When false, the next setDefaultPrice call loads nothing and just sets it back to true, so
     * exactly one refresh is skipped.
     */
    private boolean isDefaultPriceSet = true;//是否设置默认价格
    private SecurityInfo currentQuote;//当前行情信息（用于计算单位）
    /**
     * A separate partial copy of the latest quote whose first ask and bid adjustPrice nudges.
     * Nudging it leaves currentQuote and the five-level list untouched, and the next updateQuote
     * replaces it.
     */
    private SecurityInfo adjustQuote;//当前行情信息（用于调整价格）

    /**
     * Remembers which side the last getMaxAmount request was for, so showMaxAmount knows which
     * label the reply fills.
     */
    private boolean isBuy = true;
    private boolean isKcMode = true;//开仓模式 true:kc  false:pc

    private List<BaseFragment> tabFragments = new ArrayList<>();

    /**
     * Reset by submitOrder to the number of requests sent and counted down by onTradeSuccess; the
     * success toast waits until it reaches zero.
     */
    private int pendingSplitCount = 1;//待拆分委托次数
    /**
     * Loaded from preferences by setDefaultPrice and capped there at 10.
     */
    private int splitSize = 10;//拆分单笔数量

    private boolean isRiskRemind = true;//风险提示
    /**
     * downX and downY are captured on ACTION_DOWN; moveY holds the ACTION_UP height used to tell a
     * swipe from a tap.
     */
    private float downX, downY, moveY;//触摸位置

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_order_qq;
    }

    @Override
    public void onFirstUserVisible() {
        LogUtils.info(TAG, "onFirstUserVisible");
        presenter = new MaxOpenPresenter(this);
        setDefaultPrice();
        initFiveList();
        initFragments();

        ColorStateList csl = cn.feng.skin.manager.d.b.b().c(R.color.text_main_red_selector);
        int length = operNames.length;
        for (int i = 0; i < length; i++) {
            RadioButton radioButton = new RadioButton(context);
            // The id equals the tab index; TabChangeListener uses checkedId both as the list index
            // and as the cursor multiple.
            radioButton.setId(i);
            radioButton.setButtonDrawable(android.R.color.transparent);
            radioButton.setGravity(Gravity.CENTER);
            radioButton.setText(operNames[i]);
            radioButton.setTextColor(csl);
            radioButton.setTextSize(18.0F);
            // Each tab gets an equal share of the screen width, and -1 makes it fill the group's
            // height.
            tabGroup.addView(radioButton, screenWidth / length, -1);
        }
        // Falls back to the JSON copy saved under "txbj_menu" only when the in-memory menu has no
        // pending orders. If that copy is missing or parses to null, the empty in-memory menu is
        // still used.
        if (app.mTMenu.pendingOrders.size() <= 0) {
            tradeMenu = new Gson().fromJson(app.spUtils.getString("txbj_menu"), OrderCache.class);
            if (tradeMenu == null) {
                tradeMenu = app.mTMenu;
            }
        } else {
            tradeMenu = app.mTMenu;
        }
        initCursor();
        changeTab(0);

        // Restores the last contract saved under "hyinfo". Without one, the screen starts with no
        // contract and no quote request is made.
        ZxStockInfo stockInfo = getZxStockInfo();

        if (stockInfo != null) {
            contractName = stockInfo.name;
            contractCode = stockInfo.code;
            marketCode = stockInfo.market;
            // Market code 18 maps to account market 1 and every other code to 2; the shareholder
            // account is then looked up for that account market.
            accountMarket = (stockInfo.market == 18) ? 1 : 2;
            holdType = stockInfo.optionType;
            shareholderAccount = app.qqAccountInfo.findAccountById(accountMarket);

            contractNameText.setText(contractName);
            contractText.setText(contractCode);
        }
        // The presenter registers first and loads the code table before the quote request, which
        // is sent only when a contract was restored.
        presenter.register2();
        presenter.loadCodes();
        //首次进入加载一下行情信息
        if (stockInfo != null) {
            presenter.queryQuote(marketCode, contractCode);
        }
    }

    @Override
    public void initView() {
        contractNameText = (TextView) rootView.findViewById(R.id.tv_title);
        topLayout = (LinearLayout) rootView.findViewById(R.id.ll_top);
        zzcText = (TextView) rootView.findViewById(R.id.tv_zzc);
        kyzjText = (TextView) rootView.findViewById(R.id.tv_kyzj);
        fxdText = (TextView) rootView.findViewById(R.id.tv_fxd);
        // The order of these three views must match the order of balances passed to showMoneyInfo:
        // total assets, available funds, risk level.
        moneyTextViews.add(zzcText);
        moneyTextViews.add(kyzjText);
        moneyTextViews.add(fxdText);

        //合约
        contractText = (TextView) rootView.findViewById(R.id.tv_contract);
        searchImage = (ImageView) rootView.findViewById(R.id.tbt_search);
        //买卖手数
        handEdit = (EditText) rootView.findViewById(R.id.et_hand);
        //委托价格-1<价格>+1
        priceText = (TextView) rootView.findViewById(R.id.tv_price);
        priceAddLayout = (LinearLayout) rootView.findViewById(R.id.ll_price_add);
        priceDelLayout = (LinearLayout) rootView.findViewById(R.id.ll_price_del);
        handAddText = (TextView) rootView.findViewById(R.id.tv_hand_add);
        handDelText = (TextView) rootView.findViewById(R.id.tv_hand_del);
        delUnitText = (TextView) rootView.findViewById(R.id.tv_del_unit);
        addUnitText = (TextView) rootView.findViewById(R.id.tv_add_unit);
        //合约详情
        priceNowText = (TextView) rootView.findViewById(R.id.tv_price_now);
        changeRateText = (TextView) rootView.findViewById(R.id.tv_fd);
        buyNumText = (TextView) rootView.findViewById(R.id.tv_buy_num);
        sellNumText = (TextView) rootView.findViewById(R.id.tv_sell_num);
        fokCheckBox = (CheckBox) rootView.findViewById(R.id.cb_fok);//fokCheckBox
        //卖盘和买盘
        fiveListView = (ListView) rootView.findViewById(R.id.lv_five);

        priceUpText = (TextView) rootView.findViewById(R.id.tv_price_up);
        priceDownText = (TextView) rootView.findViewById(R.id.tv_price_down);
        //买开，卖开，买平，卖平
        order1Layout = (LinearLayout) rootView.findViewById(R.id.ll_order1);
        order2Layout = (LinearLayout) rootView.findViewById(R.id.ll_order2);
        order3Layout = (LinearLayout) rootView.findViewById(R.id.ll_order3);
        threeKeyLayout = (LinearLayout) rootView.findViewById(R.id.ll_main_threekey);

        buyPriceText = (TextView) rootView.findViewById(R.id.tv_bPrice);
        buyNameText = (TextView) rootView.findViewById(R.id.tv_cName1);
        sellPriceText = (TextView) rootView.findViewById(R.id.tv_sPrice);
        sellNameText = (TextView) rootView.findViewById(R.id.tv_cName2);
        currentPriceText = (TextView) rootView.findViewById(R.id.tv_cPrice);
        thirdNameText = (TextView) rootView.findViewById(R.id.tv_cName3);
        //买开多、卖开空、买平多、卖平空
        traditionalLayout = (LinearLayout) rootView.findViewById(R.id.ll_main_traditional);
        kcButton = (Button) rootView.findViewById(R.id.btn_kc);
        pcButton = (Button) rootView.findViewById(R.id.btn_pc);
        traditionalBuyButton = (Button) rootView.findViewById(R.id.btn_traditional_buy);
        traditionalSellButton = (Button) rootView.findViewById(R.id.btn_traditional_sell);
        //备兑开仓
        coveredCheckBox = (CheckBox) rootView.findViewById(R.id.cb_covered);
        // Only relabels the sell button. Whether an order is covered is read from the box later,
        // in showOrderConfirm.
        coveredCheckBox.setOnCheckedChangeListener(coveredCheckedListener);

        tabGroup = (RadioGroup) rootView.findViewById(R.id.rl_tab);

        bindListeners();
        initCodeList();
    }

    private void initCodeList() {
        operLayout = (LinearLayout) rootView.findViewById(R.id.ll_oper);
        codeTableLayout = (LinearLayout) rootView.findViewById(R.id.ll_code_table);
        codeListView = (ListView) rootView.findViewById(R.id.lv_code);
        // securityName is used as the contract code throughout: the item click handler copies it
        // into contractText and contractCode, and securityCode becomes the displayed name.
        codeAdapter = new CommonListAdapter<SecurityInfo>(context, R.layout.ql_item_listview_code) {
            @Override
            protected void convert(ViewHolder holder, SecurityInfo info) {
                holder.setText(R.id.tv_code, info.securityName);
                holder.setText(R.id.tv_name, info.securityCode);
                // The market column shows the raw dataType, which the click handler also uses as
                // the market code.
                holder.setText(R.id.tv_market, String.valueOf(info.dataType));
            }
        };
        codeListView.setAdapter(codeAdapter);
        codeListView.setOnItemClickListener(codeItemClickListener);
    }

    private void initCursor() {
        cursorImage = (ImageView) rootView.findViewById(R.id.cursor);
        // Example: a 1080 px screen gives tabs 270 px wide. If 60 dp is 180 px, the offset is (270
        // - 180) / 2 = 45, which centres the cursor under the first tab.
        tabWidth = screenWidth / operNames.length;
        cursorOffset = (int) ((tabWidth - DisplayUtils.dpToPx(context, cursorWidthDp)) / 2.0F);
        Matrix matrix = new Matrix();// 创建操作图片用的Matrix对象
        matrix.postTranslate(cursorOffset, 0.0F); // 设置动画初始位置
        cursorImage.setImageMatrix(matrix);// 设置动画初始位置
    }

    private void initFiveList() {
        //卖盘
        fiveItems.add(new FiveLevelItem("卖5", null, ""));
        fiveItems.add(new FiveLevelItem("卖4", null, ""));
        fiveItems.add(new FiveLevelItem("卖3", null, ""));
        fiveItems.add(new FiveLevelItem("卖2", null, ""));
        fiveItems.add(new FiveLevelItem("卖1", null, ""));
        //买盘
        fiveItems.add(new FiveLevelItem("买1", null, ""));
        fiveItems.add(new FiveLevelItem("买2", null, ""));
        fiveItems.add(new FiveLevelItem("买3", null, ""));
        fiveItems.add(new FiveLevelItem("买4", null, ""));
        fiveItems.add(new FiveLevelItem("买5", null, ""));
        fiveAdapter = new CommonListAdapter<FiveLevelItem>(context, R.layout.ql_item_listview_five_disc, fiveItems) {
            @Override
            protected void convert(ViewHolder holder, FiveLevelItem item) {
                holder.setText(R.id.tv_name, item.name);
                TextView priceView = (TextView) holder.getView(R.id.tv_price);
                // A missing price shows the dash placeholder in the up colour; otherwise the text
                // and colour come from the ColoredText.
                priceView.setText(item.price == null ? "- - - -" : item.price.text);
                priceView.setTextColor(item.price == null
                        ? OrderQqFragment.this.getResources().getColor(R.color.ql_price_up) : item.price.textColor);
                holder.setText(R.id.tv_num, TextUtils.isEmpty(item.volume) ? "- - - -" : item.volume);
                // Position 4 is the last ask row ("卖1"), so the divider separates the ask side
                // from the bid side.
                holder.getView(R.id.divider_line).setVisibility(holder.getPosition() == 4 ? View.VISIBLE : View.GONE);
            }
        };
        fiveListView.setAdapter(fiveAdapter);
        fiveListView.setOnItemClickListener(fiveItemClickListener);
    }

    private void initFragments() {
        PositionFragment positionFragment = new PositionFragment();
        OrderCancelFragment cancelFragment = new OrderCancelFragment();

        Bundle todayBundle = new Bundle();
        todayBundle.putInt("query_child_type", 10);
        OrderQueryFragment todayQueryFragment = OrderQueryFragment.newInstance(todayBundle);

        Bundle hisBundle = new Bundle();
        hisBundle.putInt("query_child_type", 224);
        OrderQueryFragment hisQueryFragment = OrderQueryFragment.newInstance(hisBundle);

        // Order must match operNames: position, cancel, today's query (10), history query (224).
        tabFragments.add(positionFragment);
        tabFragments.add(cancelFragment);
        tabFragments.add(todayQueryFragment);
        tabFragments.add(hisQueryFragment);
    }

    /**
     * Returns null when nothing is stored under "hyinfo"; otherwise it returns whatever Gson
     * parses from the saved JSON.
     */
    public ZxStockInfo getZxStockInfo() {
        String json_hy = app.spUtils.getString("hyinfo");
        ZxStockInfo zxStockInfo = TextUtils.isEmpty(json_hy) ? null : new Gson().fromJson(json_hy, ZxStockInfo.class);
        return zxStockInfo;
    }

    @Override
    public void onUserVisible() {//可见的加载渲染
        LogUtils.info(TAG, "onUserVisible");
        presenter.register2();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with register2 in onUserVisible. Clearing app.dishPrice means the next
        // setDefaultPrice won't reapply an old order-book price.
        presenter.unregister2();
        app.dishPrice = "";
    }

    private void bindListeners() {
        //返回
        rootView.findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        tabGroup.setOnCheckedChangeListener(new TabChangeListener());
        //持仓查询自定义事件
        controlLayout = (FrameLayout) rootView.findViewById(R.id.fl_control);
        controlLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true below consumes ACTION_DOWN. Without that, the view would not
                // receive the ACTION_UP that drives both the swipe and the tap logic.
                LogUtils.info(TAG, "--------onTouch---------");
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getX();
                        downY = event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        LogUtils.info(TAG, "downY:" + downY + " moveY:" + moveY);
                        moveY = event.getY();
                        // A vertical move of at least 50 px counts as a swipe: up hides the
                        // account summary, down shows it. Anything shorter is treated as a tap
                        // that picks a tab.
                        if (downY - moveY >= 50) {
                            topLayout.setVisibility(View.GONE);
                        } else if (moveY - downY >= 50) {
                            topLayout.setVisibility(View.VISIBLE);
                        } else {
                            downX = event.getX();
                            LogUtils.info(TAG, "downX:" + downX + " screenW:" + screenWidth);
                            // screenWidth / 4 is integer division before the float conversion.
                            // Example: width 1080 gives 270, so a tap at x = 600 falls in [540,
                            // 810) and selects tab 2.
                            float sun = screenWidth / 4;
                            int index = 0;
                            if (downX >= 0 && downX < sun) {
                                index = 0;
                            } else if (downX >= sun && downX < sun * 2) {
                                index = 1;
                            } else if (downX >= sun * 2 && downX < sun * 3) {
                                index = 2;
                            } else {
                                index = 3;
                            }
                            changeTab(index);
                        }
                        break;
                    default:
                        break;
                }
                return true;
            }
        });

        //查询合约
        contractText.setOnClickListener(contractClickListener);
        searchImage.setOnClickListener(toolbarClickListener);
        priceText.setOnClickListener(toolbarClickListener);

        //新版委托（市价委托/普通委托）
        order1Layout.setOnClickListener(threeKeyClickListener);
        order2Layout.setOnClickListener(threeKeyClickListener);
        order3Layout.setOnClickListener(threeKeyClickListener);
        //老版委托（市价委托/普通委托）
        traditionalBuyButton.setOnClickListener(traditionalClickListener);
        traditionalSellButton.setOnClickListener(traditionalClickListener);
        kcButton.setOnClickListener(modeClickListener);
        pcButton.setOnClickListener(modeClickListener);

        //委托价格+-
        priceAddLayout.setOnClickListener(priceAdjustListener);
        priceDelLayout.setOnClickListener(priceAdjustListener);
        //委托手数+-
        handAddText.setOnClickListener(handAdjustListener);
        handDelText.setOnClickListener(handAdjustListener);

        fokCheckBox.setOnCheckedChangeListener(fokCheckedListener);
        rootView.findViewById(R.id.ll_price_now).setOnClickListener(priceNowClickListener);
        priceUpText.setOnClickListener(priceNowClickListener);
        priceDownText.setOnClickListener(priceNowClickListener);

        priceText.addTextChangedListener(priceTextWatcher);
    }

    /**
     * On success it also stores the parsed value in handCount, which showOrderConfirm and
     * submitOrder read. An empty field shows a toast; text that isn't an integer fails without any
     * message.
     */
    private boolean checkHandCount() {
        String handStr = handEdit.getText().toString().trim();
        if (TextUtils.isEmpty(handStr)) {
            showToast("请输入手数");
            return false;
        }
        try {
            handCount = Integer.parseInt(handStr);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * 备兑勾选监听
     */
    private CompoundButton.OnCheckedChangeListener coveredCheckedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            LogUtils.debug(TAG, "是否备兑:" + isChecked);
            if (isChecked) {
                sellNameText.setText("备兑开仓");
            } else {
                sellNameText.setText("卖开");
            }
        }
    };

    /**
     * 选择价格
     */
    private PriceSelectPopup.OnPriceSelectListener priceSelectListener = new PriceSelectPopup.OnPriceSelectListener() {
        @Override
        public void onPriceSelected(String label) {
            priceText.setText(label);
        }
    };

    /**
     * 委托确认监听
     */
    private OrderConfirmDialog.OnConfirmListener orderConfirmListener = new OrderConfirmDialog.OnConfirmListener() {
        @Override
        public void onConfirm() {
            submitOrder();
        }
    };

    /**
     * 委托价格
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
            isNumericPrice = false;
            isPriceLabel = false;
            priceLevel = -1;
            dealType = 0;

            String str = s.toString();
            // The three display texts start as the raw input. Market-type labels and unrecognised
            // text stay that way and appear as is in the price labels.
            String buyText = str, saleText = str, currentText = str;
            entrustPrice = str;//输入的委托价格
            priceLabel = str;//显示在标签

            // The four price labels are matched with contains, so the FOK forms such as "对手价F"
            // still match. The market-order labels need an exact match.
            if (!isNumeric(s.toString())) {
                if (str.contains("对手价")) {
                    isPriceLabel = true;
                    priceLevel = 0;
                    entrustWay = 1;
                    // Opponent price: buying shows first ask, selling shows first bid. Closing a
                    // long (state 3) takes the buy-side text, closing a short (state 4) takes the
                    // sell side.
                    buyText = (currentQuote == null) ? "- - - -" : DecimalUtils.divideFloatByPow10((float) currentQuote.askPrices[0], (int) currentQuote.state, (int) currentQuote.state);
                    saleText = (currentQuote == null) ? "- - - -" : DecimalUtils.divideFloatByPow10((float) currentQuote.bidPrices[0], (int) currentQuote.state, (int) currentQuote.state);
                    if (positionState == 3) {//多单平仓按钮
                        currentText = buyText;
                    } else if (positionState == 4) {//空单平仓按钮
                        currentText = saleText;
                    }
                } else if (str.contains("挂单价")) {
                    isPriceLabel = true;
                    priceLevel = 1;
                    entrustWay = 2;
                    // Queue price is the mirror image of the opponent price: buying uses first bid
                    // and selling uses first ask.
                    buyText = (currentQuote == null) ? "- - - -" : DecimalUtils.divideFloatByPow10((float) currentQuote.bidPrices[0], (int) currentQuote.state, (int) currentQuote.state);
                    saleText = (currentQuote == null) ? "- - - -" : DecimalUtils.divideFloatByPow10((float) currentQuote.askPrices[0], (int) currentQuote.state, (int) currentQuote.state);
                    if (positionState == 3) {//多单平仓按钮
                        currentText = buyText;
                    } else if (positionState == 4) {//空单平仓按钮
                        currentText = saleText;
                    }
                } else if (str.contains("涨停价")) {
                    isPriceLabel = true;
                    priceLevel = 2;
                    entrustWay = 3;
                    // Both limit labels use one price for every side: the upper or lower limit,
                    // converted with the quote's state.
                    buyText = saleText = currentText = (currentQuote == null) ? "- - - -" : DecimalUtils.divideFloatByPow10((float) currentQuote.upperLimit, (int) currentQuote.state, (int) currentQuote.state);
                } else if (str.contains("跌停价")) {
                    isPriceLabel = true;
                    priceLevel = 3;
                    entrustWay = 4;
                    buyText = saleText = currentText = (currentQuote == null) ? "- - - -" : DecimalUtils.divideFloatByPow10((float) currentQuote.lowerLimit, (int) currentQuote.state, (int) currentQuote.state);

                } else if (TextUtils.equals(str, "市价转限")) {
                    entrustWay = 6;
                } else if (TextUtils.equals(str, "市价FOK")) {
                    entrustWay = 8;
                } else if (TextUtils.equals(str, "市价IOC")) {
                    entrustWay = 7;
                } else if (TextUtils.equals(str, "对方最优价")) {
                    entrustWay = 20;
                } else if (TextUtils.equals(str, "本方最优价")) {
                    entrustWay = 21;
                } else if (TextUtils.equals(str, "即时成交剩余撤销")) {
                    entrustWay = 22;
                } else if (TextUtils.equals(str, "五档即成剩撤")) {
                    entrustWay = 23;
                } else if (TextUtils.equals(str, "全额成交或撤销")) {
                    entrustWay = 24;
                }
            } else {
                isNumericPrice = true;
                isPriceLabel = true;
                // For a typed number, a ticked FOK box carries over as dealType 1.
                if (fokCheckBox.isChecked()) {
                    dealType = 1;
                    buyText = saleText = currentText = s.toString();
                }
            }
            fokCheckBox.setVisibility(isPriceLabel ? View.VISIBLE : View.INVISIBLE);
            //当切换委托类型的时候 把不可以的成交方式 去掉FOK这个字母
            if (isPriceLabel && !isNumericPrice) {
                boolean result = (str.contains("F") ? true : false);
                fokCheckBox.setChecked(result);
                dealType = result ? 1 : 0;
            }

            buyPriceText.setText(formatPrice(buyText));
            sellPriceText.setText(formatPrice(saleText));

            if (positionState == 0) {//无持仓
                currentPriceText.setText("无仓位");
            } else {//有持仓
                currentPriceText.setText(formatPrice(currentText));
            }
            LogUtils.info(TAG, "afterTextChanged--->buy price:" + buyPriceText.getText().toString().trim() + " sell price:" + sellPriceText.getText().toString().trim());
            // Starts the max-amount chain: the buy query goes out now, and showMaxAmount sends the
            // sell query when the buy reply arrives.
            presenter.queryMaxOpenPosition(true);
        }
    };

    /**
     * FOK勾选监听
     */
    private CompoundButton.OnCheckedChangeListener fokCheckedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Does nothing for market labels, where the box is hidden. For price labels it adds or
            // strips the "F" suffix and sets the text again, so priceTextWatcher recomputes every
            // price field; a numeric label is set back unchanged.
            if (isPriceLabel) {
                dealType = isChecked ? 1 : 0;
                String label = priceText.getText().toString().trim();
                if (label.contains("对手价")) {
                    label = isChecked ? "对手价F" : "对手价";
                } else if (label.contains("挂单价")) {
                    label = isChecked ? "挂单价F" : "挂单价";
                } else if (label.contains("涨停价")) {
                    label = isChecked ? "涨停价F" : "涨停价";
                } else if (label.contains("跌停价")) {
                    label = isChecked ? "跌停价F" : "跌停价";
                }
                priceText.setText(label);
            }
        }
    };

    /**
     * 委托价格
     */
    private View.OnClickListener priceAdjustListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LogUtils.debug(TAG, "点击 委托价格 + -" + priceLabel);
            // These exact matches, without the F suffix, nudge the quote copy used for display
            // instead of changing the label text.
            if (TextUtils.equals(priceLabel, "对手价")) {
                adjustPrice(v);
                return;
            } else if (TextUtils.equals(priceLabel, "挂单价")) {
                adjustPrice(v);
                return;
            } else if (TextUtils.equals(priceLabel, "涨停价")) {
                // A limit label is replaced by that limit's numeric text, so stepping starts from
                // the limit value. The result is then written as a plain number.
                priceLabel = priceUpValue.text;
            } else if (TextUtils.equals(priceLabel, "跌停价")) {
                priceLabel = priceDownValue.text;
            }
            LogUtils.debug(TAG, "委托价格--->" + priceLabel);
            if (isNumeric(priceLabel) && currentQuote != null) {
                LogUtils.debug(TAG, "是数值 进行 + -");
                int viewId = v.getId();
                if (viewId == R.id.ll_price_del) {//-
                    try {
                        // A zero price is not lowered further, and text that fails to parse is
                        // replaced by the dash placeholder. Either way, setting the text runs the
                        // watcher.
                        if (Float.parseFloat(priceLabel) == 0) {
                            entrustPrice = priceLabel;
                            priceText.setText(entrustPrice);
                            return;
                        }
                    } catch (Exception e) {
                        entrustPrice = "- - - -";
                        priceText.setText(entrustPrice);
                        return;
                    }
                    // Steps by one price unit from the quote's state. Writing the result to
                    // priceText makes the watcher treat it as a numeric limit price.
                    entrustPrice = DecimalUtils.subtractUnit(priceLabel, currentQuote.state);
                } else if (viewId == R.id.ll_price_add) {//+
                    entrustPrice = DecimalUtils.addUnit(priceLabel, currentQuote.state);
                }
                priceText.setText(entrustPrice);
            }
        }
    };

    /**
     * 委托手数
     */
    private View.OnClickListener handAdjustListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String handStr = handEdit.getText().toString().trim();
            // Empty or non-integer text is ignored. Minus stops at 1; plus has no upper bound.
            // Example: "3" becomes "2" on minus and "4" on plus.
            if (!TextUtils.isEmpty(handStr)) {
                try {
                    handCount = Integer.parseInt(handStr);
                } catch (Exception e) {
                    return;
                }
                int viewId = v.getId();
                if (viewId == R.id.tv_hand_del) {//-
                    if (handCount == 1) {
                        return;
                    } else {
                        handCount--;
                    }
                } else if (viewId == R.id.tv_hand_add) {//+
                    handCount++;
                }
                handEdit.setText(String.valueOf(handCount));
            }
        }
    };

    /**
     * 老版买卖模式切换
     */
    private View.OnClickListener modeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            if (viewId == R.id.btn_kc) {//开仓模式
                isKcMode = true;
            } else if (viewId == R.id.btn_pc) {//平仓模式
                isKcMode = false;
            }
            setBuySellMode(isKcMode);
        }
    };

    /**
     * 老版委托
     */
    private View.OnClickListener traditionalClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            if (viewId == R.id.btn_traditional_buy) {//买
                // Short-circuiting means checkHandCount runs only once per click. Codes 1 to 4
                // stand for buy open, sell open, buy close and sell close.
                if (isKcMode && checkHandCount()) {//开仓
                    placeOrder(1);//买开
                } else if (!isKcMode && checkHandCount()) {//平仓
                    placeOrder(3);//买平
                }
            } else if (viewId == R.id.btn_traditional_sell) {//卖
                if (isKcMode && checkHandCount()) {//开仓
                    placeOrder(2);//卖开
                } else if (!isKcMode && checkHandCount()) {//平仓
                    placeOrder(4);//卖平
                }
            }
        }
    };

    /**
     * 新版委托
     */
    private View.OnClickListener threeKeyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.ll_order1) {//买开仓
                if (checkHandCount()) {
                    placeOrder(1);//买开
                }
            } else if (id == R.id.ll_order2) {//卖开仓
                if (checkHandCount()) {
                    placeOrder(2);//卖开
                }
            } else if (id == R.id.ll_order3) {//平仓（positionState 3：买平 4：卖平）
                // Having no position and having an unusable quantity both end with the same
                // dialog; otherwise positionState (3 or 4) is the order type.
                if (positionState == 0 || !checkHandCount()) {
                    showDialog("您要平仓的合约可用数量为0,请选择有效合约进行平仓!", "", true);
                    return;
                }
                placeOrder(positionState);
            }
        }
    };

    /**
     * 合约点击事件
     */
    private View.OnClickListener contractClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The popup is created once and reused, and it is prefilled with the contract code
            // currently shown.
            if (contractPopup == null) {
                contractPopup = new ContractInputPopup(getActivity());
                contractPopup.setOnContractInputListener(contractSelectListener);
            }
            String contractName = contractText.getText().toString().trim();
            contractPopup.setContractCode(contractName);
            contractPopup.show(getActivity().findViewById(R.id.rg_btm));
        }
    };

    /**
     * 合约选择弹窗 监听事件
     */
    private ContractInputPopup.OnContractInputListener contractSelectListener = new ContractInputPopup.OnContractInputListener() {
        @Override
        public void onInput(String code) {
            contractText.setText(code);
            // Clearing the input hides the code table and brings the order panel back without a
            // query.
            if (TextUtils.isEmpty(code)) {
                codeTableLayout.setVisibility(View.GONE);
                operLayout.setVisibility(View.VISIBLE);
                return;
            }
            presenter.queryStockType(code);
        }
    };

    /**
     * 工具栏监听事件
     */
    private View.OnClickListener toolbarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            if (viewId == R.id.tv_back) {
                getActivity().finish();
            } else if (viewId == R.id.tbt_search) {
                startActivityForResult(new Intent(getActivity(), ChooseContractActivity.class), 2);
            } else if (viewId == R.id.tv_price) {
                // The price picker needs the quote's state and market, so it does not open before
                // the first quote has arrived. The price text stays highlighted until the popup
                // closes.
                if (currentQuote == null) {
                    return;
                }
                priceText.setSelected(true);
                PriceSelectPopup selectPopup = new PriceSelectPopup(getActivity(), priceLabel, isNumericPrice, currentQuote.state, marketCode);
                selectPopup.setOnPriceSelectListener(priceSelectListener);
                selectPopup.show(getActivity().findViewById(R.id.rg_btm));
                selectPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        priceText.setSelected(false);
                    }
                });
            }
        }
    };

    /**
     * 历史合约列表监听
     */
    private AdapterView.OnItemClickListener codeItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            operLayout.setVisibility(View.VISIBLE);
            codeTableLayout.setVisibility(View.GONE);
            if (contractPopup != null && contractPopup.isShowing()) {
                contractPopup.dismiss();
            }
            // Selecting a code switches contract, market and shareholder account together, then
            // requests both the quote and the trade data for the new contract.
            SecurityInfo security = (SecurityInfo) codeAdapter.getItem(position);
            contractText.setText(security.securityName);
            contractNameText.setText(security.securityCode);

            contractCode = security.securityName;
            contractName = security.securityCode;
            marketCode = security.dataType;
            accountMarket = security.dataType == 18 ? 1 : 2;
            shareholderAccount = app.qqAccountInfo.findAccountById(accountMarket);

            presenter.queryQuote(security.dataType, security.securityName);
            presenter.queryTradeData(accountMarket, contractCode, shareholderAccount);
        }
    };

    /**
     * 卖盘买盘
     */
    private AdapterView.OnItemClickListener fiveItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (fiveItems == null || fiveItems.size() == 0) {
                return;
            }
            FiveLevelItem item = fiveItems.get(position);
            // A row without a price puts the dash placeholder into the price text. That matches no
            // label, so only the resets at the top of priceTextWatcher apply.
            String itemPrice = item.price == null ? "- - - -" : item.price.text;
            priceText.setText(itemPrice);
        }
    };

    /**
     * 现价、涨停价、跌停价点击监听
     */
    private View.OnClickListener priceNowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            // All three values are set only by updateFiveDisc, so these clicks do nothing until a
            // quote has arrived.
            if (priceNowValue == null || priceUpValue == null || priceDownValue == null) {
                return;
            }
            if (id == R.id.ll_price_now) {//当前价格
                priceText.setText(priceNowValue.text);
            } else if (id == R.id.tv_price_up) {//涨停价
                priceText.setText(priceUpValue.text);
            } else if (id == R.id.tv_price_down) {//跌停价
                priceText.setText(priceDownValue.text);
            }
        }
    };

    /**
     * Tab改变的监听
     */
    private class TabChangeListener implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
            // The id is the tab index because onFirstUserVisible gave each radio button its index
            // as its id.
            int selectIndex = checkedId;

            // On the first selection lastTab is -1, so the cursor slides in from one tab width to
            // the left of the first tab.
            Animation cursorAnim = new TranslateAnimation(tabWidth * lastTab, tabWidth * checkedId, 0, 0);
            currentTab = selectIndex;
            cursorAnim.setFillAfter(true);
            cursorAnim.setDuration(300);
            cursorImage.startAnimation(cursorAnim);

            // Checking the tab that is already selected only replays the cursor animation.
            // Otherwise the previous fragment is hidden, the new one is added once, shown, and
            // then remembered as lastTab.
            if (lastTab != selectIndex) {
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                if (lastTab != -1) {
                    transaction.hide(tabFragments.get(lastTab));
                }
                if (!tabFragments.get(selectIndex).isAdded()) {
                    transaction.add(R.id.fl_query, tabFragments.get(selectIndex));
                }
                transaction.show(tabFragments.get(selectIndex)).commitAllowingStateLoss();
                lastTab = selectIndex;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OrderEvent event) {//响应事件
        // Type 1 switches the screen to the position's contract, market and account before loading
        // it. Other types only reload the position details for the current contract.
        if (event.position != null) {
            if (event.type == 1) {
                LogUtils.info(TAG, "onClickPosition--->合约名称:" + event.position.contractName + "hydm:" + event.position.contractCode);
                contractNameText.setText(event.position.contractName);
                contractText.setText(event.position.contractCode);
                accountMarket = event.position.market;
                // Account market 1 maps to market code 18 and any other value to 19, the reverse
                // of the mapping used when a contract is restored or picked.
                marketCode = event.position.market == 1 ? 18 : 19;
                shareholderAccount = app.qqAccountInfo.findAccountById(accountMarket);
                LogUtils.debug(TAG, "交易市场:" + accountMarket + " 股东账号:" + shareholderAccount);
                presenter.queryQuote(marketCode, event.position.contractCode);
                loadPositionsInfo(event.position);
                coveredCheckBox.setChecked(false);
            } else {
                loadPositionsInfo(event.position);
            }
        }
    }

    /**
     * 加载持仓信息
     */
    private void loadPositionsInfo(PositionItem info) {
        LogUtils.info(TAG, "加载仓位信息--->loadPositionsInfo");
        // holdFlag is cleared first, so a disabled position never leaves an old covered flag. The
        // other holding fields change only when the item is enabled; holdType keeps its earlier
        // value otherwise.
        holdFlag = 0;
        if (info.enabled) {
            contractName = info.contractName;
            contractCode = info.contractCode;
            accountMarket = info.market;
            shareholderAccount = info.shareholderAccount;
            holdType = info.optionType;
            holdFlag = info.coveredFlag;
            holdQty = info.quantity;
            holdMargin = info.holdMargin;
        }
        LogUtils.debug(TAG, "----开始加载仓位信息-----" + info.optionType);
        updateOrderButtons(info.enabled, info.direction);
        updateCoveredCheck(holdType);
        presenter.queryTradeData(accountMarket, contractCode, shareholderAccount);
    }

    @Override
    public void showMoneyInfo(List<String> balances) {
        LogUtils.info(TAG, "---showMoneyInfo---");
        //总资产、可用资金、风险度
        int index = 0;
        // Expects at least three balances, used in the same order as moneyTextViews: total assets,
        // available funds, risk level.
        for (TextView textView : moneyTextViews) {
            LogUtils.info(TAG, balances.get(index));
            textView.setText(balances.get(index));
            index++;
        }
    }

    /**
     * 显示股票报价
     */
    @Override
    public void updateQuote(boolean isFull, SecurityInfo securityInfo) {
        // A fresh copy on every update throws away any earlier nudges from adjustPrice, so nudging
        // always restarts from the newest first ask and bid.
        adjustQuote = new SecurityInfo();
        adjustQuote.listedDate = securityInfo.listedDate;
        adjustQuote.state = securityInfo.state;
        adjustQuote.tradeDate = securityInfo.tradeDate;
        adjustQuote.askPrices[0] = securityInfo.askPrices[0];
        adjustQuote.bidPrices[0] = securityInfo.bidPrices[0];
        adjustQuote.upperLimit = securityInfo.upperLimit;
        adjustQuote.lowerLimit = securityInfo.lowerLimit;

        currentQuote = securityInfo;
        // A full update redraws only the quote rows and header prices. A partial one also reloads
        // the default price and recomputes the buy, sell and close prices.
        if (isFull) {
            updateFiveDisc(securityInfo);//五档盘口行情
        } else {
            updatePriceView(securityInfo);
        }
    }

    /**
     * 显示历史代码表数据
     */
    @Override
    public void showHq11Info(List<SecurityInfo> securityCodes) {
        if (securityCodes == null || securityCodes.size() == 0) {
            codeTableLayout.setVisibility(View.GONE);
            operLayout.setVisibility(View.VISIBLE);
            return;
        }
        LogUtils.info(TAG, "showHq11Info--->size:" + securityCodes.size());
        codeTableLayout.setVisibility(View.VISIBLE);
        operLayout.setVisibility(View.GONE);
        codeAdapter.setData(securityCodes);
    }

    /**
     * 更新账号信息
     */
    @Override
    public void updateAccountInfo(RecordSet record) {
        // Reads the first row. Column 27 feeds marginRatio, with empty meaning 0; columns 28, 36
        // and 41 feed riskCode, riskFlag and expireDate for getRiskWarning; column 42 is the
        // margin text shown on sell-open confirmations.
        record.first();
        if (TextUtils.isEmpty(record.getString(27))) {
            marginRatio = 0;
        } else {
            marginRatio = Double.parseDouble(record.getString(27));
        }
        riskFlag = record.getInt(36);
        expireDate = record.getString(41);
        riskCode = record.getString(28);
        marginText = record.getString(42);
        LogUtils.debug(TAG, "单位保证金:" + marginText);
    }

    @Override
    public EntrustOrderInfo getMaxAmount(boolean isBuy) {
        LogUtils.info(TAG, "getQuMaxAmount--->isBuy:" + isBuy + " gdzh:" + shareholderAccount);
        this.isBuy = isBuy;
        String buyPrice = buyPriceText.getText().toString().trim();
        String saleText = sellPriceText.getText().toString().trim();
        EntrustOrderInfo orderInfo = null;
        // Without a shareholder account no request is built: both count labels are reset and null
        // is returned.
        if (TextUtils.isEmpty(shareholderAccount)) {
            buyNumText.setText("买开:");
            sellNumText.setText("卖开:");
            return orderInfo;
        }
        orderInfo = new EntrustOrderInfo();
        orderInfo.fundAccount = app.qqAccountInfo.account.fundAccount;
        orderInfo.password = app.qqAccountInfo.account.password;
        orderInfo.market = accountMarket;
        orderInfo.priceType = entrustWay;
        orderInfo.status = dealType;
        orderInfo.entrustFlag = isCovered ? 1 : 0;
        orderInfo.shareholderAccount = shareholderAccount;
        orderInfo.contractCode = contractCode;
        orderInfo.side = isBuy ? 1 : 2;
        // The price comes from the side's displayed price text, so it may be a number or a market
        // label's raw text.
        orderInfo.price = isBuy ? buyPrice : saleText;
        return orderInfo;
    }

    /**
     * 显示最大可委托数
     */
    @Override
    public void showMaxAmount(String maxValue) {
        // The first reply (isBuy true) fills the buy count and triggers the sell query. isBuy is
        // flipped before the query, which sets it (false) in getMaxAmount, so the second reply
        // takes the sell branch.
        if (isBuy) {
            LogUtils.debug(TAG, "买开:" + maxValue);
            buyNumText.setText("买开:" + maxValue);
            isBuy = !isBuy;
            presenter.queryMaxOpenPosition(false);
        } else {
            LogUtils.debug(TAG, "卖开:" + maxValue);
            sellNumText.setText("卖开:" + maxValue);
        }
    }

    /**
     * 委托成功
     */
    @Override
    public void onTradeSuccess(String ordersStr) {
        dismissProgress();
        // Each reply from a split order counts down once. Saving the contract and the toast happen
        // only after the last one.
        pendingSplitCount--;
        if (pendingSplitCount == 0) {
            //保存自选股
            saveZxStock();
            showToast("委托成功");
        }
        //刷新委托列表
        changeTab(lastTab);
    }

    @Override
    public void onTradeFailed(String msg) {
        dismissProgress();
        showMessageDialog(msg);
    }

    /**
     * Appends the current contract to the in-memory list and saves the whole list as JSON under
     * "zx_data". The market code is narrowed to a byte.
     */
    private void saveZxStock() {
        ZxStockInfo stockInfo = new ZxStockInfo();
        stockInfo.code = contractCode;
        stockInfo.market = (byte) marketCode;
        stockInfo.name = contractName;
        app.mZxStockInfos.add(stockInfo);

        //保存自选股
        app.spUtils.putString("zx_data", new Gson().toJson(app.mZxStockInfos));
    }

    /**
     * 更新价格界面
     */
    private void updatePriceView(SecurityInfo securityInfo) {
        if (getActivity() == null || securityInfo == null) {
            return;
        }
        // The unit text is 1 passed through the same conversion as the prices, which gives the
        // size of one price step.
        String valueUnit = DecimalUtils.divideFloatByPow10(1.0F, securityInfo.state, securityInfo.state);
        addUnitText.setText(valueUnit);
        delUnitText.setText(valueUnit);

        // Calls setDefaultPrice on every partial update, so the price text is reset to the stored
        // default (or app.dishPrice) unless isDefaultPriceSet is false.
        setDefaultPrice();
        //卖盘和买盘
        updateFiveDisc(securityInfo);
        updatePriceByType(securityInfo);
    }

    /**
     * 更新界面 --五档
     */
    private void updateFiveDisc(SecurityInfo securityInfo) {
        if (getActivity() == null || securityInfo == null) {
            return;
        }
        int d = securityInfo.listedDate;
        ColoredText bid1 = StockUtils.makeSignedItem(context, securityInfo.bidPrices[0], d, securityInfo.state, securityInfo.state);
        ColoredText bid2 = StockUtils.makeSignedItem(context, securityInfo.bidPrices[1], d, securityInfo.state, securityInfo.state);
        ColoredText bid3 = StockUtils.makeSignedItem(context, securityInfo.bidPrices[2], d, securityInfo.state, securityInfo.state);
        ColoredText bid4 = StockUtils.makeSignedItem(context, securityInfo.bidPrices[3], d, securityInfo.state, securityInfo.state);
        ColoredText bid5 = StockUtils.makeSignedItem(context, securityInfo.bidPrices[4], d, securityInfo.state, securityInfo.state);

        ColoredText ask1 = StockUtils.makeSignedItem(context, securityInfo.askPrices[0], d, securityInfo.state, securityInfo.state);
        ColoredText ask2 = StockUtils.makeSignedItem(context, securityInfo.askPrices[1], d, securityInfo.state, securityInfo.state);
        ColoredText ask3 = StockUtils.makeSignedItem(context, securityInfo.askPrices[2], d, securityInfo.state, securityInfo.state);
        ColoredText ask4 = StockUtils.makeSignedItem(context, securityInfo.askPrices[3], d, securityInfo.state, securityInfo.state);
        ColoredText ask5 = StockUtils.makeSignedItem(context, securityInfo.askPrices[4], d, securityInfo.state, securityInfo.state);

        fiveItems.clear();
        // Rows follow the placeholder order from initFiveList. Volumes are divided by the quote's
        // flags unit.
        fiveItems.add(new FiveLevelItem("卖5", ask5, formatVolume(securityInfo.askVolumes[4], securityInfo.flags.shortValue())));
        fiveItems.add(new FiveLevelItem("卖4", ask4, formatVolume(securityInfo.askVolumes[3], securityInfo.flags.shortValue())));
        fiveItems.add(new FiveLevelItem("卖3", ask3, formatVolume(securityInfo.askVolumes[2], securityInfo.flags.shortValue())));
        fiveItems.add(new FiveLevelItem("卖2", ask2, formatVolume(securityInfo.askVolumes[1], securityInfo.flags.shortValue())));
        fiveItems.add(new FiveLevelItem("卖1", ask1, formatVolume(securityInfo.askVolumes[0], securityInfo.flags.shortValue())));
        fiveItems.add(new FiveLevelItem("买1", bid1, formatVolume(securityInfo.bidVolumes[0], securityInfo.flags.shortValue())));
        fiveItems.add(new FiveLevelItem("买2", bid2, formatVolume(securityInfo.bidVolumes[1], securityInfo.flags.shortValue())));
        fiveItems.add(new FiveLevelItem("买3", bid3, formatVolume(securityInfo.bidVolumes[2], securityInfo.flags.shortValue())));
        fiveItems.add(new FiveLevelItem("买4", bid4, formatVolume(securityInfo.bidVolumes[3], securityInfo.flags.shortValue())));
        fiveItems.add(new FiveLevelItem("买5", bid5, formatVolume(securityInfo.bidVolumes[4], securityInfo.flags.shortValue())));
        fiveAdapter.setData(fiveItems);

        priceNowValue = StockUtils.makeQuoteItem(context, securityInfo.tradeDate, securityInfo.listedDate, securityInfo.state, securityInfo.state);
        priceNowText.setText(priceNowValue.text);
        priceNowText.setTextColor(priceNowValue.textColor);

        // The change-rate text is built from preClose with two decimals and a "%" suffix appended.
        ColoredText percent = StockUtils.makeColoredItem(context, securityInfo.preClose, 2, 2, true);
        changeRateText.setText(percent.text + "%");
        changeRateText.setTextColor(percent.textColor);

        //涨跌停价
        priceUpValue = StockUtils.makeSignedItem(context, securityInfo.upperLimit, d, securityInfo.state, securityInfo.state);
        priceDownValue = StockUtils.makeSignedItem(context, securityInfo.lowerLimit, d, securityInfo.state, securityInfo.state);

        priceUpText.setText(String.format(getString(R.string.ql_sjwt_price_up), priceUpValue.text));
        priceDownText.setText(String.format(getString(R.string.ql_sjwt_price_down), priceDownValue.text));
    }

    private String formatVolume(long value, short unit) {
        // A zero unit returns the raw count; otherwise integer division drops any remainder.
        // Example: 2550 with unit 100 gives "25".
        if (unit != 0) {
            return String.valueOf(value / unit);
        }
        return String.valueOf(value);
    }

    /**
     * 根据类型更新价格
     */
    private void updatePriceByType(SecurityInfo info) {
        // Only price levels 0 to 4 are redrawn, so numeric prices (-1) keep the texts set by
        // priceTextWatcher.
        if (getActivity() == null || priceLevel < 0 || priceLevel > 4) {
            return;
        }
        if (info == null) {
            return;
        }
        int d = info.listedDate;
        ColoredText askPrice = StockUtils.makeSignedItem(context, info.askPrices[0], d, info.state, info.state);
        ColoredText bidPrice = StockUtils.makeSignedItem(context, info.bidPrices[0], d, info.state, info.state);
        ColoredText nowText = StockUtils.makeSignedItem(context, info.tradeDate, d, info.state, info.state);
        // Same side mapping as priceTextWatcher. Level 0 buys at the first ask and sells at the
        // first bid; level 1 is the reverse. Closing a long takes the buy side and any other
        // holding takes the sell side.
        if (priceLevel == 0) {
            buyPriceText.setText(formatPrice(askPrice.text));
            sellPriceText.setText(formatPrice(bidPrice.text));
            if (positionState == 0) {//无持仓
                currentPriceText.setText("无仓位");
            } else if (positionState == 3) {//多头平仓按钮
                currentPriceText.setText(formatPrice(askPrice.text));
            } else {//空头平仓按钮
                currentPriceText.setText(formatPrice(bidPrice.text));
            }
        } else if (priceLevel == 1) {
            buyPriceText.setText(formatPrice(bidPrice.text));
            sellPriceText.setText(formatPrice(askPrice.text));
            if (positionState == 0) {//无持仓
                currentPriceText.setText("无仓位");
            } else if (positionState == 3) {//多头平仓按钮
                currentPriceText.setText(formatPrice(bidPrice.text));
            } else {//空头平仓按钮
                currentPriceText.setText(formatPrice(askPrice.text));
            }
        } else if (priceLevel == 2) {
            String zt = formatPrice(DecimalUtils.divideFloatByPow10((float) info.upperLimit, (int) info.state, (int) info.state));
            buyPriceText.setText(zt);
            sellPriceText.setText(zt);
            if (positionState == 0) {//无持仓
                currentPriceText.setText("无仓位");
            } else {
                currentPriceText.setText(formatPrice(zt));
            }
        } else if (priceLevel == 3) {
            String dt = formatPrice(DecimalUtils.divideFloatByPow10((float) info.lowerLimit, (int) info.state, (int) info.state));
            buyPriceText.setText(dt);
            sellPriceText.setText(dt);
            if (positionState == 0) {//无持仓
                currentPriceText.setText("无仓位");
            } else {
                currentPriceText.setText(formatPrice(dt));
            }
        } else if (priceLevel == 4) {//最新价
            // Level 4 has no branch in priceTextWatcher; it is reached only through
            // setDefaultPrice for the "最新价" label.
            buyPriceText.setText(formatPrice(nowText.text));
            sellPriceText.setText(formatPrice(nowText.text));
            if (positionState == 0) {//无持仓
                currentPriceText.setText("无仓位");
            } else {
                currentPriceText.setText(formatPrice(nowText.text));
            }
        }
    }

    private String formatPrice(String text) {
        // Empty text and the dash placeholder both become "0.000"; any other text, including
        // market labels, passes through unchanged.
        if (TextUtils.isEmpty(text) || TextUtils.equals(text, "- - - -")) {
            text = "0.000";
        }
        return text;
    }

    private void updateOrderButtons(boolean isHold, int holdDirection) {
        // The "entrust_btn_style" preference, true by default, chooses the three-button layout
        // over the older open/close buttons. Only the three-button path updates positionState.
        boolean useNewStyle = app.spUtils.getBoolean("entrust_btn_style", true);
        threeKeyLayout.setVisibility(useNewStyle ? View.VISIBLE : View.GONE);
        traditionalLayout.setVisibility(!useNewStyle ? View.VISIBLE : View.GONE);
        if (useNewStyle) {
            if (!isHold) {
                positionState = 0;
                thirdNameText.setText("平仓");
                currentPriceText.setText("无仓位");
            } else if (holdDirection == 0) {
                positionState = 4;
                thirdNameText.setText(holdFlag == 1 ? "平备兑仓" : "卖平");
            } else {
                positionState = 3;
                thirdNameText.setText((holdFlag == 1) ? "平备兑仓" : "买平");
            }
            buyNameText.setText("买开");
            sellNameText.setText(coveredCheckBox.isChecked() ? "备兑开仓" : "卖开");
            updatePriceByType(currentQuote);
        } else {
            setBuySellMode(isKcMode);
        }
    }

    /**
     * 更新备兑
     */
    private void updateCoveredCheck(String type) {
        int def = cn.feng.skin.manager.d.b.b().a(R.color.ql_text_main);
        // The box is always unticked here and can be ticked only when the option type is "C";
        // other types grey it out.
        coveredCheckBox.setChecked(false);
        coveredCheckBox.setTextColor(TextUtils.equals(type, "C") ? def : getResources().getColor(R.color.text_gray));
        coveredCheckBox.setEnabled(TextUtils.equals(type, "C") ? true : false);
    }

    /**
     * @param type 下单 1:买开  2:卖开  3:买平  4:卖平
     */
    private void placeOrder(final int type) {
        // With risk reminders on, a non-empty warning must be accepted in a dialog before the
        // confirmation step; an empty warning goes straight to confirmation.
        if (isRiskRemind) {
            final String hint = getRiskWarning();
            if (TextUtils.isEmpty(hint)) {
                showOrderConfirm(type);
                return;
            }
            final DialogUtils dialogUtils = new DialogUtils(context, "提醒", hint, null, false);
            dialogUtils.show();
            dialogUtils.setonClick(new IClickCallBack() {
                @Override
                public void onClickOk() {
                    showOrderConfirm(type);
                }

                @Override
                public void onClickCancel() {
                    dialogUtils.dismiss();
                }
            });
        } else {
            showOrderConfirm(type);
        }
    }

    /**
     * 获取风控提示，为空则无风险
     */
    private String getRiskWarning() {
        double mRiskEarning = 0;
        // Uses the price of the first pending-order item whose code equals riskCode; with no match
        // the value stays 0.
        for (MenuItem item : tradeMenu.pendingOrders) {
            if (TextUtils.equals(item.code, riskCode)) {
                mRiskEarning = item.price;
                break;
            }
        }
        if (TextUtils.equals(holdType, "C")) {
            LogUtils.info("认购虚实度" + "==" + calcRate(mRiskEarning, marginRatio));
            // Example: a menu price of 2.7 against a margin ratio of 3.0 gives (2.7 - 3.0) / 3.0 *
            // 100 = -10.0, which warns for a "C" holding. Other types compare the arguments the
            // other way round and warn at +10 or more.
            if (calcRate(mRiskEarning, marginRatio) <= -10) {
                return context.getResources().getString(R.string.order_risk_xs);
            }
        } else {
            LogUtils.info("认沽虚实度" + "==" + calcRate(marginRatio, mRiskEarning));
            if (calcRate(marginRatio, mRiskEarning) >= 10) {
                return context.getResources().getString(R.string.order_risk_xs);
            }
        }
        // Checks run in a fixed order and return on the first hit, so at most one message is
        // shown: the price check, then expiry, then riskFlag.
        if (!TextUtils.isEmpty(expireDate)) {
            // Day 0 gets the same-day message, and any other difference up to 5 gets the formatted
            // message. The difference is in calendar days between the two yyyyMMdd dates.
            int day = DateUtils.daysBetween(expireDate, DateUtils.today());
            if (day <= 5) {
                return (day == 0) ?
                        context.getResources().getString(R.string.order_risk_today_dq)
                        : String.format(context.getResources().getString(R.string.order_risk_dq), day);
            }
        }
        if (riskFlag != 0) {
            return context.getResources().getString(R.string.order_risk_tz);
        }
        return "";
    }

    private void showOrderConfirm(int type) {
        String buySaleType = "";
        String openCloseType = "";
        String orderName = "";
        ArrayList<String> arrayList = new ArrayList<>();
        Bundle args = new Bundle();

        switch (type) {
            case 1://买开
                // Buying to open is never covered. Selling to open takes the covered box, and
                // closing takes holdFlag from the position.
                orderType = 1;
                entrustMode = 1;
                orderName = "买入开仓";
                buySaleType = "买卖类型:买入";
                openCloseType = "开平类型:开仓";
                isCovered = false;
                break;
            case 2://卖开
                orderType = 2;
                entrustMode = 1;
                orderName = "卖出开仓";
                buySaleType = "买卖类型:卖出";
                openCloseType = "开平类型:开仓";
                isCovered = coveredCheckBox.isChecked();
                break;
            case 3://买平
                orderType = 1;
                entrustMode = 2;
                isCovered = holdFlag == 1 ? true : false;
                orderName = "买入平仓";
                buySaleType = "买卖类型:买入";
                openCloseType = "开平类型:平仓";
                break;
            case 4://卖平
                orderType = 2;
                entrustMode = 2;
                isCovered = holdFlag == 1 ? true : false;
                orderName = "卖出平仓";
                buySaleType = "买卖类型:卖出";
                openCloseType = "开平类型:平仓";
                break;
            default:
                break;
        }
        // The price is read from the side's displayed price text, which may include nudges from
        // adjustPrice that never reached priceText.
        entrustPrice = (orderType == 1) ? buyPriceText.getText().toString() : sellPriceText.getText().toString();
        args.putString("order_name", orderName);
        arrayList.add("资金账号：" + app.qqAccountInfo.account.fundAccount);
        arrayList.add("股东账号：" + shareholderAccount);
        arrayList.add("合约代码：" + contractCode + "(" + contractName + ")");
        arrayList.add(buySaleType);
        arrayList.add(openCloseType);
        if (isCovered) {
            arrayList.add("备兑标识:备兑");
        }

        // 判断价格是否是数字
        if (isNumeric(priceLabel)) {
            arrayList.add("价格类型：限价");
            arrayList.add("委托价格：" + entrustPrice);
        } else {
            arrayList.add("价格类型：" + priceLabel);
        }
        // Numeric prices have priceLevel -1 and have already added their price line, so this adds
        // the price only for the label types.
        if (priceLevel != -1) {
            arrayList.add("委托价格：" + entrustPrice);
        }
        arrayList.add("委托数量：" + handCount);
        if (type == 2 && !isCovered) {
            arrayList.add("保证金:" + marginText + " (预估值,仅供参考)");
        } else if (type == 3) {
            try {
                // Released margin is scaled by the share of the holding being closed. Example:
                // margin "3000" on "10" contracts, closing 4, shows 1200.0. Text that fails to
                // parse leaves the line out.
                float margin = (Float.parseFloat(holdMargin) / Float.parseFloat(holdQty)) * (float) handCount;
                LogUtils.info(TAG, "占用保证金:" + holdMargin + " 实际持仓张数:" + holdQty + "委托张数:" + handCount);
                arrayList.add("释放保证金:" + margin + " (预估值,仅供参考)");
            } catch (Exception e) {
            }
        }
        switch (entrustWay) {
            case 6:// ( "市价转限")
                isMarketOrder = true;
                break;
            case 7:// ( "市价IOC")
                isMarketOrder = true;
                break;
            case 8:// ( "市价FOK")
                isMarketOrder = true;
                break;
            default:
                isMarketOrder = false;
                break;
        }
        // Splitting is previewed only for non-market orders larger than splitSize. Example: 25
        // with size 10 gives three orders, the first two of 10 and the last of 5; 30 gives three
        // orders of 10.
        if (!isMarketOrder && app.spUtils.getBoolean("dp_is_divide", false) && handCount > splitSize) {
            int pdcs = (handCount % splitSize > 0) ? handCount / splitSize + 1 : handCount / splitSize;//拆分次数
            int pdyu = handCount % splitSize;
            if (pdyu == 0) {
                arrayList.add("将分成" + pdcs + "笔委托,每笔" + splitSize + "张");
            } else {
                pdcs--;
                arrayList.add("将分成" + (pdcs + 1) + "笔委托,前" + pdcs + "笔每笔" + splitSize + "张，最后1笔" + pdyu + "张");
            }
        }
        args.putStringArrayList("order_content", arrayList);

        OrderConfirmDialog confirmDialog = OrderConfirmDialog.newInstance(args);
        confirmDialog.setOnConfirmListener(orderConfirmListener);
        // With the "is_order_confirm" preference off, the order is sent without showing the
        // dialog.
        if (app.spUtils.getBoolean("is_order_confirm", true)) {
            confirmDialog.show(getFragmentManager(), "orderConfirmDialog");
        } else {
            submitOrder();
        }
    }

    /**
     * 是否是数字
     */
    private boolean isNumeric(String str) {
        // Accepts digits, optionally followed by a dot and further digits, for
        // example "3", "0.215" or "3.". There is no sign, and the empty string fails.
        Pattern pattern = Pattern.compile("^[0-9]+(\\.[0-9]*)?$");
        return pattern.matcher(str).matches();
    }

    /**
     * 委托
     */
    private void submitOrder() {
        // Builds the request from the fields fixed by showOrderConfirm. A covered order sets
        // orderType 1, and the FOK flag comes from dealType.
        showProgress("委托中，请稍后...");
        AccountOrderInfo order = new AccountOrderInfo();
        order.fundAccount = app.qqAccountInfo.account.fundAccount;
        order.password = app.qqAccountInfo.account.password;
        order.shareholderAccount = shareholderAccount;
        order.optionCode = contractCode;
        order.market2 = accountMarket;
        order.openClose = entrustMode;
        order.side = orderType;
        order.price = entrustPrice;
        if (isCovered) {
            order.orderType = 1;
        }
        order.priceType = entrustWay;
        order.fokFlag = dealType;
        int pdcs = 1;
        switch (entrustWay) {
            case 6:// ( "市价转限")
                isMarketOrder = true;
                break;
            case 7:// ( "市价IOC")
                isMarketOrder = true;
                break;
            case 8:// ( "市价FOK")
                isMarketOrder = true;
                break;
            default:
                isMarketOrder = false;
                break;
        }
        // Unlike the preview, splitting here does not require handCount to exceed splitSize; with
        // 7 lots and size 10 it sends one request of 7.
        if (!isMarketOrder && app.spUtils.getBoolean("dp_is_divide", false)) {
            pdcs = (handCount % splitSize > 0) ? handCount / splitSize + 1 : handCount / splitSize;//拆分次数
            // The count is set before any request goes out, so onTradeSuccess counts down from the
            // full number. The same AccountOrderInfo is reused, with its quantity set before each
            // send.
            pendingSplitCount = pdcs;
            for (int i = 1; i <= pdcs; i++) {
                order.quantity = splitSize;
                // 最后一笔只在有余数时取余数
                if (i == pdcs && handCount % splitSize > 0) {
                    order.quantity = handCount % splitSize;
                }
                presenter.sendTradeRequest(order);
            }
        } else {
            order.quantity = handCount;
            pendingSplitCount = pdcs;
            presenter.sendTradeRequest(order);
        }
    }

    private void changeTab(int position) {
        try {
            // Checking the radio button fires TabChangeListener, which swaps the fragments. An
            // index with no child is simply skipped.
            View child = tabGroup.getChildAt(position);
            if (child instanceof RadioButton) {
                ((RadioButton) child).setChecked(true);
            }
        } catch (Exception e) {
            LogUtils.error(TAG, "changeIndex--->" + e.toString());
        }
    }

    private void setDefaultPrice() {
        LogUtils.info(TAG, "---setDefaultPrice---");
        if (!isDefaultPriceSet) {
            isDefaultPriceSet = !isDefaultPriceSet;
            return;
        }
        // Writing the label runs priceTextWatcher, which sets priceLabel and priceLevel. A
        // non-empty app.dishPrice then replaces the shown price.
        priceLabel = app.spUtils.getString("dp_name");
        priceLabel = TextUtils.isEmpty(priceLabel) ? "对手价" : priceLabel;
        priceText.setText(priceLabel);
        if (!TextUtils.isEmpty(app.dishPrice)) {
            priceText.setText(app.dishPrice);
        }
        // priceTextWatcher has no branch for "最新价" and leaves priceLevel at -1, so these checks
        // set the level after the text is written.
        if (TextUtils.equals(priceLabel, "对手价")) {
            priceLevel = 0;
        } else if (TextUtils.equals(priceLabel, "挂单价")) {
            priceLevel = 1;
        } else if (TextUtils.equals(priceLabel, "最新价")) {
            priceLevel = 4;
        }
        String dpNumber = app.spUtils.getString("dp_number");
        dpNumber = TextUtils.isEmpty(dpNumber) ? "1" : dpNumber;
        handEdit.setText(dpNumber);

        String dpDivideNumber = app.spUtils.getString("dp_divide_number");
        dpDivideNumber = TextUtils.isEmpty(dpDivideNumber) ? "10" : dpDivideNumber;
        // Values of 10 or more are capped at 10.
        splitSize = Integer.parseInt(dpDivideNumber);
        if (splitSize >= 10) {
            splitSize = 10;
        }
        isRiskRemind = app.spUtils.getBoolean("is_risk_remind", true);
    }

    private void adjustPrice(View v) {
        // Changes the raw first ask and bid of the copy by one raw unit, with minus clamped at 0,
        // then redraws the side prices. priceText itself is left unchanged.
        if (adjustQuote == null) {
            return;
        }
        int viewId = v.getId();
        if (viewId == R.id.ll_price_del) {//-
            adjustQuote.askPrices[0]--;
            adjustQuote.bidPrices[0]--;
            if (adjustQuote.askPrices[0] < 0) {
                adjustQuote.askPrices[0] = 0;
            }
            if (adjustQuote.bidPrices[0] < 0) {
                adjustQuote.bidPrices[0] = 0;
            }
        } else if (viewId == R.id.ll_price_add) {//+
            adjustQuote.askPrices[0]++;
            adjustQuote.bidPrices[0]++;
        }
        updatePriceByType(adjustQuote);
    }

    /**
     * Selects the open or close button and relabels the buy and sell buttons to match.
     */
    private void setBuySellMode(boolean isKc) {
        kcButton.setSelected(isKc);
        pcButton.setSelected(!isKc);
        traditionalBuyButton.setText(isKc ? "买入开仓" : "买入平仓");
        traditionalSellButton.setText(isKc ? "卖出开仓" : "卖出平仓");
    }

    @Override
    public void onEvent(PayloadHolder payload) {
        // Only a code-3 payload holding the string "DisconnectQQSucceed" is handled, and then it
        // only logs while the trade login is active and this fragment is visible and resumed.
        if (payload.getCode() != 3 || !(payload.getPayload() instanceof String)) {
            return;
        }
        String result = (String) payload.getPayload();
        if (!TextUtils.equals("DisconnectQQSucceed", result)) {
            return;
        }
        if (app.isTradeLogin && !isHidden() && isResumed) {
            LogUtils.error("=====");
        }
    }

    /**
     * 求两个数的百分比差值
     */
    public double calcRate(double a, double b) {
        // Returns the percentage difference of a from b, rounded half-up to one decimal, and 0
        // when b is 0 or the values are equal. Example: a = 2.5, b = 2.0 gives 25.0.
        if (b == 0 || a == b) {
            return 0d;
        }
        BigDecimal c = new BigDecimal(((a - b) / b) * 100);
        LogUtils.info("a=" + a + "," + "---b=" + b);
        double v = c.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
        return v;
    }
}
