/*
 * Shows the US dollar fund summary of a stock account through the same layout and config section
 * as the other currency fragments here, with its own title text. The factory puts an AccountInfo
 * into the arguments. initViews then binds the amount views, label views and title, and initData
 * reads the account back, builds label texts from the trade config and writes each amount.
 * Incoming messages are ignored, so the screen shows only what initData wrote.
 */
package com.sellalia.stock.fragment;

import android.os.Bundle;
import android.os.Message;
import android.widget.TextView;

import com.pingan.paqq.R;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.bean.AccountInfo;
import com.sellalia.utils.IniConfig;
import com.sellalia.utils.LogUtils;
import com.sellalia.utils.StockUtils;

import java.util.ArrayList;

/**
 * com.sellalia.stock.fragment
 * 美元账户资金
 */
public class StockUsFragment extends BaseFragment {
    private static final String TAG = StockUsFragment.class.getSimpleName();
    private AccountInfo accountInfo;

    private TextView tvRmb;
    private TextView tvZZC;
    private TextView tvFdyk;
    private TextView tvZsz;
    private TextView tvKqzj;
    private TextView tvKyzj;
    private TextView tvYk;
    private TextView tv_zzcText;
    private TextView tv_fdykText;
    private TextView tv_zszText;
    private TextView tv_kqzjText;
    private TextView tv_kyzjText;
    private TextView tv_ykText;

    /**
     * Filled together by initFragment, in the order the config lists its entries.
     */
    private ArrayList<Integer> filedKeys;
    private ArrayList<String> filedValues;
    /**
     * Loaded from the application on first use inside initFragment and kept for later calls.
     */
    private IniConfig tradeConfig6 = null;
    public static StockUsFragment newInstance(AccountInfo accountInfo) {
        StockUsFragment f = new StockUsFragment();
        Bundle args = new Bundle();
        // Has to match the key initData uses; otherwise the account comes back null and no amount
        // is written.
        args.putSerializable("accountInfo", accountInfo);
        f.setArguments(args);
        return f;
    }

    @Override
    public void handleUiMessage(Message msg) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_stock_rmb;
    }


    @Override
    public void initViews() {
        tvRmb = (TextView) rootView.findViewById(R.id.tv_rmb);
        tvRmb.setText("  美元账户");
        tvZZC = (TextView) rootView.findViewById(R.id.tv_zzc);
        tvFdyk = (TextView) rootView.findViewById(R.id.tv_fdyk);
        tvZsz = (TextView) rootView.findViewById(R.id.tv_zsz);
        tvKqzj = (TextView) rootView.findViewById(R.id.tv_kqzj);
        tvKyzj = (TextView) rootView.findViewById(R.id.tv_kyzj);
        tvYk = (TextView) rootView.findViewById(R.id.tv_yk);

        tv_zzcText = (TextView) rootView.findViewById(R.id.tv_zzc_text);
        tv_fdykText = (TextView) rootView.findViewById(R.id.tv_fdyk_text);
        tv_zszText = (TextView) rootView.findViewById(R.id.tv_zsz_text);
        tv_kqzjText = (TextView) rootView.findViewById(R.id.tv_kqzj_text);
        tv_kyzjText = (TextView) rootView.findViewById(R.id.tv_kyzj_text);
        tv_ykText = (TextView) rootView.findViewById(R.id.tv_yk_text);
    }

    @Override
    public void initData() {
        // Uses views that initViews assigned, so initViews has to run before this.
        accountInfo = (AccountInfo) getArguments().getSerializable("accountInfo");
        // Creates filedValues, which the next block reads, so it cannot move below it.
        initFragment();

        // Indexes 0 to 5 are read as soon as one entry exists, so a non-empty config must supply
        // at least six, one per amount label.
        if (filedValues.size() > 0) {
            tv_zzcText.setText(filedValues.get(0));
            tv_fdykText.setText(filedValues.get(1));
            tv_zszText.setText(filedValues.get(2));
            tv_kqzjText.setText(filedValues.get(3));
            tv_kyzjText.setText(filedValues.get(4));
            tv_ykText.setText(filedValues.get(5));
        }

        if (accountInfo != null) {
            // Only an empty string is swapped for "0.0"; every other value, negative ones
            // included, is shown as received.
            tvZZC.setText("".equals(accountInfo.totalAssets) ? "0.0" : accountInfo.totalAssets);
            tvFdyk.setText("".equals(accountInfo.floatingProfit) ? "0.0" : accountInfo.floatingProfit);
            // profitLoss decides the floating-profit colour: containing "-" gives blue, otherwise
            // red, so "-0.8" is blue and "1.5" red.
            if(accountInfo.profitLoss.indexOf("-")!=-1){
                tvFdyk.setTextColor(getResources().getColor(R.color.text_blue));
            }else{
                tvFdyk.setTextColor(getResources().getColor(R.color.red));
            }
            tvZsz.setText("".equals(accountInfo.marketValue) ? "0.0" : accountInfo.marketValue);
            tvKqzj.setText("".equals(accountInfo.withdrawableFunds) ? "0.0" : accountInfo.withdrawableFunds);
            tvKyzj.setText("".equals(accountInfo.availableFunds) ? "0.0" : accountInfo.availableFunds);
            tvYk.setText("".equals(accountInfo.profitLoss) ? "0.0" : accountInfo.profitLoss);
        }
    }

    private void initFragment() {
        if (tradeConfig6 == null) {
            tradeConfig6 = app.getTradeCfg();
        }

        // Entry count from key "cn", default 0, in which case the loop is skipped and both lists
        // stay empty.
        int showCount = tradeConfig6.getInt("tra_股票持仓资金", "cn", 0);
        filedKeys = new ArrayList<Integer>();
        filedValues = new ArrayList<String>();

        for (int i = 0; i < showCount; i++) {
            // Key suffixes run from 1 to the count, so 2 entries means c1 and c2.
            String c = "c" + (i + 1);
            String field = tradeConfig6.getValue("tra_股票持仓资金", c, "");
            // Name from comma piece 1 of the entry; key from comma piece 3, split on ':' and
            // parsed as an int from its piece 1.
            String filedName = StockUtils.extractFieldByIndex(field, 1, ',');
            int filedKey = StockUtils.extractIntByIndex(StockUtils.extractFieldByIndex(field, 3, ','), 1, ':');
            LogUtils.info(TAG, "filedKey:" + filedKey);
            filedKeys.add(filedKey);
            filedValues.add(filedName);
        }
    }
}
