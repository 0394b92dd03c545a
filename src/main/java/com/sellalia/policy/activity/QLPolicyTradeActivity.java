/*
 * Drives an options strategy order screen. A quote-list fragment supplies either one contract
 * (modes 0 to 5, through onStockClick) or a pair (other modes, through stockPairListener).
 * visibleIndex, read from the launching intent, chooses which strategy view is shown and how the
 * pick becomes an OrderGroup of one or two legs. Price and quantity editors stay linked both ways:
 * watchers copy typed values into the legs and the strategy view, while the +/− controls rewrite
 * the editors. Confirming sends leg 0, and each reply in handleUiMessage advances
 * handleOrderResult, which sends leg 1 of a pair and finally shows all results. Uncovered sells
 * trigger margin queries matched to a leg through pendingLegIndex, and modes 0 and 1 also query
 * the stock position for its cost price.
 */
package com.sellalia.policy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pingan.paqq.R;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.MenuItem;
import com.sellalia.common.bean.PositionParams;
import com.sellalia.common.bean.SecurityInfo;
import com.sellalia.common.bean.AccountOrderInfo;
import com.sellalia.common.protocol.RecordSet;
import com.sellalia.common.view.OrderConfirmDialog;
import com.sellalia.hq.fragment.QLMTxbjFragment;
import com.sellalia.login.LoginForQQActivity;
import com.sellalia.policy.balance.OrderGroup;
import com.sellalia.policy.balance.OrderLeg;
import com.sellalia.policy.balance.PolicyResult;
import com.sellalia.policy.balance.PriceSelector;
import com.sellalia.policy.view.PolicyBdmcView;
import com.sellalia.policy.view.PolicyBhmrView;
import com.sellalia.policy.view.PolicyNzdView;
import com.sellalia.policy.view.PolicyOneLegView;
import com.sellalia.policy.view.PolicyTpView;
import com.sellalia.policy.view.PolicyView;
import com.sellalia.policy.view.PolicyWdView;
import com.sellalia.policy.view.PolicyWdzzView;
import com.sellalia.policy.view.PolicyWzView;
import com.sellalia.policy.view.PolicyWzzzView;
import com.sellalia.utils.ClickFilter;
import com.sellalia.utils.DecimalUtils;
import com.sellalia.utils.DialogUtils;
import com.sellalia.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the fragment's single-stock callback for modes 0 to 5, while every other mode uses the
 * separate pair listener. Every mode-specific branch in this class keys off visibleIndex, which is
 * assigned only once, in initViews.
 */
public class QLPolicyTradeActivity extends BaseActivity implements QLMTxbjFragment.StockClickListener {
    private static final String TAG = QLPolicyTradeActivity.class.getSimpleName();
    // 行情界面
    public QLMTxbjFragment qLMTxbjFragment = null;

    // 传递的参数
    private int visibleIndex = -1;
    private int defaultIndex = 0;
    /**
     * Carries the code and market of the underlying security. queryHoldingCost sends them and
     * costHandler matches position rows against them, so modes 0 and 1 depend on it being present
     * in the launching intent.
     */
    private MenuItem subIndex;

    private TextView bigLossText;
    private TextView bigGainsText;
    private TextView breakEvenText1;
    private TextView breakEvenText2;
    private EditText handEdit;
    private TextView operTimeText;
    private TextView handDelText;
    private TextView pLabel;
    private TextView prLabel;
    private LinearLayout priceDelLayout;
    private LinearLayout priceAddLayout;
    private LinearLayout rightPriceLayout;
    private LinearLayout priceAddLayout2;
    private LinearLayout priceDelLayout2;
    private EditText priceEdit;
    private EditText priceEdit2;
    private TextView delUnitText;
    private TextView addUnitText;
    private TextView handAddText;
    private TextView delUnitText2;
    private TextView addUnitText2;
    private Button orderButton;
    private PolicyBhmrView bhmrView;
    private PolicyBdmcView bdmcView;
    private PolicyOneLegView oneLegView;
    private PolicyTpView tpView;
    private PolicyWzView wzView;
    private PolicyWdView wdView;
    private PolicyWzzzView wzzzView;
    private PolicyWdzzView wdzzView;
    private PolicyNzdView nzdView;

    /**
     * Order quantity in hands, shared by every leg of the group. The hand buttons, the hand text
     * watcher and the order button all write it, and placeOrder sends the same value as the
     * quantity of each leg.
     */
    private int handNum = 1;
    /**
     * Legs built from the most recent pick; null until the first contract or pair is picked and
     * replaced on each new pick. Price edits, margin replies and order replies all apply to
     * whichever group is current.
     */
    private OrderGroup orderGroup;

    // 用于委托的处理
    private int resultIndex = 0;
    /**
     * Result lines collected per leg, in the order of resultIndex (the leg whose order reply is
     * expected next); handleOrderResult shows them together once every leg has answered and then
     * clears them.
     */
    private List<String> resultMessages = new ArrayList<>();
    /**
     * Leg that the next margin (252) reply is written to; set just before each queryMargin call
     * and −1 until the first query.
     */
    private int pendingLegIndex = -1;

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_policy_trade);
    }

    @Override
    protected void initViews() {
        // Selects the strategy mode and is −1 when the extra is missing. Modes 0 to 5 use one
        // contract and the single-stock callback; any other value, including −1, registers the
        // pair listener instead.
        visibleIndex = getIntent().getIntExtra("visible_index", -1);
        subIndex = (MenuItem) getIntent().getSerializableExtra("sub_index");
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        /**股票行情*/
        qLMTxbjFragment = new QLMTxbjFragment();
        if(visibleIndex >= 0 && visibleIndex <= 5)
        {
        	qLMTxbjFragment.setStockClickListener(this);
        }else
        {
        	qLMTxbjFragment.setStockPairClickListener(stockPairListener);	
        }
        
        ft.replace(R.id.fl_container, qLMTxbjFragment);
        ft.commit();

        // Every strategy view is looked up, but initListeners makes only the one for the current
        // mode visible and listens only to its results.
        bhmrView = (PolicyBhmrView) findViewById(R.id.bhmrView);
        bdmcView = (PolicyBdmcView) findViewById(R.id.bdmcView);
        oneLegView = (PolicyOneLegView) findViewById(R.id.oneLegView);
        tpView = (PolicyTpView) findViewById(R.id.tpView);
        wzView = (PolicyWzView) findViewById(R.id.wzView);
        wdView = (PolicyWdView) findViewById(R.id.wdView);
        wzzzView = (PolicyWzzzView) findViewById(R.id.wzzzView);
        wdzzView = (PolicyWdzzView) findViewById(R.id.wdzzView);
        nzdView = (PolicyNzdView) findViewById(R.id.nzdView);

        operTimeText = (TextView) findViewById(R.id.tv_operTime);
        bigGainsText = (TextView) findViewById(R.id.tv_bigGains);
        bigLossText = (TextView) findViewById(R.id.tv_bigLoss);
        breakEvenText1 = (TextView) findViewById(R.id.tv_ykph1);
        breakEvenText2 = (TextView) findViewById(R.id.tv_ykph2);
        orderButton = (Button) findViewById(R.id.btn_order);
        handDelText = (TextView) findViewById(R.id.tv_hand_del);
        handAddText = (TextView) findViewById(R.id.tv_hand_add);
        handEdit = (EditText) findViewById(R.id.et_hand);
        orderButton = (Button) findViewById(R.id.btn_order);

        // The unnumbered price group edits leg 0; the "2" group inside rightPriceLayout edits leg
        // 1 and is hidden in modes 0 to 5, which have a single leg.
        priceEdit = (EditText) findViewById(R.id.et_price);
        priceAddLayout = (LinearLayout) findViewById(R.id.ll_price_add);
        priceDelLayout = (LinearLayout) findViewById(R.id.ll_price_del);
        delUnitText = (TextView) findViewById(R.id.tv_del_unit);
        addUnitText = (TextView) findViewById(R.id.tv_add_unit);
        rightPriceLayout = (LinearLayout) findViewById(R.id.ll_right_price);
        priceEdit2 = (EditText) findViewById(R.id.et_price2);
        priceAddLayout2 = (LinearLayout) findViewById(R.id.ll_price_add2);
        priceDelLayout2 = (LinearLayout) findViewById(R.id.ll_price_del2);
        delUnitText2 = (TextView) findViewById(R.id.tv_del_unit2);
        addUnitText2 = (TextView) findViewById(R.id.tv_add_unit2);

        pLabel = ((TextView) findViewById(R.id.tv_pLabel));
        prLabel = ((TextView) findViewById(R.id.tv_prLabel));
    }

    @Override
    protected void initVariables() {

    }

    @Override
    protected void initListeners() {
        isSubHandError = true;
        // updateTitle and the switch below both read visibleIndex, so they rely on initViews
        // having stored it.
        updateTitle();
        // Each mode shows exactly one strategy view and routes its profit and loss figures to
        // resultListener; an index outside 0 to 13 shows no view.
        switch (visibleIndex) {
            case 0:
                pLabel.setText("价");
                rightPriceLayout.setVisibility(View.GONE);
                bhmrView.setVisibility(View.VISIBLE);
                bhmrView.setOnResultListener(resultListener);
                // 查询股票持仓<成本价>
                queryHoldingCost();
                break;
            case 1:
                pLabel.setText("价");
                rightPriceLayout.setVisibility(View.GONE);
                bdmcView.setVisibility(View.VISIBLE);
                bdmcView.setOnResultListener(resultListener);
                // 查询股票持仓<成本价>
                queryHoldingCost();
                break;
            case 2:
            case 3:
            case 4:
            case 5:
                pLabel.setText("价");
                rightPriceLayout.setVisibility(View.GONE);
                oneLegView.setVisibility(View.VISIBLE);
                oneLegView.setOnResultListener(resultListener);
                break;
            // From here on the right price group stays visible, because it is hidden only in the
            // one-leg modes above.
            case 6:
            case 7:
                tpView.setVisibility(View.VISIBLE);
                tpView.setOnResultListener(resultListener);
                break;
            case 8:
                wzView.setVisibility(View.VISIBLE);
                wzView.setOnResultListener(resultListener);
                break;
            case 9:
                wdView.setVisibility(View.VISIBLE);
                wdView.setOnResultListener(resultListener);
                break;
            case 10:
                wzzzView.setVisibility(View.VISIBLE);
                wzzzView.setOnResultListener(resultListener);
                break;
            case 11:
                wdzzView.setVisibility(View.VISIBLE);
                wdzzView.setOnResultListener(resultListener);
                break;
            case 12:
            case 13:
                nzdView.setVisibility(View.VISIBLE);
                nzdView.setOnResultListener(resultListener);
                break;
        }
    }

    @Override
    protected void initEvents() {
        handDelText.setOnClickListener(handClickListener);
        handAddText.setOnClickListener(handClickListener);
        // The price watchers push edited prices into the legs and the strategy view; the hand
        // watcher pushes the quantity.
        priceEdit.addTextChangedListener(priceTextWatcher);
        priceEdit2.addTextChangedListener(priceTextWatcher2);
        handEdit.addTextChangedListener(handTextWatcher);
        orderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ClickFilter.isFastClick() == false) {
                    String num = handEdit.getText().toString().trim();
                    // An empty quantity is reset to 1 before confirming; setting the text also
                    // fires handTextWatcher, which forwards the 1 to the strategy view.
                    if (TextUtils.isEmpty(num)) {
                        handNum = 1;
                        handEdit.setText(String.valueOf(handNum));
                    }
                    // Without a trade login the user is sent to the login screen and no order is
                    // prepared, so the button must be tapped again after logging in.
                    if (app.isTradeLogin == false) {
                        Intent intent = new Intent(appContext, LoginForQQActivity.class);
                        startActivity(intent);
                    } else {
                        // 已登录，则进入下单界面
                        showOrderConfirm();
                    }
                }
            }
        });
        priceAddLayout.setOnClickListener(priceClickListener);
        priceDelLayout.setOnClickListener(priceClickListener);
        priceAddLayout2.setOnClickListener(priceClickListener2);
        priceDelLayout2.setOnClickListener(priceClickListener2);
    }

    /**
     * Called once per order reply, success or failure. With two legs: placeOrder(0) replies,
     * resultIndex becomes 1 and leg 1 is sent; leg 1 replies, resultIndex becomes 2, equals the
     * size, is reset to 0 and the dialog lists both lines. With one leg the first reply makes
     * resultIndex 1, equal to the size, so the dialog shows at once.
     */
    private void handleOrderResult() {
        try {
            resultIndex++;
            if (resultIndex == orderGroup.legs.size()) {// 处理完毕
                resultIndex = 0;
                new DialogUtils(this, "提示", "", resultMessages, true).show();
                resultMessages.clear();
            }
            // Only the reply to leg 0 of a two-leg group triggers leg 1, so the legs are sent one
            // after the other and never together.
            if (orderGroup.legs.size() == 2 && resultIndex == 1) {
                placeOrder(1);
            }

        } catch (Exception e) {
            // On any exception the collected messages are dropped while resultIndex keeps its
            // value.
            resultMessages.clear();
            LogUtils.error(TAG, e.toString());
        }
    }

    // 处理股票行情点击
    private QLMTxbjFragment.StockPairListener stockPairListener = new QLMTxbjFragment.StockPairListener() {
        /**
         * 行情列表 back data
         *
         * @param t
         * @param s
         */
        @Override
        public void onStockPair(SecurityInfo t, SecurityInfo s) {
            // The pair is handed to the view for the current mode first; the group built
            // afterwards takes t as leg 0 and s as leg 1.
            LogUtils.info(TAG, "left:" + t.fullName + " right:" + s.fullName);
            switch (visibleIndex) {
                case 6:
                case 7:
                    tpView.setStock(t, s, visibleIndex);
                    break;
                case 8:
                    wzView.setStock(t, s);
                    break;
                case 9:
                    wdView.setStock(t, s);
                    break;
                case 10:
                    wzzzView.setStock(t, s);
                    break;
                case 11:
                    wdzzView.setStock(t, s);
                    break;
                case 12:
                case 13:
                    nzdView.setStock(t, s, visibleIndex);
                    break;
            }
            /**
             * 构建下单的依赖实体类
             */
            orderGroup = buildOrderGroup(t, s);
        }

    };

    /**
     * Shows the figures that the visible strategy view computes. The break-even texts fall back to
     * empty when missing, while the max gain and max loss are set as given.
     */
    private PolicyView.OnResultListener resultListener = new PolicyView.OnResultListener() {
        @Override
        public void onResult(PolicyResult orderResult) {
            breakEvenText1.setText(TextUtils.isEmpty(orderResult.breakEven1) ? "" : orderResult.breakEven1);
            breakEvenText2.setText(TextUtils.isEmpty(orderResult.breakEven2) ? "" : orderResult.breakEven2);
            bigGainsText.setText(orderResult.maxGain);
            bigLossText.setText(orderResult.maxLoss);
        }
    };

    /**
     * Steps the quantity by one, starting from the parsed current text so a typed value is the
     * base: "3" with + gives 4, while "1" with − stays 1 because the decrement is refused at 1.
     * Empty or non-numeric text throws in parseInt and is only logged.
     */
    private View.OnClickListener handClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String handTemp = handEdit.getText().toString().trim();
            try {
                handNum = Integer.parseInt(handTemp);
                int id = v.getId();
                if (id == R.id.tv_hand_del) {// 委托数量--
                    if (handNum == 1) {
                        return;
                    }
                    handNum--;
                } else if (id == R.id.tv_hand_add) {// 委托数量++
                    handNum++;
                }
                // Writing the text fires handTextWatcher, which forwards the new count to the
                // strategy view.
                handEdit.setText(String.valueOf(handNum));
            } catch (Exception e) {
                LogUtils.error(TAG, e.toString());
            }
        }
    };
    private TextWatcher handTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            try {
                String handTemp = editable.toString();
                LogUtils.info(TAG, "mHandWather:" + handTemp);
                // If the text does not parse, for example while the field is empty, the exception
                // is logged and handNum keeps its previous value because the assignment never
                // happens.
                handNum = Integer.parseInt(handTemp);
                applyHandNum(handNum);
            } catch (Exception e) {
                LogUtils.error(TAG, e.toString());
            }
        }
    };
    private TextWatcher priceTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            try {
                String inputPriceString = editable.toString();
                LogUtils.info(TAG, "price:" + inputPriceString);
                // Any parse failure in applyLeftPrice, such as an empty field, ends up in this
                // catch and is only logged.
                applyLeftPrice(inputPriceString);
            } catch (Exception e) {
                LogUtils.error(TAG, e.toString());
            }
        }
    };
    private TextWatcher priceTextWatcher2 = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            try {
                String inputPriceString = editable.toString();
                LogUtils.info(TAG, "price:" + inputPriceString);
                // Same as the left watcher: failures in applyRightPrice, including one-leg groups
                // where it returns early, leave the legs unchanged apart from what was set before
                // the failure.
                applyRightPrice(inputPriceString);
            } catch (Exception e) {
                LogUtils.error(TAG, e.toString());
            }
        }
    };

    private OrderConfirmDialog.OnConfirmListener confirmListener = new OrderConfirmDialog.OnConfirmListener() {
        @Override
        public void onConfirm() {
            // Confirming sends only leg 0; leg 1 of a two-leg group follows from handleOrderResult
            // once leg 0 has replied.
            placeOrder(0);
        }
    };

    /**
     * Steps leg 0's price by one unit at the leg's precision, the same step shown in addUnitText
     * and delUnitText. Empty text does nothing and a price of 0 is not decremented. Before any
     * pick orderGroup is null, so the exception is caught and the click does nothing.
     */
    private View.OnClickListener priceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                OrderLeg orderTmp = orderGroup.legs.get(0);
                String priceStringTmp = priceEdit.getText().toString().trim();
                if (TextUtils.isEmpty(priceStringTmp)) {
                    return;
                }
                int id = v.getId();
                if (id == R.id.ll_price_add) {// 委托价格++
                    LogUtils.debug(TAG, "点击 委托价格 + " + priceStringTmp);
                    orderTmp.priceText = DecimalUtils.addUnit(priceStringTmp, orderTmp.precision);
                } else if (id == R.id.ll_price_del) {// 委托价格--
                    LogUtils.debug(TAG, "点击 委托价格 - " + priceStringTmp);
                    float price = Float.parseFloat(priceStringTmp);
                    if (price == 0) {
                        return;
                    }
                    orderTmp.priceText = DecimalUtils.subtractUnit(priceStringTmp, orderTmp.precision);
                }
                // Setting the text triggers priceTextWatcher, which stores it in the leg again and
                // sends the scaled integer price to the strategy view.
                priceEdit.setText(orderTmp.priceText);
                LogUtils.debug(TAG, "委托价格:" + orderGroup.legs.get(0).priceText);

            } catch (Exception e) {
                LogUtils.error(TAG, e.toString());
            }
        }
    };

    /**
     * Mirror of priceClickListener for leg 1 and the right-hand controls; in a one-leg group
     * legs.get(1) throws and the click is only logged.
     */
    private View.OnClickListener priceClickListener2 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                OrderLeg orderTmp = orderGroup.legs.get(1);
                String priceStringTmp = priceEdit2.getText().toString().trim();
                if (TextUtils.isEmpty(priceStringTmp)) {
                    return;
                }
                int id = v.getId();
                if (id == R.id.ll_price_add2) {// 委托价格++
                    LogUtils.debug(TAG, "点击 委托价格 + " + priceStringTmp);
                    orderTmp.priceText = DecimalUtils.addUnit(priceStringTmp, orderTmp.precision);
                } else if (id == R.id.ll_price_del2) {// 委托价格--
                    LogUtils.debug(TAG, "点击 委托价格 - " + priceStringTmp);
                    float price = Float.parseFloat(priceStringTmp);
                    if (price == 0) {
                        return;
                    }
                    orderTmp.priceText = DecimalUtils.subtractUnit(priceStringTmp, orderTmp.precision);
                }
                priceEdit2.setText(orderTmp.priceText);
                LogUtils.debug(TAG, "委托价格:" + orderGroup.legs.get(1).priceText);

            } catch (Exception e) {
                LogUtils.error(TAG, e.toString());
            }
        }
    };

    @Override
    protected void handleUiMessage(Message msg) {
        // The loading indicator is dismissed on every message, so it goes away after leg 0's reply
        // even though leg 1 is sent afterwards.
        LogUtils.info(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
        dismissLoading();
        switch (msg.what) {
            // what 100 carries successful replies, told apart by arg1: 213 for an order, 252 for a
            // margin query.
            case 100:
                if (msg.arg1 == 213) {// 下单返回
                    // On success obj is the order id. The line is credited to the leg at
                    // resultIndex, which is the leg whose order was sent last.
                    String ordld = (String) msg.obj;
                    resultMessages.add(orderGroup.legs.get(resultIndex).contractName + "  委托编号:" + ordld);
                    handleOrderResult();
                } else if (msg.arg1 == 252 && msg.obj instanceof RecordSet) {// 单位保证金
                    try {
                        RecordSet recordSet = (RecordSet) msg.obj;
                        // The margin is read from field 42 of the reply and stored on the leg
                        // named by pendingLegIndex; showOrderConfirm later displays it.
                        orderGroup.legs.get(pendingLegIndex).margin = recordSet.getString(42);
                        LogUtils.debug(TAG, "单位保证金:" + recordSet.getString(42));
                        // When both legs sell and leg 1 is uncovered, buildOrderGroup queried only
                        // leg 0, so leg 1's query is chained here after leg 0's reply and
                        // pendingLegIndex moves to 1 first.
                        if (orderGroup.legs.size() > 1 && pendingLegIndex == 0) {
                            OrderLeg latterOrder = orderGroup.legs.get(0);
                            OrderLeg formerOrder = orderGroup.legs.get(1);
                            LogUtils.info(TAG, "mmlb:" + formerOrder.buySellType + "  bdFlag:" + formerOrder.coveredFlag);
                            if (latterOrder.buySellType == 2 && formerOrder.buySellType == 2 && formerOrder.coveredFlag == 0) {
                                // 非备兑卖出开仓保证金<双卖>
                                LogUtils.info(TAG, "[146,252]:查询非备兑卖出开仓保证金2");
                                pendingLegIndex = 1;
                                queryMargin(formerOrder);
                            }
                        }
                    } catch (Exception e) {
                        LogUtils.error(TAG, e.toString());
                    }
                }
                break;
            case -100:
            // -100 and 102 are failures. Only order failures (arg1 213) are recorded, with obj as
            // the reason, and they advance the sequence just like a success, so leg 1 is still
            // sent after leg 0 fails.
            case 102:
                if (msg.arg1 == 213) {// 下单返回
                    resultMessages.add(orderGroup.legs.get(resultIndex).contractName + "委托失败:" + msg.obj);
                    handleOrderResult();
                }
                break;
        }
    }

    /**
     * Single-contract callback, registered only for modes 0 to 5; the group built afterwards
     * always has one leg.
     */
    @Override
    public void onStockClick(SecurityInfo stock) {
        LogUtils.info(TAG, "hymc:" + stock.fullName);
        switch (visibleIndex) {
            case 0:
                bhmrView.setStock(stock);
                break;
            case 1:
                bdmcView.setStock(stock);
                break;
            case 2:
            case 3:
            case 4:
            case 5:
                oneLegView.setStock(stock, visibleIndex);
                break;
        }
        /**
         * 构建下单的依赖实体类
         */
        orderGroup = buildOrderGroup(stock, null);
    }

    /**
     * 更新界面上的标题
     */
    private void updateTitle() {
        // Maps each mode to its market-outlook text; an index without a case leaves operTime null,
        // which is shown as empty text.
        String operTime = null;
        switch (visibleIndex) {
            case 0:
                operTime = "预期行情上涨且锁定下跌风险";
                break;
            case 1:
                operTime = "预期行情盘整偏涨,收取认购权利金";
                break;
            case 2:
                operTime = "预期行情快速大涨";
                break;
            case 3:
                operTime = "预期行情快速大跌";
                break;
            case 4:
                operTime = "预期行情盘整偏涨";
                break;
            case 5:
                operTime = "预期行情盘整偏跌";
                break;
            case 6:
                operTime = "突破压力或跌破支撑";
                break;
            case 7:
                operTime = "预期市场盘整时";
                break;
            case 8:
                operTime = "后市将区间上涨";
                break;
            case 9:
                operTime = "看空后市";
                break;
            case 10:
                operTime = "后市将区间上涨";
                break;
            case 11:
                operTime = "看空后市";
                break;
            case 12:
                operTime = "预期将大涨时";
                break;
            case 13:
                operTime = "预期将大跌时";
                break;
        }
        operTimeText.setText(TextUtils.isEmpty(operTime) ? "" : operTime);
    }

    /**
     * 构建下单的依赖实体类
     *
     * @param leftStock
     * @param rightStock
     * @return
     */
    public OrderGroup buildOrderGroup(SecurityInfo leftStock, SecurityInfo rightStock) {
        // Returns null only when both contracts are missing; a null group makes showOrderConfirm
        // and placeOrder return without doing anything.
        if (leftStock == null && rightStock == null) {
            return null;
        }
        LogUtils.info(TAG, "下单合约--->" + leftStock.fullName);
        OrderGroup orderInfoGroup = new OrderGroup();
        OrderLeg orderInfo = new OrderLeg();
        OrderLeg orderInfo2 = null;
        // One-leg modes 0 to 5 take the price from the visible strategy view; two-leg modes 6 to
        // 13 pick each price from the quote with PriceSelector. buySellType 1 is a buy and 2 a
        // sell, as the confirm dialog labels them, and optionType is "C" or "P".
        switch (visibleIndex) {
            case 0:
                orderInfo.contractName = leftStock.fullName;
                orderInfo.contractCode = leftStock.securityName;
                orderInfo.precision = leftStock.state;
                orderInfo.dataType = leftStock.dataType;
                orderInfo.price = bhmrView.getPrice();
                orderInfo.buySellType = 1;
                orderInfo.optionType = "P";
                break;
            case 1:
                orderInfo.contractName = leftStock.fullName;
                orderInfo.contractCode = leftStock.securityName;
                orderInfo.precision = leftStock.state;
                orderInfo.dataType = leftStock.dataType;
                orderInfo.price = bdmcView.getPrice();
                orderInfo.buySellType = 2;
                orderInfo.optionType = "C";
                // Only mode 1 marks its leg covered. Every other leg keeps OrderLeg's default
                // coveredFlag, and a selling leg whose flag is 0 triggers a margin query below.
                orderInfo.coveredFlag = 1;
                break;
            case 2:
            case 3:
            case 4:
            case 5:
                orderInfo.contractName = leftStock.fullName;
                orderInfo.contractCode = leftStock.securityName;
                orderInfo.precision = leftStock.state;
                orderInfo.dataType = leftStock.dataType;
                orderInfo.price = oneLegView.getPrice();
                // Mode 2 buys a call, 3 buys a put, 4 sells a put and 5 sells a call.
                switch (visibleIndex) {
                    case 2:
                        orderInfo.buySellType = 1;
                        orderInfo.optionType = "C";
                        break;
                    case 3:
                        orderInfo.buySellType = 1;
                        orderInfo.optionType = "P";
                        break;
                    case 4:
                        orderInfo.buySellType = 2;
                        orderInfo.optionType = "P";
                        break;
                    case 5:
                        orderInfo.buySellType = 2;
                        orderInfo.optionType = "C";
                        break;
                }
                break;
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
                orderInfo2 = new OrderLeg();
                // In every two-leg case the flag passed to PriceSelector.pickPrice is true for a
                // buy leg and false for a sell leg. For example, mode 8 buys the left call with
                // true and sells the right call with false.
                switch (visibleIndex) {
                    case 6:
                        orderInfo.price = PriceSelector.pickPrice(leftStock, true);
                        orderInfo2.price = PriceSelector.pickPrice(rightStock, true);
                        orderInfo.buySellType = 1;
                        orderInfo2.buySellType = 1;
                        orderInfo.optionType = "C";
                        orderInfo2.optionType = "P";
                        break;
                    case 7:
                        orderInfo.price = PriceSelector.pickPrice(leftStock, false);
                        orderInfo2.price = PriceSelector.pickPrice(rightStock, false);
                        orderInfo.buySellType = 2;
                        orderInfo2.buySellType = 2;
                        orderInfo.optionType = "C";
                        orderInfo2.optionType = "P";
                        break;
                    case 8:
                        orderInfo.price = PriceSelector.pickPrice(leftStock, true);
                        orderInfo2.price = PriceSelector.pickPrice(rightStock, false);
                        orderInfo.buySellType = 1;
                        orderInfo2.buySellType = 2;
                        orderInfo.optionType = "C";
                        orderInfo2.optionType = "C";
                        break;
                    case 9:
                        orderInfo.price = PriceSelector.pickPrice(leftStock, true);
                        orderInfo2.price = PriceSelector.pickPrice(rightStock, false);
                        orderInfo.buySellType = 1;
                        orderInfo2.buySellType = 2;
                        orderInfo.optionType = "P";
                        orderInfo2.optionType = "P";
                        break;
                    case 10:
                        orderInfo.price = PriceSelector.pickPrice(leftStock, true);
                        orderInfo2.price = PriceSelector.pickPrice(rightStock, false);
                        orderInfo.buySellType = 1;
                        orderInfo2.buySellType = 2;
                        orderInfo.optionType = "P";
                        orderInfo2.optionType = "P";
                        break;
                    case 11:
                        orderInfo.price = PriceSelector.pickPrice(leftStock, true);
                        orderInfo2.price = PriceSelector.pickPrice(rightStock, false);
                        orderInfo.buySellType = 1;
                        orderInfo2.buySellType = 2;
                        orderInfo.optionType = "C";
                        orderInfo2.optionType = "C";
                        break;
                    case 12:
                        orderInfo.price = PriceSelector.pickPrice(leftStock, true);
                        orderInfo2.price = PriceSelector.pickPrice(rightStock, false);
                        orderInfo.buySellType = 1;
                        orderInfo2.buySellType = 2;
                        orderInfo.optionType = "C";
                        orderInfo2.optionType = "P";
                        break;
                    case 13:
                        orderInfo.price = PriceSelector.pickPrice(leftStock, false);
                        orderInfo2.price = PriceSelector.pickPrice(rightStock, true);
                        orderInfo.buySellType = 2;
                        orderInfo2.buySellType = 1;
                        orderInfo.optionType = "C";
                        orderInfo2.optionType = "P";
                        break;
                }
                // The contract fields are copied after the switch and read rightStock in every
                // two-leg mode, so these modes need both contracts.
                orderInfo.contractName = leftStock.fullName;
                orderInfo.contractCode = leftStock.securityName;
                orderInfo.dataType = leftStock.dataType;
                orderInfo.precision = leftStock.state;
                orderInfo2.contractName = rightStock.fullName;
                orderInfo2.contractCode = rightStock.securityName;
                orderInfo2.dataType = rightStock.dataType;
                orderInfo2.precision = rightStock.state;
                break;
        }
        if (orderInfo != null) {
            orderInfoGroup.legs.add(orderInfo);
            // The integer quote price is converted to priceText with
            // DecimalUtils.divideFloatByPow10 using the leg's precision; that text is shown in
            // priceEdit and later sent. applyLeftPrice converts back with multiplyByPow10ToInt at
            // the same precision.
            orderInfo.priceText = DecimalUtils.divideFloatByPow10((float) orderInfo.price, orderInfo.precision, orderInfo.precision);
            priceEdit.setText(orderInfo.priceText);
            // The same conversion applied to 1 gives the step that the +/− buttons use, and it is
            // shown beside them.
            String unit = DecimalUtils.divideFloatByPow10(1f, orderInfo.precision, orderInfo.precision);
            addUnitText.setText(unit);
            delUnitText.setText(unit);
            LogUtils.info(TAG, "mmlb:" + orderInfo.buySellType + "  bdFlag:" + orderInfo.coveredFlag);
            // An uncovered sell on leg 0 needs a margin estimate, so a 252 query is sent and
            // pendingLegIndex records that its reply belongs to leg 0.
            if (orderInfo.buySellType == 2 && orderInfo.coveredFlag == 0) {
                // 非备兑卖出开仓保证金
                LogUtils.info(TAG, "[146,252]:查询非备兑卖出开仓保证金1");
                pendingLegIndex = 0;
                queryMargin(orderInfo);
            }
        }
        if (orderInfo2 != null) {
            orderInfoGroup.legs.add(orderInfo2);
            orderInfo2.priceText = DecimalUtils.divideFloatByPow10((float) orderInfo2.price, orderInfo2.precision, orderInfo2.precision);
            priceEdit2.setText(orderInfo2.priceText);
            String unit = DecimalUtils.divideFloatByPow10(1f, orderInfo2.precision, orderInfo2.precision);
            addUnitText2.setText(unit);
            delUnitText2.setText(unit);
            LogUtils.info(TAG, "mmlb:" + orderInfo2.buySellType + "  bdFlag:" + orderInfo2.coveredFlag);
            // Leg 1 is queried here only when leg 0 is a buy; when both legs sell, handleUiMessage
            // queries leg 1 after leg 0's reply instead.
            if (orderInfo.buySellType == 1 && orderInfo2.buySellType == 2 && orderInfo2.coveredFlag == 0) {
                // 非备兑卖出开仓保证金
                LogUtils.info(TAG, "[146,252]:查询非备兑卖出开仓保证金2");
                pendingLegIndex = 1;
                queryMargin(orderInfo2);
            }
        }
        return orderInfoGroup;
    }

    /**
     * 确定下单
     */
    private void showOrderConfirm() {
        // Nothing can be confirmed until a contract or pair has been picked.
        if (orderGroup == null || orderGroup.legs.size() == 0) {
            return;
        }
        List<String> contents = new ArrayList<>();
        Bundle dataBundle = new Bundle();
        dataBundle.putString("order_name", "提示");
        contents.add("资金账号：" + app.qqAccountInfo.account.fundAccount);
        // dataType 18 selects shareholder account id 1 and any other value id 2; only leg 0
        // decides which account is shown here, while placeOrder picks the account per leg.
        contents.add("股东账号：" + app.qqAccountInfo.findAccountById(orderGroup.legs.get(0).dataType == 18 ? 1 : 2));
        int orderCount = orderGroup.legs.size();
        int i = 0;
        // The edit fields are read back into priceText so the confirm text and the later order use
        // what the user typed. Legs 0 and 1 read priceEdit and priceEdit2 respectively.
        for (OrderLeg childOrder : orderGroup.legs) {
            if (i == 0) {
                childOrder.priceText = priceEdit.getText().toString().trim();
            } else if (i == 1) {
                childOrder.priceText = priceEdit2.getText().toString().trim();
            }
            // With two legs, an empty line comes before each leg's block to separate them.
            if (orderCount == 2) {
                contents.add("");
            }
            contents.add("合约代码：" + childOrder.contractCode + "(" + childOrder.contractName + ")");
            contents.add(childOrder.buySellType == 1 ? "买卖类型:买入" : "买卖类型:卖出");
            contents.add("开平类型:开仓");
            if (childOrder.coveredFlag == 1) {//备兑
                contents.add("备兑标志:备兑");
            }
            contents.add("价格类型:限价");
            contents.add("委托价格：" + childOrder.priceText);
            contents.add("委托数量：" + handNum);
            // Uncovered sells show the estimated margin, or 0.00 if the 252 reply has not arrived
            // yet.
            if (childOrder.buySellType == 2 && childOrder.coveredFlag == 0) {
                String margin = TextUtils.isEmpty(childOrder.margin) ? "0.00" : childOrder.margin;
                contents.add("保证金:" + margin + " (预估值,仅供参考)");
            }
            i++;
        }

        dataBundle.putStringArrayList("order_content", (ArrayList<String>) contents);
        OrderConfirmDialog orderConfrimDialog = OrderConfirmDialog.newInstance(dataBundle);
        orderConfrimDialog.setOnConfirmListener(confirmListener);
        orderConfrimDialog.show(getSupportFragmentManager(), "orderConfirmDialog");
    }

    /**
     * 下单报文
     *
     * @param ll
     */
    private void placeOrder(int ll) {
        try {
            if (orderGroup == null || orderGroup.legs.size() == 0) {
                return;
            }
            // ll is the leg index. The loading indicator is shown only for leg 0, and leg 1 is
            // sent from handleOrderResult without it.
            if (ll == 0) {
                showLoading("委托中，请稍后...");
            }
            OrderLeg orderTmp = orderGroup.legs.get(ll);
            AccountOrderInfo sendInfo = new AccountOrderInfo();
            sendInfo.fundAccount = app.qqAccountInfo.account.fundAccount;
            sendInfo.password = app.qqAccountInfo.account.password;
            // Uses the same account rule as the confirm dialog: dataType 18 gives shareholder id 1
            // and market 1, otherwise 2.
            int gdType = orderTmp.dataType == 18 ? 1 : 2;
            sendInfo.shareholderAccount = app.qqAccountInfo.findAccountById(gdType);
            sendInfo.optionCode = orderTmp.contractCode;
            sendInfo.market2 = gdType;
            // Every order is sent as an opening order with priceType 1, which the confirm dialog
            // shows as a limit price, and fokFlag 0. coveredFlag is sent as orderType, and the
            // leg's priceText is sent unchanged as the price.
            sendInfo.openClose = 1;
            sendInfo.side = orderTmp.buySellType;
            sendInfo.price = orderTmp.priceText;
            sendInfo.orderType = orderTmp.coveredFlag;
            sendInfo.priceType = 1;
            sendInfo.fokFlag = 0;
            sendInfo.contractType = orderTmp.optionType;
            sendInfo.quantity = handNum;
            // The handler is set right before sending so the reply is delivered to this activity;
            // queryMargin sets the same handler on this connection.
            app.mTradeqqNet.setHandler(handler);
            app.mTradeqqNet.sendOrder(sendInfo);
        } catch (Exception e) {
            LogUtils.error(TAG, e.toString());
        }
    }

    /**
     * 查询股票持仓<成本价>
     */
    public void queryHoldingCost() {
        try {
            LogUtils.info(TAG, "开始查询股票持仓--成本价");
            // Position replies go to costHandler on the stock trading connection (mTradegpNet),
            // separate from the options connection used for orders and margin.
            app.mTradegpNet.setHandler(costHandler);
            PositionParams gpInfo = new PositionParams();
            gpInfo.fundAccount = app.gpAccountInfo.account.fundAccount;
            gpInfo.password = app.gpAccountInfo.account.password;
            // Asks for page 0 with up to 50 rows, and costHandler scans only the rows in this
            // reply.
            gpInfo.pageNo = 0;
            gpInfo.securityCode = subIndex.code;
            gpInfo.market = subIndex.market;
            gpInfo.pageSize = 50;
            app.mTradegpNet.sendPositionQuery(gpInfo);

        } catch (Exception e) {
            LogUtils.error(TAG, e.toString());
        }
    }

    /**
     * Handles the position reply (what 100, arg1 10). It visits rows with seek(i) for i from 0 to
     * count−1 and stops at the first whose code (field 8) and type (field 7) match subIndex,
     * passing its cost price (field 34) to both the bhmr and bdmc views.
     */
    private Handler costHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LogUtils.info(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
            switch (msg.what) {
                case 100:
                    if (msg.arg1 == 10) {// 股票持仓
                        RecordSet recordSet = (RecordSet) msg.obj;
                        int count = recordSet.getRowCount();
                        recordSet.first();
                        for (int i = 0; i < count; i++) {
                            recordSet.seek(i);
                            String gpCode = recordSet.getString(8);// 股票代码
                            int gpCodeType = recordSet.getInt(7);// 股票类型
                            if (TextUtils.equals(subIndex.code, gpCode)
                                    && subIndex.market == gpCodeType) {// 满足当前股票
                                String costPrice = recordSet.getString(34);// 成本价
                                LogUtils.info(TAG, "成本价:" + costPrice);
                                if (bhmrView != null) {
                                    bhmrView.setCbj(costPrice);
                                }
                                if (bdmcView != null) {
                                    bdmcView.setCbj(costPrice);
                                }
                                break;
                            }
                        }
                    }
                    break;
            }
        }
    };

    /**
     * 下单数量联动
     *
     * @param handNum
     */
    public void applyHandNum(int handNum) {
        // Forwards the quantity to the strategy view of the current mode; each null check skips a
        // view that was not found in the layout.
        switch (visibleIndex) {
            case 0:
                if (bhmrView != null) {
                    bhmrView.setHandNum(handNum);
                }
                break;
            case 1:
                if (bdmcView != null) {
                    bdmcView.setHandNum(handNum);
                }
                break;
            case 2:
            case 3:
            case 4:
            case 5:
                if (oneLegView != null) {
                    oneLegView.setHandNum(handNum);
                }
                break;
            case 6:
            case 7:
                if (tpView != null) {
                    tpView.setHandNum(handNum);
                }
                break;
            case 8:
                if (wzView != null) {
                    wzView.setHandNum(handNum);
                }
                break;
            case 9:
                if (wdView != null) {
                    wdView.setHandNum(handNum);
                }
                break;
            case 10:
                if (wzzzView != null) {
                    wzzzView.setHandNum(handNum);
                }
                break;
            case 11:
                if (wdzzView != null) {
                    wdzzView.setHandNum(handNum);
                }
                break;
            case 12:
            case 13:
                if (nzdView != null) {
                    nzdView.setHandNum(handNum);
                }
                break;
        }
    }

    /**
     * 价格联动
     *
     * @param inputPriceString
     */
    public void applyLeftPrice(String inputPriceString) {
        // Stores the typed text as leg 0's priceText, then converts it back to an integer at the
        // leg's precision for the strategy view. Empty or non-numeric text throws in parseFloat
        // after priceText has already been updated, and the watcher catches the exception.
        if (orderGroup == null || orderGroup.legs.size() == 0) {
            return;
        }
        OrderLeg orderInfo = orderGroup.legs.get(0);
        orderInfo.priceText = inputPriceString;
        float price = Float.parseFloat(inputPriceString);
        int zqm = DecimalUtils.multiplyByPow10ToInt(price, orderInfo.precision);
        switch (visibleIndex) {
            case 0:
                if (bhmrView != null) {
                    bhmrView.setPrice(zqm);
                }
                break;
            case 1:
                if (bdmcView != null) {
                    bdmcView.setPrice(zqm);
                }
                break;
            case 2:
            case 3:
            case 4:
            case 5:
                if (oneLegView != null) {
                    oneLegView.setPrice(zqm);
                }
                break;
            case 6:
            case 7:
                if (tpView != null) {
                    tpView.setLeftPrice(zqm);
                }
                break;
            case 8:
                if (wzView != null) {
                    wzView.setLeftPrice(zqm);
                }
                break;
            case 9:
                if (wdView != null) {
                    wdView.setLeftPrice(zqm);
                }
                break;
            case 10:
                if (wzzzView != null) {
                    wzzzView.setLeftPrice(zqm);
                }
                break;
            case 11:
                if (wdzzView != null) {
                    wdzzView.setLeftPrice(zqm);
                }
                break;
            case 12:
            case 13:
                if (nzdView != null) {
                    nzdView.setLeftPrice(zqm);
                }
                break;
        }
    }

    /**
     * 右侧价格联动
     *
     * @param inputPriceString
     */
    public void applyRightPrice(String inputPriceString) {
        // Needs a second leg, so one-leg groups return here and edits to priceEdit2 change nothing
        // in modes 0 to 5.
        if (orderGroup == null || orderGroup.legs.size() <= 1) {
            return;
        }
        OrderLeg orderTmp = orderGroup.legs.get(1);
        orderTmp.priceText = inputPriceString;
        float price = Float.parseFloat(inputPriceString);
        int zqm = DecimalUtils.multiplyByPow10ToInt(price, orderTmp.precision);
        // Only modes 6 to 13 have a right price in their strategy view; any other index updates
        // the leg without notifying a view.
        switch (visibleIndex) {
            case 6:
            case 7:
                if (tpView != null) {
                    tpView.setRightPrice(zqm);
                }
                break;
            case 8:
                if (wzView != null) {
                    wzView.setRightPrice(zqm);
                }
                break;
            case 9:
                if (wdView != null) {
                    wdView.setRightPrice(zqm);
                }
                break;
            case 10:
                if (wzzzView != null) {
                    wzzzView.setRightPrice(zqm);
                }
                break;
            case 11:
                if (wdzzView != null) {
                    wdzzView.setRightPrice(zqm);
                }
                break;
            case 12:
            case 13:
                if (nzdView != null) {
                    nzdView.setRightPrice(zqm);
                }
                break;
        }
    }

    /**
     * 查询额度(非备兑卖出开仓保证金)
     *
     * @param order
     */
    private void queryMargin(OrderLeg order) {
        // Sends the 252 query for one leg. The reply is stored by handleUiMessage on the leg at
        // pendingLegIndex, so callers set that index first. The dataType 18 rule gives 1,
        // otherwise 2, for both the market argument and the shareholder account, as in placeOrder.
        String accountCode = app.qqAccountInfo.account.fundAccount;
        int gdType = order.dataType == 18 ? 1 : 2;
        String shareholderCode = app.qqAccountInfo.findAccountById(gdType);
        String securityCode = order.contractCode;
        app.mTradeqqNet.setHandler(handler);
        app.mTradeqqNet.sendQuery252(accountCode, gdType, securityCode, shareholderCode);
    }

}
