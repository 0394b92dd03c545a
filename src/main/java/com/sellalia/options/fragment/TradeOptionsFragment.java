/*
 * Shows an options trading home page with an account header, labelled summary values and a menu,
 * all driven by sections of the trade config. Each time the page becomes visible, refreshData
 * reloads the config through initConfigFile and then sends the configured queries through
 * requestHomeData. Replies arrive in handleMessage with what 100, and arg1 picks the handler. A
 * 217 reply fills vals in handleRiskData. If field 21 is zero and qsdm is 208, that handler chains
 * a 218 positions query, whose rows become a quote request whose reply calcProfile folds into
 * vals. The lists names, filedKeys and vals are kept index-aligned with the label and value
 * TextViews.
 */
package com.sellalia.options.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pingan.paqq.R;
import com.sellalia.common.app.PayloadHolder;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.bean.AccountParams;
import com.sellalia.common.bean.BaseTradeBean;
import com.sellalia.common.bean.PositionItem;
import com.sellalia.common.bean.SecurityInfo;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.protocol.QuoteRequests;
import com.sellalia.common.protocol.RecordSet;
import com.sellalia.main.activity.AccountManageActivity;
import com.sellalia.main.activity.QLMainActivity;
import com.sellalia.main.activity.SubMainActivity;
import com.sellalia.main.activity.TradeActivity;
import com.sellalia.options.activity.BankTransferActivity;
import com.sellalia.options.activity.BackHandOrderWayActivity;
import com.sellalia.options.activity.EntrustBtnStyleActivity;
import com.sellalia.options.activity.EntrustSetActivity;
import com.sellalia.options.activity.ExerciseActivity;
import com.sellalia.options.activity.GroupDepositActivity;
import com.sellalia.options.activity.LockUnlockActivity;
import com.sellalia.options.activity.ModfiyPwdActivity;
import com.sellalia.options.activity.MoneyDetailActivity;
import com.sellalia.options.activity.OptionsCancelActivity;
import com.sellalia.options.activity.OptionsOpenActivity;
import com.sellalia.options.activity.OptionsQueryActivity;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.IniConfig;
import com.sellalia.utils.LogUtils;
import com.sellalia.utils.PreferenceHelper;
import com.sellalia.utils.StockUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class TradeOptionsFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = TradeOptionsFragment.class.getSimpleName();
    /**
     * qsdm is read once in initData and only compared with 208 in handleRiskData. riskIndex is the
     * record column that checkRiskTip reads, taken from the opt_实时风险度 section; it stays 0 until
     * that section has an entry.
     */
    private int qsdm, riskIndex;

    /**
     * Rebuilt on every initConfigFile call: menu names in config order, which initMenu turns into
     * rows.
     */
    private ArrayList<String> dataList;
    /**
     * Holds the third comma field of each menu entry, at the same position as its name in
     * dataList.
     */
    private ArrayList<String> indexList;

    /**
     * Slots filled in initView: four, or six when the QS ID from the main ini is 31. Slot i shows
     * names[i] and vals[i].
     */
    private List<TextView> nameTvs = new ArrayList<>();
    private List<TextView> valueTvs = new ArrayList<>();
    /**
     * Record column keys, one per opt_首页 entry, in the same order as names; handleRiskData reads
     * vals from these columns.
     */
    private List<Integer> filedKeys = new ArrayList<>();
    private List<String> names = new ArrayList<>();
    private List<String> vals = new ArrayList<>();
    /**
     * Filled by handlePositionList in the same order as the quote request's code list, so
     * calcProfile can pair position i with quote i.
     */
    private List<PositionItem> positions = new ArrayList<>();
    private double totalProfile = 0;

    private ImageView ivIcon;
    private TextView tvCustomer, tvAccount, tvManage;
    private LinearLayout contentLayout, zjxqLayout;
    private TextView tvOrder, tvCancelOrder, tvPosition, tvLock, tvQuery;
    private Button btnUnLogin;

    /**
     * Cached config. refreshData sets it to null so each refresh picks up app.getTradeCfg() again.
     */
    private IniConfig tradeCfg;

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_trade_options;
    }

    @Override
    public void initView() {
        ivIcon = (ImageView) rootView.findViewById(R.id.iv_icon);
        tvCustomer = (TextView) rootView.findViewById(R.id.tv_customer);
        tvAccount = (TextView) rootView.findViewById(R.id.tv_account);
        tvManage = (TextView) rootView.findViewById(R.id.tv_manage);
        tvManage.setOnClickListener(this);
        nameTvs.add((TextView) rootView.findViewById(R.id.tv_label));
        nameTvs.add((TextView) rootView.findViewById(R.id.tv_label2));
        nameTvs.add((TextView) rootView.findViewById(R.id.tv_label3));
        nameTvs.add((TextView) rootView.findViewById(R.id.tv_label4));
        valueTvs.add((TextView) rootView.findViewById(R.id.tv_zzc));
        valueTvs.add((TextView) rootView.findViewById(R.id.tv_fdyk));
        valueTvs.add((TextView) rootView.findViewById(R.id.tv_yzybzj));
        valueTvs.add((TextView) rootView.findViewById(R.id.tv_fxd));
        // The two extra slots and the line_drpcyk row exist only for this ID. This raises nameTvs
        // to six, so more config entries get their own slot.
        if (app.getQSIDFromMIniFile() == 31) {
            nameTvs.add((TextView) rootView.findViewById(R.id.tv_label5));
            nameTvs.add((TextView) rootView.findViewById(R.id.tv_label6));
            valueTvs.add((TextView) rootView.findViewById(R.id.tv_drpcyk));
            valueTvs.add((TextView) rootView.findViewById(R.id.tv_kyzj));
            rootView.findViewById(R.id.line_drpcyk).setVisibility(View.VISIBLE);
        }
        tvOrder = (TextView) rootView.findViewById(R.id.tv_order);
        tvOrder.setOnClickListener(this);
        tvCancelOrder = (TextView) rootView.findViewById(R.id.tv_cancelOrder);
        tvCancelOrder.setOnClickListener(this);
        tvPosition = (TextView) rootView.findViewById(R.id.tv_position);
        tvPosition.setOnClickListener(this);
        tvLock = (TextView) rootView.findViewById(R.id.tv_lock);
        tvLock.setOnClickListener(this);
        tvQuery = (TextView) rootView.findViewById(R.id.tv_query);
        tvQuery.setOnClickListener(this);
        btnUnLogin = (Button) rootView.findViewById(R.id.btn_unLogin);
        btnUnLogin.setOnClickListener(this);
        contentLayout = (LinearLayout) rootView.findViewById(R.id.ll_content);
        zjxqLayout = (LinearLayout) rootView.findViewById(R.id.ll_zjxq);
        zjxqLayout.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // Missing key gives 0, which never equals 208, so the positions branch in handleRiskData
        // is skipped.
        qsdm = app.getMIniFile().getInt("login", "qsdm", 0);
    }

    /**
     * Reads three config sections whose entries are keyed c1..cN, with N given by their cn value.
     * Each entry is split on commas. The field at index 1 is a display name, and the field at
     * index 3 holds an expression whose first ':'-separated field is an integer column key.
     */
    private void initConfigFile() {
        LogUtils.info("initConfigFile");
        if (tradeCfg == null) {
            tradeCfg = app.getTradeCfg();
        }
        // Fresh lists and cleared names/filedKeys keep a repeated refresh from appending
        // duplicates.
        dataList = new ArrayList<>();
        indexList = new ArrayList<>();
        names.clear();
        filedKeys.clear();
        int menuNum = tradeCfg.getInt("opt_期权首页菜单", "cn", 0);
        for (int i = 0; i < menuNum; i++) {
            String c = "c" + (i + 1);
            String value = tradeCfg.getValue("opt_期权首页菜单", c, "");
            String menuName = StockUtils.extractFieldByIndex(value, 1, ',');
            String funcAndSub = StockUtils.extractFieldByIndex(value, 3, ',');
            dataList.add(menuName);
            indexList.add(funcAndSub);
        }
        int homeNum = tradeCfg.getInt("opt_首页", "cn", 0);
        for (int i = 0; i < homeNum; i++) {
            String c = "c" + (i + 1);
            String value = tradeCfg.getValue("opt_首页", c, "");
            String name = StockUtils.extractFieldByIndex(value, 1, ',');
            names.add(name);
            // Entries beyond the slot count are still kept in names and filedKeys. handleRiskData
            // can then pick one of them for the last slot.
            if (i < nameTvs.size()) {
                nameTvs.get(i).setText(name);
            }
            String exp = StockUtils.extractFieldByIndex(value, 3, ',');
            int filedKey = StockUtils.extractIntByIndex(exp, 1, ':');
            LogUtils.info(TAG, "filedKey:" + filedKey);
            filedKeys.add(filedKey);
        }
        // Each pass overwrites riskIndex, so only the last entry of the section counts.
        int item = tradeCfg.getInt("opt_实时风险度", "cn", 0);
        for (int i = 0; i < item; i++) {
            String c = "c" + (i + 1);
            String value = tradeCfg.getValue("opt_实时风险度", c, "");
            String exp = StockUtils.extractFieldByIndex(value, 3, ',');
            riskIndex = StockUtils.extractIntByIndex(exp, 1, ':');
        }
        // Menu rows are rebuilt only after dataList is refilled above.
        initMenu();
    }

    private void initMenu() {
        // An empty menu config leaves any rows from an earlier refresh on screen.
        if (dataList == null || dataList.size() < 1) return;
        // Clearing first keeps repeated refreshes from stacking duplicate rows.
        contentLayout.removeAllViews();
        int index = 0;
        for (String menuName : dataList) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.ql_item_trade, null);
            // Rows get ids 0, 1, 2 and so on in config order. Only the final row hides its
            // divider.
            itemView.setId(index);
            if (index == dataList.size() - 1) {
                itemView.findViewById(R.id.divide).setVisibility(View.GONE);
            }
            TextView tvTitle = (TextView) itemView.findViewById(R.id.tv_name);
            tvTitle.setText(menuName);
            // The click target is chosen by the menu text itself, so renaming an entry in the
            // config changes where it leads.
            itemView.findViewById(R.id.rl_item).setOnClickListener(new MenuClickListener(menuName));
            contentLayout.addView(itemView);
            index++;
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // Only what 100 is handled, and the loading dialog is dismissed for every arg1 in that
        // case, including those it does not act on.
        LogUtils.info(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
        switch (msg.what) {
            case 100:
                dismissLoading();
                if (msg.arg1 == 217) {
                    if (msg.obj instanceof RecordSet) {
                        handleRiskData((RecordSet) msg.obj);
                    }
                } else if (msg.arg1 == 218) {
                    if (msg.obj instanceof RecordSet) {
                        handlePositionList((RecordSet) msg.obj);
                    }
                } else if (msg.arg1 == 36) {
                    // The cast is unchecked; calcProfile returns early for null, empty or
                    // mismatched lists.
                    calcProfile((List<SecurityInfo>) msg.obj);
                }
                break;
        }
    }

    // Sums the floating profit of all positions using the quoted contract multipliers
    private void calcProfile(List<SecurityInfo> codeList) {
        // A quote reply whose count differs from the current positions is ignored, so a stale
        // reply after a newer positions load changes nothing.
        if (codeList == null || codeList.size() < 1 || positions.size() != codeList.size()) {
            return;
        }
        // Reset so each quote reply recomputes the total from scratch instead of adding to the
        // last one.
        totalProfile = 0;
        int i = 0;
        for (PositionItem positionItem : positions) {
            // Empty fields are written back into the PositionItem as zero strings, so later
            // parsing never sees an empty string.
            if (TextUtils.isEmpty(positionItem.latestPrice)) {
                positionItem.latestPrice = "0.0";
            }
            if (TextUtils.isEmpty(positionItem.costPrice)) {
                positionItem.costPrice = "0.0";
            }
            if (TextUtils.isEmpty(positionItem.quantity)) {
                positionItem.quantity = "0";
            }
            // Direction 0 gains when the price rises. For example, latest 0.25, cost 0.20,
            // quantity 2 and multiplier 10000 give about 0.05 × 2 × 10000 = 1000. The other
            // direction takes cost minus latest, giving about −1000 for the same numbers.
            if (positionItem.direction == 0) {
                totalProfile += (Double.parseDouble(positionItem.latestPrice) - Double.parseDouble(positionItem.costPrice)) * Double.parseDouble(positionItem.quantity)
                        * codeList.get(i).multiplier.shortValue();
            } else {
                totalProfile += (Double.parseDouble(positionItem.costPrice) - Double.parseDouble(positionItem.latestPrice)) * Double.parseDouble(positionItem.quantity)
                        * codeList.get(i).multiplier.shortValue();
            }
            i++;
        }
        // The total always goes into vals index 1, whatever that slot's name is. It is rounded
        // half-up to two places and printed through double, so 999.999 becomes "1000.0".
        vals.set(1, "" + new BigDecimal(totalProfile).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());
        i = 0;
        // Redraws every slot. A 浮动盈亏 value that is empty or contains "-" is shown blue, otherwise
        // red.
        for (TextView v : nameTvs) {
            if (names.get(i).contains("浮动盈亏")) {
                if (TextUtils.isEmpty(vals.get(i)) || vals.get(i).contains("-")) {
                    valueTvs.get(i).setTextColor(getResources().getColor(R.color.text_blue));
                } else {
                    valueTvs.get(i).setTextColor(getResources().getColor(R.color.text_red));
                }
            }
            nameTvs.get(i).setText(names.get(i));
            valueTvs.get(i).setText(vals.get(i));
            i++;
        }
    }

    private void handlePositionList(RecordSet rs_data) {
        LogUtils.debug(TAG, "开始加载持仓列表");
        // A fragment without an activity has no resources to draw with, so the reply is dropped.
        if (getActivity() == null) return;
        List<SecurityInfo> codeList = new ArrayList<>();
        positions.clear();
        int recNum = rs_data.getRowCount();
        LogUtils.info(TAG, "recNum:" + recNum);
        // With no rows, no quote request is sent. The slots are redrawn from the vals that
        // fillRiskRow built, so slot 1 keeps the value read from its column rather than a computed
        // profit.
        if (recNum == 0) {
            int i = 0;
            for (TextView v : nameTvs) {
                if (names.get(i).contains("浮动盈亏")) {
                    if (TextUtils.isEmpty(vals.get(i)) || vals.get(i).contains("-")) {
                        valueTvs.get(i).setTextColor(getResources().getColor(R.color.text_blue));
                    } else {
                        valueTvs.get(i).setTextColor(getResources().getColor(R.color.text_red));
                    }
                }
                nameTvs.get(i).setText(names.get(i));
                valueTvs.get(i).setText(vals.get(i));
                i++;
            }
        } else {
            // Each row is read by fixed column numbers into a PositionItem, and a matching quote
            // entry is added at the same index.
            for (int i = 0; i < recNum; i++) {
                rs_data.seek(i);
                PositionItem positionItem = new PositionItem();
                positionItem.direction = rs_data.getInt(26);
                positionItem.market = rs_data.getInt(7);
                positionItem.quantity = rs_data.getString(31);
                positionItem.code = rs_data.getString(20);
                positionItem.column27 = rs_data.getString(27);
                positionItem.column34 = rs_data.getString(34);
                positionItem.column23 = rs_data.getString(23);
                positionItem.latestPrice = rs_data.getString(41);
                positionItem.costPrice = rs_data.getString(48);
                positions.add(positionItem);
                SecurityInfo securityInfo = new SecurityInfo();
                securityInfo.securityName = positionItem.code;
                // Market 1 maps to data type 18; any other market maps to 19.
                securityInfo.dataType = (byte) (positionItem.market == 1 ? 18 : 19);
                codeList.add(securityInfo);
            }
            List<Integer> mPushPriceMsgBitmapList = new ArrayList<>();
            mPushPriceMsgBitmapList.add(19);
            // The quote network's handler is pointed at this fragment before sending, so the quote
            // reply comes back to handleMessage.
            app.mHqNet.setHandler(handler);
            QuoteRequests.sendStockCodeListQuery(app.mHqNet, codeList, mPushPriceMsgBitmapList);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A hidden fragment skips the refresh; onHiddenChanged performs it when the fragment is
        // shown again.
        if (isHidden()) {
            return;
        }
        refreshData();
    }

    @Override
    public void onClick(View v) {
        Intent it;
        switch (v.getId()) {
            case R.id.tv_manage:
                it = new Intent(getActivity(), AccountManageActivity.class);
                // Tells the account page which screen opened it, using the value 11.
                it.putExtra("from_which_page_account", 11);
                startActivity(it);
                break;
            case R.id.tv_order:
                it = new Intent(getActivity(), SubMainActivity.class);
                it.putExtra("sub_index", 4);
                ZxStockInfo zxStockInfo = new ZxStockInfo();
                // Before opening the order screen, a ZxStockInfo with market 18 is stored as JSON
                // under "hyinfo" in preferences.
                zxStockInfo.market = 18;
                PreferenceHelper.getInstance(context).putString("hyinfo", new Gson().toJson(zxStockInfo));
                startActivity(it);
                break;
            case R.id.tv_cancelOrder:
                startActivity(new Intent(getActivity(), OptionsCancelActivity.class));
                break;
            case R.id.tv_position:
                startActivity(new Intent(getActivity(), OptionsOpenActivity.class));
                break;
            case R.id.tv_lock:
                startActivity(new Intent(getActivity(), LockUnlockActivity.class));
                break;
            case R.id.tv_query:
                startActivity(new Intent(getActivity(), OptionsQueryActivity.class));
                break;
            case R.id.btn_unLogin:
                // Clears both login flags and disconnects the trade link. Then the host goes to
                // tab 0 if it is the main activity, or closes if it is a TradeActivity.
                app.isQQLogined = false;
                app.mTradeqqNet.disconnect();
                app.isTradeLogin = false;
                if (getActivity() instanceof QLMainActivity) {
                    ((QLMainActivity) getActivity()).selectTab(0);
                } else if (getActivity() instanceof TradeActivity) {
                    getActivity().finish();
                }
                break;
            case R.id.ll_zjxq:
                Intent intent_zj = new Intent(getActivity(), MoneyDetailActivity.class);
                // The money detail page is opened with the opt_银衍资金表 query type and is_stock
                // false.
                intent_zj.putExtra("query_type", "opt_银衍资金表");
                intent_zj.putExtra("is_stock", false);
                startActivity(intent_zj);
                break;
        }
    }

    private void refreshData() {
        if (app == null) return;
        // Dropping the cached config forces initConfigFile and requestHomeData to use whatever
        // app.getTradeCfg() returns now.
        tradeCfg = null;
        if (app.mBrokersInfo != null) {
            String fieldName = "appicon_" + app.mBrokersInfo.code;
            // The icon is looked up by the resource name appicon_ plus the broker code.
            // getIdentifier returns 0 when no such mipmap exists, which falls back to login_icon.
            int imgId = getResources().getIdentifier(fieldName, "mipmap",
                    context.getPackageName());
            LogUtils.info(TAG, "imgId:" + imgId);
            ivIcon.setImageResource(imgId != 0 ? imgId : R.mipmap.login_icon);
        }
        // Config must load before the queries go out, because the replies are decoded with the
        // names, filedKeys and riskIndex it sets.
        initConfigFile();
        tvCustomer.setText("欢迎您," + app.qqAccountInfo.account.name);
        tvAccount.setText("帐号:" + app.qqAccountInfo.account.fundAccount);
        requestHomeData();
    }

    private void requestHomeData() {
        if (tradeCfg == null) {
            tradeCfg = app.getTradeCfg();
        }
        // Each funcN entry is a "main,oper" pair. 146/221 triggers the fund query and 146/217 the
        // holdings query, without a dialog. Both, one or neither may run, in config order.
        int signNum = tradeCfg.getInt("opt_首页", "funcnum", 0);
        for (int i = 0; i < signNum; i++) {
            String func = "func" + (i + 1);
            String value = tradeCfg.getValue("opt_首页", func, "");

            int mainCode = StockUtils.extractIntByIndex(value, 1, ',');
            int operCode = StockUtils.extractIntByIndex(value, 2, ',');
            LogUtils.info(TAG, "mainType:" + mainCode + " childType:" + operCode);
            if (mainCode == 146 && operCode == 221) {
                requestFundInfo();
            }
            if (mainCode == 146 && operCode == 217) {
                queryHoldings(false);
            }
        }
    }

    public void requestFundInfo() {
        // The handler is set before sending so that the reply is delivered to this fragment.
        app.mTradeqqNet.setHandler(handler);
        AccountParams params = new AccountParams();
        params.fundAccount = app.qqAccountInfo.account.fundAccount;
        params.password = app.qqAccountInfo.account.password;
        app.mTradeqqNet.sendQueryWithType(params, 221);
    }

    public void queryHoldings(boolean showDialog) {
        // Only a true showDialog shows the loading dialog; handleMessage dismisses it on any what
        // 100 reply.
        if (showDialog) {
            showLoading("请求数据,请稍后...");
        }
        app.mTradeqqNet.setHandler(handler);
        BaseTradeBean baseTradeBean = new BaseTradeBean();
        baseTradeBean.fundAccount = app.qqAccountInfo.account.fundAccount;
        baseTradeBean.password = app.qqAccountInfo.account.password;
        app.mTradeqqNet.sendQuery217(baseTradeBean);
    }

    public void queryStockPositions() {
        LogUtils.info(TAG, "[146,218] 个股持仓查询");
        AccountParams accountParams = new AccountParams();
        accountParams.fundAccount = app.qqAccountInfo.account.fundAccount;
        accountParams.password = app.qqAccountInfo.account.password;
        // No handler is set here. The only caller shown is handleRiskData during a reply that
        // arrived on this fragment's handler.
        app.mTradeqqNet.sendQuery218(accountParams);
    }

    private void handleRiskData(RecordSet rsData) {
        if (getActivity() == null) {
            return;
        }
        // vals is rebuilt from scratch for each reply, in filedKeys order.
        vals.clear();
        String str = rsData.getString(21);
        // The risk warning is checked on every reply, before the branch below, so it also runs
        // when the positions path is taken.
        checkRiskTip(rsData.getString(riskIndex));
        if (TextUtils.isEmpty(str)) {
            str = "0.0";
        }
        double d = Double.parseDouble(str);
        // This path leaves the screen untouched for now. handlePositionList or calcProfile redraws
        // it once the positions and quotes arrive.
        if (d == 0 && qsdm == 208) {
            fillRiskRow(vals, filedKeys, rsData);
            queryStockPositions();
        } else {
            int row1 = 0;
            int row2 = 0;
            int i = 0;
            // row1 ends up at the last name containing 风险度 but not 实时风险度, and row2 at the last
            // name containing 实时风险度. Both stay 0 when no name matches.
            for (Integer key : filedKeys) {
                String val = rsData.getString(key);
                LogUtils.info(TAG, "key:" + key);
                String name = names.get(i);
                if (name.contains("风险度")) {
                    if (name.contains("实时风险度")) {
                        row2 = i;
                    } else {
                        row1 = i;
                    }
                }

                // A bare fraction is turned into a percent, so "0.5" becomes "50.0%". Values that
                // already contain "%" are kept. A value that fails to parse stays raw and is only
                // logged.
                if (name.contains("风险度") && !val.contains("%")) {
                    try {
                        val = TextUtils.isEmpty(val) ? val : Float.parseFloat(val) * 100 + "%";
                    } catch (Exception e) {
                        LogUtils.error(TAG, e.toString());
                    }
                }
                // An empty value skips scaling above and becomes "0.0" here.
                if (TextUtils.isEmpty(val)) {
                    val = "0.0";
                }
                vals.add(val);
                i++;
            }
            int j = 0;
            for (TextView v : nameTvs) {
                if (names.get(j).contains("浮动盈亏")) {
                    if (TextUtils.isEmpty(vals.get(j)) || vals.get(j).contains("-")) {
                        valueTvs.get(j).setTextColor(getResources().getColor(R.color.text_blue));
                    } else {
                        valueTvs.get(j).setTextColor(getResources().getColor(R.color.text_red));
                    }
                }
                // With more values than slots, the last slot shows the higher of the two risk degrees
                if (vals.size() > nameTvs.size()) {
                    // j never exceeds the last slot index, so only the last slot is replaced. For
                    // example, with five values, four slots, row1 at 80.0% and row2 at 120.0%, the
                    // last slot shows row2. Ties also go to row2.
                    if (j >= nameTvs.size() - 1) {
                        if (Float.parseFloat(vals.get(row1).split("%")[0])
                                <= Float.parseFloat(vals.get(row2).split("%")[0])) {
                            nameTvs.get(j).setText(names.get(row2));
                            valueTvs.get(j).setText(vals.get(row2));
                        } else {
                            nameTvs.get(j).setText(names.get(row1));
                            valueTvs.get(j).setText(vals.get(row1));
                        }
                    } else {
                        nameTvs.get(j).setText(names.get(j));
                        valueTvs.get(j).setText(vals.get(j));
                    }
                } else {
                    nameTvs.get(j).setText(names.get(j));
                    valueTvs.get(j).setText(vals.get(j));
                }
                j++;
            }
        }
    }

    // Warns once per day, or once more on the same day, when the real-time risk degree exceeds 100%
    private void checkRiskTip(String val) {
        // With no stored date the default is today, so a first run is treated as the same day and
        // falls to the flag branch.
        int tipDateInt = PreferenceHelper.getInstance(context).getInt("ssfxd_tip_date", Integer.parseInt(DateUtils.today()));
        boolean tipFlag = PreferenceHelper.getInstance(context).getBoolean("ssfxd_tip");
        // tipRisk stays 0 for an empty value, so no warning is shown then.
        float tipRisk = 0, val1;
        if (!TextUtils.isEmpty(val)) {
            // "120%" is read as 120 by dropping the last character, and a bare "1.2" is scaled to
            // 120.
            if (val.contains("%")) {
                val1 = Float.parseFloat(val.substring(0, val.length() - 1));
            } else {
                val1 = Float.parseFloat(val) * 100;
            }
            tipRisk = val1;
            LogUtils.info(TAG, "实时风险度===" + tipRisk);
        }
        // On a new day the warning shows for anything strictly above 100 and only the date is
        // saved. A later call that day reaches the flag branch and shows again only while
        // ssfxd_tip is still false.
        if (tipDateInt != Integer.parseInt(DateUtils.today())) {
            if (tipRisk > 100) {
                showError2("您的实时风险度已经超过100%,将会有强制平仓风险!请及时平仓或者增加保证金!");
                PreferenceHelper.getInstance(context).putInt("ssfxd_tip_date", Integer.parseInt(DateUtils.today()));
            }
        } else {
            if (!tipFlag && tipRisk > 100) {
                showError2("您的实时风险度已经超过100%,将会有强制平仓风险!请及时平仓或者增加保证金!");
                PreferenceHelper.getInstance(context).putBoolean("ssfxd_tip", true);
                PreferenceHelper.getInstance(context).putInt("ssfxd_tip_date", Integer.parseInt(DateUtils.today()));
            }
        }
    }

    // Key 53 is computed as the percentage of column 46 over column 23; other keys are read directly
    private void fillRiskRow(List<String> vals, List<Integer> keys, RecordSet rs) {
        // Empty source columns are treated as zero, so the division and parsing below get numeric
        // strings.
        String str1 = rs.getString(46);
        String str2 = rs.getString(23);
        if (TextUtils.isEmpty(str1)) {
            str1 = "0.0";
        }
        if (TextUtils.isEmpty(str2)) {
            str2 = "0.0";
        }
        for (Integer key : keys) {
            if (key == 53) {
                // The ratio is column 46 over column 23 as a percentage with one decimal, e.g. 30
                // over 200 gives "15.0" and then "15.0%". It is "0.0" when column 23 is zero.
                String str = (double) Double.parseDouble(str2) == 0 ? "0.0" :
                        new BigDecimal(Double.parseDouble(str1) / Double.parseDouble(str2) * 100).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue() + "";
                vals.add(str + "%");
            } else {
                // Other keys are stored as read, even when empty, unlike the other branch of
                // handleRiskData, which replaces empty values with "0.0".
                vals.add(rs.getString(key));
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only becoming visible triggers a refresh; hiding does nothing extra.
        if (hidden) {
            return;
        }
        refreshData();
    }

    @Override
    public void onEvent(PayloadHolder holder) {
        super.onEvent(holder);
        // Event code 3 with the payload "DisconnectQQSucceed" refreshes the page, but only while
        // it is visible and resumed.
        if (holder.getCode() == 3) {
            if (holder.getPayload() instanceof String) {
                String msg = (String) holder.getPayload();
                if (TextUtils.equals("DisconnectQQSucceed", msg)) {
                    if (!isHidden() && isResumed) {
                        refreshData();
                    }
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing the trade network handler keeps replies that arrive while paused from reaching
        // this fragment. onResume or a refresh sets it again through the query methods.
        app.mTradeqqNet.setHandler((Handler) null);
    }

    /**
     * Routes a menu row by substring checks on its text, in a fixed order. The first match wins,
     * and a name that matches none does nothing.
     */
    class MenuClickListener implements View.OnClickListener {

        String menuName;

        public MenuClickListener(String menuName) {
            this.menuName = menuName;
        }

        @Override
        public void onClick(View v) {
            if (menuName.contains("行权")) {
                startActivity(new Intent(getActivity(), ExerciseActivity.class));
            } else if (menuName.contains("银衍转账")) {
                Intent intent = new Intent(getActivity(), BankTransferActivity.class);
                intent.putExtra("BankTrans_Stock", true);
                getActivity().startActivity(intent);
            } else if (menuName.contains("委托风格")) {
                // The style screen is opened with request code 1.
                startActivityForResult(new Intent(getActivity(), EntrustBtnStyleActivity.class), 1);
            } else if (menuName.contains("修改交易密码")) {
                Intent intent = new Intent(getActivity(), ModfiyPwdActivity.class);
                intent.putExtra("modfiy_pwd", true);
                // The three password entries open the same activity and differ only by pwd_type:
                // 1, 4 or 2.
                intent.putExtra("pwd_type", 1);
                getActivity().startActivity(intent);
            } else if (menuName.contains("修改口令密码")) {
                Intent intent = new Intent(getActivity(), ModfiyPwdActivity.class);
                intent.putExtra("modfiy_pwd", true);
                intent.putExtra("pwd_type", 4);
                getActivity().startActivity(intent);
            } else if (menuName.contains("修改资金密码")) {
                Intent intent = new Intent(getActivity(), ModfiyPwdActivity.class);
                intent.putExtra("modfiy_pwd", true);
                intent.putExtra("pwd_type", 2);
                getActivity().startActivity(intent);
            } else if (menuName.contains("委托设置")) {
                startActivity(new Intent(getActivity(), EntrustSetActivity.class));
            } else if (menuName.contains("组合保证金")) {
                startActivity(new Intent(getActivity(), GroupDepositActivity.class));
            } else if (menuName.contains("反手")) {
                startActivity(new Intent(getActivity(), BackHandOrderWayActivity.class));
            }
        }
    }
}
