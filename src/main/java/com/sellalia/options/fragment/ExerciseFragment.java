/*
 * Exercise declaration screen: a radio-button tab bar with a sliding cursor hosts position,
 * assigned and assigned-history child fragments above a contract name, quantity input and OK
 * button. The position child calls setOrder with a chosen contract, which sends two queries: the
 * arg1 252 reply sets currentPrice and contractCode, and the arg1 212 reply sets the
 * available-quantity hint. OK parses the quantity, getRiskWarning compares an opening price from
 * tradeMenu with currentPrice for orders dated today, an optional warning dialog precedes the
 * confirm dialog, and confirming runs submitExercise.
 */
package com.sellalia.options.fragment;

import android.content.res.ColorStateList;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pingan.paqq.R;
import com.sellalia.common.app.IClickCallBack;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.bean.AccountOrderInfo;
import com.sellalia.common.bean.EntrustOrderInfo;
import com.sellalia.common.bean.MenuItem;
import com.sellalia.common.bean.OrderCache;
import com.sellalia.common.bean.QueryRow;
import com.sellalia.common.protocol.RecordSet;
import com.sellalia.common.view.OrderConfirmDialog;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.DialogUtils;
import com.sellalia.utils.DisplayUtils;
import com.sellalia.utils.LogUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 行权申报
 */
public class ExerciseFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = ExerciseFragment.class.getSimpleName();

    /**
     * Its length sets the tab width and therefore the cursor offset and step.
     */
    private String[] tabTitles; // 页卡标题
    /**
     * Holds three fragments, indexed by the RadioButton ids 0 to 2.
     */
    private List<BaseFragment> tabFragments; // 页卡内容

    /**
     * Centers the cursor inside a tab. Example: screen 1080 px, three tabs, 60 dp = 180 px:
     * tabWidth 360, offset (360 - 180) / 2 = 90.
     */
    private int cursorOffset = 0; // 动画图片偏移量
    private int cursorWidthDp = 60; // 动画图片宽度, dp
    /**
     * -1 until the first tab is checked; TabCheckListener uses it to tell the first selection from
     * a switch.
     */
    private int currentTab = -1; // 页卡当前子项
    private int tabWidth = 0;

    private RadioGroup tabGroup;
    private ImageView cursorView; // 动画图片
    private TextView nameView;
    private EditText numberInput;
    private Button okButton;

    /**
     * Set by setOrder; while null, onClick refuses to continue.
     */
    private QueryRow selectedOrder; // 选中的行权合约
    private int marketCode; // 券商代码
    private double currentPrice; // 行权价格
    /**
     * Taken from field 28 of the arg1 252 reply; getRiskWarning matches it against menu item
     * codes.
     */
    private String contractCode;
    /**
     * Supplies pendingOrders for the risk check.
     */
    private OrderCache tradeMenu;

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_exercise;
    }

    @Override
    public void initViews() {
        // 行权标题
        nameView =(TextView) rootView.findViewById(R.id.tv_name);
        // 行权数量
        numberInput =(EditText)rootView.findViewById(R.id.et_num);
        // 行权按钮
        okButton = (Button) rootView.findViewById(R.id.btn_ok);
        okButton.setOnClickListener(this);
        tabGroup = (RadioGroup) rootView.findViewById(R.id.rl_tab);

        // When the in-memory menu has no pending orders, the JSON cached under "txbj_menu" is
        // tried; a null parse result falls back to app.mTMenu anyway.
        if (app.mTMenu.pendingOrders.size() <= 0) {
            String menu = app.spUtils.getString("txbj_menu");
            Gson gson = new Gson();
            tradeMenu = gson.fromJson(menu, OrderCache.class);
            if (tradeMenu == null) {
                tradeMenu = app.mTMenu;
            }
        } else {
            tradeMenu = app.mTMenu;
        }
    }

    @Override
    public void initData() {
        // Read from the "login" section key "qsdm", defaulting to 0.
        marketCode = app.getMIniFile().getInt("login", "qsdm", 0);
        ColorStateList color = cn.feng.skin.manager.d.b.b().c(R.color.text_main_red_selector);
        // With code 85 only one tab is shown, though all tab fragments are still created.
        if (marketCode != 85) { // 不同券商显示不同的标题
            tabTitles = new String[]{"持仓", "被指派", "历史被指派"};
        } else {
            tabTitles = new String[]{"持仓"};
        }

        int titleCount = tabTitles.length;
        for (int i = 0; i < titleCount; i++) {
            RadioButton rb = new RadioButton(context);
            // The id equals the tab index, so TabCheckListener uses checkedId directly to pick a
            // fragment and compute the cursor position.
            rb.setId(i);
            rb.setButtonDrawable(android.R.color.transparent);
            rb.setGravity(Gravity.CENTER);
            rb.setText(tabTitles[i]);
            rb.setTextColor(color);
            rb.setTextSize(18);

            // Each tab takes an equal share of the screen width.
            tabGroup.addView(rb, screenWidth/titleCount, RadioGroup.LayoutParams.MATCH_PARENT);
        }

        // Fragments and cursor must exist before the listener, and the listener before the first
        // button is checked, because setChecked triggers the listener, which adds the first
        // fragment.
        initFragments();
        initFragment();
        tabGroup.setOnCheckedChangeListener(new TabCheckListener());

        View rb = tabGroup.getChildAt(0); // 设置默认选中项
        if (rb instanceof RadioButton) {
            ((RadioButton) rb).setChecked(true);
        }
    }

    @Override
    public void handleUiMessage(Message msg) {

        LogUtils.info(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
        switch (msg.what) {
            case 100: // 请求服务器数据返回信息
                if (msg.arg1 == 213) { // 期权行权申报
                    if (msg.obj instanceof String) {
                        String entrustNo = (String) msg.obj;
                        // The entrust number arrives as a String in msg.obj.
                        Toast.makeText(context, "委托成功！委托编号：" + entrustNo, Toast.LENGTH_LONG).show();
                    }
                } else if(252 == msg.arg1) {
                    if(msg.obj instanceof RecordSet) {
                        RecordSet record = (RecordSet) msg.obj;
                        applyQueryResult(record);
                    }
                }
                else if(msg.arg1 == 212){
                    if(msg.obj instanceof RecordSet) {
                        RecordSet record = (RecordSet) msg.obj;
                        showAvailableHint(record);
                    }
                }
                break;
        }
    }

    private void initFragment() {
        cursorView = (ImageView) rootView.findViewById(R.id.cursor);
        // Uses tabTitles, so it must run after initData has chosen the titles.
        tabWidth = screenWidth / tabTitles.length;
        // The cursor is shifted by cursorOffset through its image matrix, placing it centered
        // under the first tab.
        cursorOffset = (int) ((tabWidth - DisplayUtils.dpToPx(context, cursorWidthDp)) / 2.0F);

        Matrix matrix = new Matrix();
        matrix.postTranslate(cursorOffset, 0);
        cursorView.setImageMatrix(matrix);
    }

    private void initFragments() {
        tabFragments = new ArrayList<>();
        // The position fragment receives this instance so it can call setOrder.
        tabFragments.add(ExercisePositionFragment.newInstance(ExerciseFragment.this));
        tabFragments.add(new ExerciseAssignedFragment());
        tabFragments.add(new ExerciseAssignedHistoryFragment());
    }

    private void showAvailableHint(RecordSet record){
        // Field 27 of the reply is the available quantity; "5" gives the hint "可行权5手".
        String availableCount = record.getString(27);
        numberInput.setHint("可行权"+availableCount+"手");
    }

    /**
     * 接收数据
     * @param order 选中的行权合约
     */
    public void setOrder(QueryRow order) {
        // The old quantity is cleared; the hint changes only when the arg1 212 reply arrives.
        numberInput.setText("");
        selectedOrder = order; // 选中的行权合约
        nameView.setText(order.contractName);
        // Both queries are sent back to back; handleUiMessage tells the replies apart by arg1.
        queryShareholder(order.market, order.contractCode); // 查询行权价格
        queryHolding();
    }

    private void queryHolding(){
        if(selectedOrder != null) {
            EntrustOrderInfo entrustOrderInfo = new EntrustOrderInfo();
            entrustOrderInfo.fundAccount = app.qqAccountInfo.account.fundAccount;
            entrustOrderInfo.password = app.qqAccountInfo.account.password;
            //股东代码
            entrustOrderInfo.shareholderAccount = selectedOrder.shareholderAccount;
            entrustOrderInfo.market = selectedOrder.market;
            //委托方向
            entrustOrderInfo.side = 39;
            //期权类别
            entrustOrderInfo.remark = selectedOrder.optionType;
            entrustOrderInfo.contractCode = selectedOrder.contractCode;
            // The price sent is whatever the row holds now; applyQueryResult overwrites
            // entrustPrice only when the arg1 252 reply arrives.
            entrustOrderInfo.price = selectedOrder.entrustPrice;
            entrustOrderInfo.status = 0;
            app.mTradeqqNet.setHandler(handler);
            app.mTradeqqNet.sendQuery212(entrustOrderInfo);
        }
    }

    /**
     * 查询行权价格
     * @param market
     * @param hydm
     */
    private void queryShareholder(int market, String hydm) {
        LogUtils.info(TAG, market + " hydm:" + hydm);
        String accountId = app.qqAccountInfo.account.fundAccount;
        app.mTradeqqNet.setHandler(handler);
        app.mTradeqqNet.sendQuery252(accountId, market, hydm, null);
    }

    /**
     * 应用查询结果
     * @param record
     */
    private void applyQueryResult(RecordSet record) {
        // Reads the first record; an empty field 27 gives price 0, "2.35" gives 2.35.
        record.first();
        if(TextUtils.isEmpty(record.getString(27))){
            currentPrice = 0;
        }else {
            currentPrice = Double.parseDouble(record.getString(27));
        }
        // Written back so the confirm dialog and submitExercise show and send the queried price,
        // e.g. "2.35".
        selectedOrder.entrustPrice = currentPrice + "";
        contractCode = record.getString(28);
        LogUtils.info(TAG,record.getString(27));
    }

    @Override
    public void onClick(View v) {
        // Checks in order: empty input, integer parse, then contract selection; "1.5" throws in
        // parseInt and shows the "correct quantity" toast, as does any exception from
        // confirmExercise.
        if (v.getId() == R.id.btn_ok) {
            // 进行行权
            int num = 0;
            String numStr = numberInput.getText().toString().trim();
            if (TextUtils.isEmpty(numStr)) {
                Toast.makeText(context, "请输入行权数量", Toast.LENGTH_SHORT).show();
            } else {
                try {
                    num = Integer.parseInt(numStr);
                    if (selectedOrder == null) {
                        Toast.makeText(context, "请选择行权合约", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // 行权
                    confirmExercise(num);
                } catch (Exception e) {
                    Toast.makeText(context, "请输入正确的行权数量", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Builds the request from selectedOrder with the confirmed quantity and sends it through
     * sendCancelOrder.
     */
    private void submitExercise(int num) {
        if (selectedOrder != null) {
            app.mTradeqqNet.setHandler(handler);

            AccountOrderInfo accountOrderInfo = new AccountOrderInfo();
            accountOrderInfo.fundAccount = app.qqAccountInfo.account.fundAccount;
            accountOrderInfo.password = app.qqAccountInfo.account.password;
            accountOrderInfo.shareholderAccount = selectedOrder.shareholderAccount;
            accountOrderInfo.optionCode = selectedOrder.contractCode; // 合约代码
            accountOrderInfo.market2 = selectedOrder.market;
            accountOrderInfo.note = selectedOrder.optionType;
            // Same side value as queryHolding.
            accountOrderInfo.side = 39; // 委托方向
            accountOrderInfo.price = selectedOrder.entrustPrice;
            accountOrderInfo.quantity = num;

            app.mTradeqqNet.sendCancelOrder(accountOrderInfo);
        }
    }

    /**
     * selectedOrder is non-null here because onClick returns before this point when it is null.
     */
    private void showConfirmDialog(int num) {
        ArrayList<String> orderContent = new ArrayList<>();
        Bundle bundle = new Bundle();

        orderContent.add("资金账号：" + app.qqAccountInfo.account.fundAccount);
        orderContent.add("股东账号：" + selectedOrder.shareholderAccount);
        orderContent.add("合约代码：" + selectedOrder.contractCode + "(" + selectedOrder.contractName + ")");
        orderContent.add("行权类型：" + selectedOrder.exerciseType);
        orderContent.add("行权价格：" + selectedOrder.entrustPrice);
        orderContent.add("行权数量：" + num);

        bundle.putStringArrayList("order_content", orderContent);
        OrderConfirmDialog dialog = OrderConfirmDialog.newInstance(bundle);
        // The callback carries num, so the submitted quantity is the one shown in the dialog.
        dialog.setOnConfirmListener(new ExerciseConfirmCallback(num));
        dialog.show(getFragmentManager(), "orderConfirmDialog");
    }

    private class ExerciseConfirmCallback implements OrderConfirmDialog.OnConfirmListener {

        private int num;

        private ExerciseConfirmCallback(int num) {
            this.num = num;
        }

        @Override
        public void onConfirm() {
            submitExercise(num);
        }
    }

    /**
     * Returns (a - b) / b × 100 rounded half-up to one decimal, or 0 when b is 0 or a equals b.
     * Example: a 2.2, b 2.0 gives 10.0; a 1.9, b 2.0 gives -5.0.
     */
    public double calcDiffPercent(double a,double b){
        if(b == 0 || a == b){
            return 0;
        } else {
            // new BigDecimal(double) takes the exact binary value of the quotient before rounding.
            BigDecimal dc = new BigDecimal(((a-b) / b) * 100);
            LogUtils.info("a="+a+",---b="+b);
            double res = dc.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
            return res;
        }
    }

    /**
     * Returns an empty string unless the order's tradeDate equals today.
     */
    private String getRiskWarning() {
        String warning = "";
        double openPriceF = 0;
        if(TextUtils.equals(selectedOrder.tradeDate, DateUtils.today())){
            // Uses the first pending item whose code equals contractCode; with no match openPriceF
            // stays 0.
            for(MenuItem item : tradeMenu.pendingOrders){
                if(TextUtils.equals(item.code, contractCode)) {
                    openPriceF = item.price;
                    break;
                }
            }
            // For "C" a warning is set when the open price is below currentPrice: open 1.8, price
            // 2.0 gives -10.0. Otherwise the operands swap, warning when currentPrice is below the
            // open price; a zero divisor yields 0 and no warning.
            if (TextUtils.equals(selectedOrder.optionType, "C")) {
                // 行权
                LogUtils.info("认购虚实度=="+calcDiffPercent(openPriceF,currentPrice));
                if(calcDiffPercent(openPriceF,currentPrice)<0){
                    warning = "您行权的是虚值期权,请确认是否要行权!";
                }
            } else {
                LogUtils.info("认沽虚实度=="+calcDiffPercent(currentPrice, openPriceF));
                // 行权
                if(calcDiffPercent(currentPrice, openPriceF)<0){
                    warning = "您行权的是虚值期权,请确认是否要行权!";
                }
            }
        }
        return warning;
    }

    private void confirmExercise(final int num) {
        // 行权
        String warning = getRiskWarning();
        if(!TextUtils.isEmpty(warning)) {
            // The OK button goes on to the confirm dialog with the same quantity; cancel dismisses
            // the warning.
            final DialogUtils dialog = new DialogUtils(context, "提醒", warning, null, false);
            dialog.show();
            dialog.setonClick(new IClickCallBack() {
                @Override
                public void onClickOk() {
                    showConfirmDialog(num);
                }

                @Override
                public void onClickCancel() {
                    dialog.dismiss();
                }
            });
        } else {
            showConfirmDialog(num);
        }

    }

    private class TabCheckListener implements RadioGroup.OnCheckedChangeListener {

        /**
         * Equals roughly one tab width: 90 × 2 + 180 = 360 px in the example above; it is computed
         * when the listener is constructed, so initFragment must already have set cursorOffset.
         */
        private int tabStep = (int) ((cursorOffset * 2) + DisplayUtils.dpToPx(context, cursorWidthDp));

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Slides the cursor from the old tab's position to the new one, e.g. tab 0 to 2 with
            // step 360 moves from 0 to 720; on the first selection currentTab is -1, so it starts
            // at -360.
            Animation animation = new TranslateAnimation(tabStep * currentTab, tabStep * checkedId, 0, 0);
            animation.setFillAfter(true);// true:图片停在动画结束位置
            animation.setDuration(300);
            cursorView.startAnimation(animation);

            // Re-checking the current tab only replays the animation.
            if (currentTab != checkedId) {// 更新数据
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

                if (currentTab != -1) { // 隐藏当前页，首次选中除外
                    transaction.hide(tabFragments.get(currentTab));
                } else { // children restored with a recreated activity give way to the new ones
                    for (Fragment fragment : getChildFragmentManager().getFragments()) {
                        transaction.remove(fragment);
                    }
                }

                // A fragment is added only the first time; later selections just show it.
                if (!tabFragments.get(checkedId).isAdded()) {
                    transaction.add(R.id.fl_query, tabFragments.get(checkedId));
                }

                // currentTab is updated after the commit so the next switch hides this fragment.
                transaction.show(tabFragments.get(checkedId)).commit();
                currentTab = checkedId;
            }
        }
    }

}
