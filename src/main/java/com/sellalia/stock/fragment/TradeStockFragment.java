/*
 * Drives the stock-account home tab of the trade screen. When the tab becomes visible and
 * app.isGpLogin is set, initFragment rebuilds the broker icon, the config-driven menu and summary
 * labels, and the greeting, then sends capital and position queries chosen by the "tra_首页" config.
 * Replies come back through handleUiMessage. A RecordSet fills the four summary fields and is
 * parsed into mHoldDetails, which the position button passes on. The field keys read from config
 * are held in mTradeKeys and mTradeKeyList, so loadMenuData must run before a reply is shown.
 */
package com.sellalia.stock.fragment;

import android.content.Intent;
import android.os.Bundle;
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
import com.sellalia.common.bean.AccountInfo;
import com.sellalia.common.bean.CapitalQueryRequest;
import com.sellalia.common.bean.MenuItem;
import com.sellalia.common.bean.OrderCache;
import com.sellalia.common.bean.PositionParams;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.protocol.RecordSet;
import com.sellalia.main.activity.AccountManageActivity;
import com.sellalia.main.activity.QLMainActivity;
import com.sellalia.main.activity.SubMainActivity;
import com.sellalia.main.activity.TradeActivity;
import com.sellalia.main.fragment.TradeFragment;
import com.sellalia.options.activity.BankTransferActivity;
import com.sellalia.options.activity.ModfiyPwdActivity;
import com.sellalia.options.activity.MoneyDetailActivity;
import com.sellalia.stock.activity.StockOpenActivity;
import com.sellalia.stock.activity.StockQueryActivity;
import com.sellalia.stock.activity.StockWithdrawActivity;
import com.sellalia.utils.IniConfig;
import com.sellalia.utils.LogUtils;
import com.sellalia.utils.PreferenceHelper;
import com.sellalia.utils.StockUtils;

import java.util.ArrayList;
import java.util.List;

/**
 *  交易 - 股票
 */
public class TradeStockFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = TradeStockFragment.class.getSimpleName();
    private ImageView mIvIcon;
    private TextView mTvKhh, mTvName;
    private TextView mTvAccount, mTvLabel, mTvLabel2, mTvLabel3, mTvLabel4, mTvZzc, mTvZsz,
            mTvKeQu, mTvFdyk, mTvTradeBuy, mTvTradeSell;
    private Button mBtnStockOut;
    private TextView mTvPosition, mTvChedan, mTvQuery;
    private LinearLayout mLlContent, mLlZjxq;

    /**
     * The four summary label views, in display order; entry i of "tra_首页" names label i.
     */
    private List<TextView> mTvLabels = new ArrayList<>();
    /**
     * Record-set field keys for the summary values, in the same order as the labels; showSummary
     * reads only the first four.
     */
    private List<Integer> mTradeKeys = new ArrayList<>();
    /**
     * Record-set field keys from "tra_股票持仓资金"; getStockDetail reads them by position.
     */
    private List<Integer> mTradeKeyList = new ArrayList<>();
    /**
     * One AccountInfo per record-set row, rebuilt on each reply and read by the position button.
     */
    private List<AccountInfo> mHoldDetails = new ArrayList<>();
    private IniConfig mIniConfig;
    /**
     * Menu item names from "tra_股票首页菜单"; addView inflates one row per entry.
     */
    private ArrayList<String> mTvNames;
    private ArrayList<String> mTvCodes;
    /**
     * Holds the row most recently built by getStockDetail; each row also goes into mHoldDetails.
     */
    private AccountInfo mHoldDetail;

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_trade_stock;
    }

    @Override
    public void initViews() {
        mIvIcon = (ImageView) rootView.findViewById(R.id.iv_icon);
        mTvName = (TextView) rootView.findViewById(R.id.tv_customer);
        mTvKhh = (TextView) rootView.findViewById(R.id.tv_khh);
        mTvName = (TextView) rootView.findViewById(R.id.tv_customer);
        mTvAccount = (TextView) rootView.findViewById(R.id.tv_account);
        mTvAccount.setOnClickListener(this);

        mTvLabel = (TextView) rootView.findViewById(R.id.tv_label);
        mTvLabel2 = (TextView) rootView.findViewById(R.id.tv_label2);
        mTvLabel3 = (TextView) rootView.findViewById(R.id.tv_label3);
        mTvLabel4 = (TextView) rootView.findViewById(R.id.tv_label4);
        // Insertion order matters: loadMenuData sets label text by index, so tv_label must be
        // first and tv_label4 last.
        mTvLabels.add(mTvLabel);
        mTvLabels.add(mTvLabel2);
        mTvLabels.add(mTvLabel3);
        mTvLabels.add(mTvLabel4);
        mTvZzc = (TextView) rootView.findViewById(R.id.tv_zzc);
        mTvZsz = (TextView) rootView.findViewById(R.id.tv_zsz);
        mTvKeQu = (TextView) rootView.findViewById(R.id.tv_kequ);
        mTvFdyk = (TextView) rootView.findViewById(R.id.tv_fdyk);

        mTvTradeBuy = (TextView) rootView.findViewById(R.id.tv_trade_buy);
        mTvTradeBuy.setOnClickListener(this);
        mTvTradeSell = (TextView) rootView.findViewById(R.id.tv_trade_sell);
        mTvTradeSell.setOnClickListener(this);
        mBtnStockOut = (Button) rootView.findViewById(R.id.btn_stock_out);
        mBtnStockOut.setOnClickListener(this);
        mTvPosition = (TextView) rootView.findViewById(R.id.tv_position);
        mTvPosition.setOnClickListener(this);
        mTvChedan = (TextView) rootView.findViewById(R.id.tv_chedan);
        mTvChedan.setOnClickListener(this);
        mTvQuery = (TextView) rootView.findViewById(R.id.tv_query);
        mTvQuery.setOnClickListener(this);

        mLlContent = (LinearLayout) rootView.findViewById(R.id.ll_content);
        mLlZjxq = (LinearLayout) rootView.findViewById(R.id.ll_zjxq);
        mLlZjxq.setOnClickListener(this);
    }

    @Override
    public void initData() {

    }

    private void loadMenuData() {
        // initFragment sets mIniConfig to null first, so this fetches the current trade config on
        // each refresh.
        if (mIniConfig == null) mIniConfig = app.getTradeCfg();
        mTvNames = new ArrayList<>();
        mTvCodes = new ArrayList<>();
        // Each menu entry "cN" is a comma-separated value; field 1 is the shown name and field 3
        // the code.
        int tv_menu_count = mIniConfig.getInt("tra_股票首页菜单", "cn", 0);
        for (int i = 0; i < tv_menu_count; i++) {
            String key = "c" + (i + 1);
            String value = mIniConfig.getValue("tra_股票首页菜单", key, "");
            String name = StockUtils.extractFieldByIndex(value, 1, ',');
            String code = StockUtils.extractFieldByIndex(value, 3, ',');
            mTvNames.add(name);
            mTvCodes.add(code);
        }
        // The "tra_首页" cn value must be at most four, because only four label views exist; a
        // larger count throws on mTvLabels.get(i).
        int coloum_count = mIniConfig.getInt("tra_首页", "cn", 0);
        for (int i = 0; i < coloum_count; i++) {
            String key = "c" + (i + 1);
            String value = mIniConfig.getValue("tra_首页", key, "");
            String name = StockUtils.extractFieldByIndex(value, 1, ',');
            mTvLabels.get(i).setText(name);
            String code = StockUtils.extractFieldByIndex(value, 3, ',');
            // The code field holds colon-separated parts, and part 1 is read as the integer
            // record-set key for this column.
            int filedKey = StockUtils.extractIntByIndex(code, 1, ':');
            LogUtils.info(TAG, "filedKey:" + filedKey);
            mTradeKeys.add(filedKey);
        }
        addView();
    }

    private void addView() {
        // An empty or absent menu leaves the existing rows in place.
        if (mTvNames == null || mTvNames.size() < 1) return;
        // Clearing first stops rows from stacking up, since initFragment runs on every resume,
        // show and reconnect event.
        mLlContent.removeAllViews();
        int id = 0;
        for (String name : mTvNames) {
            View view = LayoutInflater.from(context).inflate(R.layout.ql_item_trade, null);
            // Rows get ids 0, 1, 2… in menu order.
            view.setId(id);
            // Only the last row hides its divider; with three names, the row with id 2 has none.
            if (id == mTvNames.size() - 1) {
                view.findViewById(R.id.divide).setVisibility(View.GONE);
            }
            TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
            tv_name.setText(name);
            // The listener picks its action from the row's name, not its id.
            view.findViewById(R.id.rl_item).setOnClickListener(new ItemClickListener(name));
            mLlContent.addView(view);
            id++;
        }
    }

    @Override
    public void handleUiMessage(Message msg) {
        // Any reply closes the loading dialog, including ones that match no case.
        dismissLoading();
        switch (msg.what) {
            case 100:
                LogUtils.info(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
                // Only a reply with arg1 == 2 that carries a RecordSet updates the summary; other
                // values are only logged.
                if (msg.arg1 == 2) {
                    dismissLoading();
                    if (msg.obj instanceof RecordSet) {
                        RecordSet set = (RecordSet) msg.obj;
                        showSummary(set);
                    }
                }
                break;
            case 102:
                // Codes 102 and 106 both show the message object as text; a null object shows as
                // "null".
                showError2(msg.obj + "");
                break;
            case 106:
                showError2(msg.obj + "");
                break;

        }
    }

    /**
     * 显示账号汇总信息
     */
    private void showSummary(RecordSet set) {
        // A reply may arrive after the fragment has detached; without an activity, getResources
        // would throw.
        if (getActivity() == null) return;
        int index = 0;
        // Values are matched by position in mTradeKeys: 0 total assets, 1 floating profit/loss, 2
        // market value, 3 the KeQu field.
        for (Integer key : mTradeKeys) {
            String value = set.getString(key);
            LogUtils.info(TAG, "key:" + key + " value:" + value);
            if (index == 0) {
                mTvZzc.setText(TextUtils.isEmpty(value) ? "" : value);
            } else if (index == 1) {
                mTvFdyk.setText(TextUtils.isEmpty(value) ? "0.0" : value);
                // The colour is red unless the value is empty or contains a minus sign: "12.30" is
                // red, while "-5.10" and "" are blue.
                int color = (!TextUtils.isEmpty(value) && !value.contains("-")) ? getResources().getColor(R.color.text_red) : getResources().getColor(R.color.text_blue);
                mTvFdyk.setTextColor(color);
            } else if (index == 2) {
                mTvZsz.setText(TextUtils.isEmpty(value) ? "" : value);
            } else if (index == 3) {
                // An empty value shows "0.00%", and this field uses the same red/blue rule as the
                // one above.
                mTvKeQu.setText(TextUtils.isEmpty(value) ? "0.00%" : value);
                int color2 = (!TextUtils.isEmpty(value) && !value.contains("-")) ? getResources().getColor(R.color.text_red) : getResources().getColor(R.color.text_blue);
                mTvKeQu.setTextColor(color2);
            }
            index++;
        }
        // The same record set is then parsed row by row for the position screen.
        getStockDetail(set);
    }

    /**
     * 解析持仓资金列表
     */
    private void getStockDetail(RecordSet set) {
        if (getActivity() == null) return;
        // Loads the column keys first, since the reads below index into mTradeKeyList.
        getTradeStockKey();
        // Clearing here means the list always reflects the latest reply and never mixes rows from
        // earlier replies.
        mHoldDetails.clear();
        int recNum = set.getRowCount();
        LogUtils.info(TAG, "recNum:" + recNum);
        for (int i = 0; i < recNum; i++) {
            // Each getString call reads from the current row, so seek must come before the reads.
            set.seek(i);
            mHoldDetail = new AccountInfo();
            // Needs at least six keys from "tra_股票持仓资金", read in this order: currency type, total
            // assets, available, market value, withdrawable, profit/loss (the floating one: the
            // panels show it as 浮动盈亏 and 盈亏). Fewer keys throw on get.
            mHoldDetail.moneyType = set.getString(mTradeKeyList.get(0));
            mHoldDetail.totalAssets = set.getString(mTradeKeyList.get(1));
            mHoldDetail.availableFunds = set.getString(mTradeKeyList.get(2));
            mHoldDetail.marketValue = set.getString(mTradeKeyList.get(3));
            mHoldDetail.withdrawableFunds = set.getString(mTradeKeyList.get(4));
            mHoldDetail.profitLoss = set.getString(mTradeKeyList.get(5));
            // The floating profit takes the same value as profitLoss; no separate column is read
            // for it.
            mHoldDetail.floatingProfit = mHoldDetail.profitLoss;
            mHoldDetails.add(mHoldDetail);
        }
    }

    private void getTradeStockKey() {
        if (mIniConfig == null) mIniConfig = app.getTradeCfg();
        // Each "cN" entry gives its key the same way as in loadMenuData: field 3, then colon part
        // 1.
        int tv_menu_count = mIniConfig.getInt("tra_股票持仓资金", "cn", 0);
        for (int i = 0; i < tv_menu_count; i++) {
            String key = "c" + (i + 1);
            String value = mIniConfig.getValue("tra_股票持仓资金", key, "");
            String code = StockUtils.extractFieldByIndex(value, 3, ',');
            int filedKey = StockUtils.extractIntByIndex(code, 1, ':');
            LogUtils.info(TAG, "filedKey:" + filedKey);
            mTradeKeyList.add(filedKey);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A hidden tab is skipped, so only the visible tab sends queries; onHiddenChanged covers
        // the case where it is shown later.
        if (!isHidden()) {
            initFragment();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Extra 11 tells AccountManageActivity which page opened it.
        if (id == R.id.tv_account) {// 切换账户
            Intent intent2 = new Intent(getActivity(), AccountManageActivity.class);
            intent2.putExtra("from_which_page_account", 11);
            getActivity().startActivity(intent2);
        } else if (id == R.id.tv_trade_buy) {// 买入
            // Stores the instrument before the flags are set and SubMainActivity page 4 opens;
            // sell follows the same steps with isPurchase false.
            saveHyInfo();
            // isPurchase picks the side (true for buy); isMarket the price-entry mode.
            app.isPurchase = true;
            app.isMarket = true;
            Intent intent1 = new Intent(getActivity(), SubMainActivity.class);
            intent1.putExtra("sub_index", 4);
            getActivity().startActivity(intent1);
        } else if (id == R.id.tv_trade_sell) {// 卖出
            saveHyInfo();
            app.isPurchase = false;
            app.isMarket = true;
            Intent intent3 = new Intent(getActivity(), SubMainActivity.class);
            intent3.putExtra("sub_index", 4);
            getActivity().startActivity(intent3);
        } else if (id == R.id.btn_stock_out) {// 股票退出，返回期权
            app.isGpLogin = false;//  设置非登录状态
            // The login flag is cleared before the connection closes, so any initFragment call
            // from now on returns at once.
            app.mTradegpNet.closeConnect();// 退出股票已登陆的账号
            app.isGPDisconnect = false;
            // With no options login, the user goes back to the first tab of QLMainActivity, or
            // TradeActivity closes; otherwise the parent TradeFragment switches to tab 0 and
            // rebuilds.
            if (!app.isTradeLogin) {//如果还未登陆期权账号，返回第一个页面
                if (getActivity() instanceof QLMainActivity) {
                    ((QLMainActivity) getActivity()).selectTab(0);
                } else if (getActivity() instanceof TradeActivity) {
                    getActivity().finish();
                }
            } else {//已登陆期权账号，当前页面刷新至期权
                if (getParentFragment() instanceof TradeFragment) {
                    ((TradeFragment) getParentFragment()).currentTab = 0;
                    ((TradeFragment) getParentFragment()).initFragment();
                }
            }
        } else if (id == R.id.tv_position) {// 持仓
            Intent intent = new Intent(getActivity(), StockOpenActivity.class);
            Bundle bundle = new Bundle();
            // Rows map to keys by position: one row fills TradeStock_Stock, two add
            // TradeStock_Stock_US, and three add TradeStock_Stock_HK.
            if (1 == mHoldDetails.size()) {
                bundle.putSerializable("TradeStock_Stock", mHoldDetails.get(0));
            } else if (2 == mHoldDetails.size()) {
                bundle.putSerializable("TradeStock_Stock", mHoldDetails.get(0));
                bundle.putSerializable("TradeStock_Stock_US", mHoldDetails.get(1));
            } else if (3 == mHoldDetails.size()) {
                bundle.putSerializable("TradeStock_Stock", mHoldDetails.get(0));
                bundle.putSerializable("TradeStock_Stock_US", mHoldDetails.get(1));
                bundle.putSerializable("TradeStock_Stock_HK", mHoldDetails.get(2));
            }
            // With zero or more than three rows, the bundle is empty and the activity opens with
            // no account data.
            intent.putExtras(bundle);
            startActivity(intent);
        } else if (id == R.id.tv_chedan) {// 撤单
            startActivity(new Intent(getActivity(), StockWithdrawActivity.class));
        } else if (id == R.id.tv_query) {// 查询
            startActivity(new Intent(getActivity(), StockQueryActivity.class));
        } else if (id == R.id.ll_zjxq) {// 资金详情
            Intent intent4 = new Intent(getActivity(), MoneyDetailActivity.class);
            // The query_type names the config section that MoneyDetailActivity should use, and
            // is_stock marks it as a stock query.
            intent4.putExtra("query_type", "tra_资金信息详情");
            intent4.putExtra("is_stock", true);
            startActivity(intent4);
        }
    }

    public void initFragment() {
        // Does nothing until the stock account is logged in; every caller goes through this check.
        if (app == null || !app.isGpLogin) return;
        // Forces the next config read to fetch app.getTradeCfg() again.
        mIniConfig = null;

        if (app.mBrokersInfo != null) {
            String str = "appicon_" + app.mBrokersInfo.code;
            // The broker icon is looked up by name; a broker code with no matching mipmap gets id
            // 0, which falls back to login_icon.
            int iconId = getResources().getIdentifier(str, "mipmap", context.getPackageName());
            LogUtils.info(TAG, "imgId:" + iconId);
            mIvIcon.setImageResource(iconId == 0 ? R.mipmap.login_icon : iconId);
        }

        // The menu must be loaded before the queries go out, because showSummary needs mTradeKeys
        // to read the reply.
        loadMenuData();

        mTvName.setText("欢迎您," + app.gpAccountInfo.account.name);
        mTvKhh.setText("帐号:" + app.gpAccountInfo.account.fundAccount);

        checkFunctions();
    }

    /**
     * 检查主页显示功能，查询数据
     */
    private void checkFunctions() {
        if (mIniConfig == null) {
            mIniConfig = app.getTradeCfg();
        }
        // Each "funcN" entry gives a main and a child type as comma fields 1 and 2; only the pairs
        // 146/10 and 146/2 trigger queries.
        int count = mIniConfig.getInt("tra_首页", "funcnum", 0);
        for (int i = 0; i < count; i++) {
            String key = "func" + (i + 1);
            String value = mIniConfig.getValue("tra_首页", key, "");
            int mainType = StockUtils.extractIntByIndex(value, 1, ',');
            int childType = StockUtils.extractIntByIndex(value, 2, ',');
            LogUtils.info(TAG, "mainType:" + mainType + " childType:" + childType);
            // The flag false sends the query without a loading dialog; duplicate entries send
            // duplicate queries.
            if (mainType == 146 && childType == 10) {
                queryStockList(false);
            }
            if (mainType == 146 && childType == 2) {
                queryCapital(false);
            }
        }
    }

    /**
     * 股票账户资金查询
     */
    public void queryCapital(boolean isShowLoading) {
        if (isShowLoading) showLoading("请求数据,请稍后...");
        // The handler is set before sending, so the reply reaches this fragment's handleUiMessage.
        app.mTradegpNet.setHandler(handler);
        CapitalQueryRequest bean = new CapitalQueryRequest();
        bean.fundAccount = app.gpAccountInfo.account.fundAccount;// 资金账号
        bean.password = app.gpAccountInfo.account.password;// 交易密码
        app.mTradegpNet.sendOrder(bean, 0);
        LogUtils.debug(TAG, "send_146_2bean.zjzh:" + bean.fundAccount);
    }

    /**
     * 股票持仓查询 -- 持仓列表
     */
    public void queryStockList(boolean isShowLoading) {
        if (isShowLoading) showLoading("请求数据,请稍后...");
        PositionParams bean = new PositionParams();
        app.mTradegpNet.setHandler(handler);
        bean.fundAccount = app.gpAccountInfo.account.fundAccount;// 资金账号
        bean.password = app.gpAccountInfo.account.password;// 交易密码
        // Asks for page 0 with a page size of 50 and a query flag of 0.
        bean.pageNo = 0;
        bean.queryFlag = 0;
        bean.pageSize = 50;
        app.mTradegpNet.sendPositionQuery(bean);
        LogUtils.error(TAG, "send_146_10");
    }

    /**
     * 刷新资金和持仓（TradeFragment 标题栏刷新按钮）
     */
    public void refresh(boolean isShowLoading) {
        // Both queries go to the same handler, and each may show its own loading dialog; whichever
        // reply arrives first closes it.
        queryCapital(isShowLoading);
        queryStockList(isShowLoading);
    }

    /**
     * Matches the configured menu name by substring, checked in order, so the first phrase found
     * wins; names that match none do nothing.
     */
    class ItemClickListener implements View.OnClickListener {
        private String name;

        public ItemClickListener(String name) {
            this.name = name;
        }

        @Override
        public void onClick(View v) {
            if (name.contains("银证转账")) {// 银证转账
                Intent intent = new Intent(getActivity(), BankTransferActivity.class);
                intent.putExtra("BankTrans_Stock", false);
                getActivity().startActivity(intent);
            } else if (name.contains("修改交易密码")) {// 修改交易密码
                Intent intent = new Intent(getActivity(), ModfiyPwdActivity.class);
                intent.putExtra("modfiy_pwd", false);
                // The password screens differ only by pwd_type: 1 for the trade password, 4 for
                // the command password, 2 for the fund password.
                intent.putExtra("pwd_type", 1);
                getActivity().startActivity(intent);
            } else if (name.contains("修改口令密码")) {// 修改口令密码
                Intent intent = new Intent(getActivity(), ModfiyPwdActivity.class);
                intent.putExtra("modfiy_pwd", false);
                intent.putExtra("pwd_type", 4);
                getActivity().startActivity(intent);
            } else if (name.contains("修改资金密码")) {// 修改资金密码
                Intent intent = new Intent(getActivity(), ModfiyPwdActivity.class);
                intent.putExtra("modfiy_pwd", false);
                intent.putExtra("pwd_type", 2);
                getActivity().startActivity(intent);
            }
        }
    }

    /**
     * 保存构造数据
     */
    private void saveHyInfo() {
        // With no pending orders in memory, the cached menu under "txbj_menu" is restored, but
        // only if it holds at least one order.
        if (app.mTMenu == null || app.mTMenu.pendingOrders.size() == 0) {
            Gson gson = new Gson();
            String savejson = app.spUtils.getString("txbj_menu");
            OrderCache cache = gson.fromJson(savejson, OrderCache.class);
            if (cache != null) {
                if (cache.pendingOrders.size() > 0) {
                    app.mTMenu = cache;
                }
            }
        }

        if (app.mTMenu == null) return;
        // The first pending order becomes the instrument; its code, market and name are saved as
        // JSON under "hyinfo" before the trade screen opens.
        MenuItem item = app.mTMenu.pendingOrders.get(0);
        ZxStockInfo hyInfo = new ZxStockInfo();
        hyInfo.code = item.code;
        hyInfo.market = item.market;
        hyInfo.name = item.name;
        //保存
        PreferenceHelper.getInstance(context).putString("hyinfo", new Gson().toJson(hyInfo));
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing the tab rebuilds it; hiding it does nothing.
        if (!hidden) {
            initFragment();
        }
    }

    @Override
    public void onEvent(PayloadHolder holder) {
        super.onEvent(holder);
        // An event with code 3 and the payload "DisconnectGPSucceed" rebuilds the tab, but only
        // while it is both visible and resumed.
        if (holder.getCode() == 3) {
            Object obj = holder.getPayload();
            if (obj instanceof String && TextUtils.equals("DisconnectGPSucceed", (String) obj)) {
                if (!isHidden() && isResumed) {// 界面可见
                    initFragment();
                }
            }
        }
    }
}
