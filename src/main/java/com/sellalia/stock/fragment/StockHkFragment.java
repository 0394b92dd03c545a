/*
 * Shows the Hong Kong dollar fund summary of a stock account. newInstance stores an AccountInfo in
 * the arguments, and initViews looks up the amount and label views and sets the account title.
 * initData then reads the arguments back, loads the label texts from the trade config and writes
 * the amounts. The layout resource and config section are the same ones the other currency
 * fragments in this package use, so only the title text tells the screens apart. Nothing changes
 * after initData, because handleUiMessage ignores every message.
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
 * 港币账户资金
 */
public class StockHkFragment extends BaseFragment {
    private static final String TAG = StockHkFragment.class.getSimpleName();

    private AccountInfo accountInfo;

    private TextView tvRmb;
    private TextView tvZZC;
    private TextView tvFdyk;
    private TextView tvZsz;
    private TextView tvKqzj;
    //可用资金
    private TextView tvKyzj;
    private TextView tvYk;
    private TextView tv_zzcText;
    private TextView tv_fdykText;
    private TextView tv_zszText;
    private TextView tv_kqzjText;
    private TextView tv_kyzjText;
    private TextView tv_ykText;

    /**
     * Fetched from the application on the first initFragment call and reused after that, while the
     * label lists are rebuilt on every call.
     */
    private IniConfig tradeConfig4 = null;

    /**
     * Parallel lists filled in config order by initFragment: entry i of each comes from config key
     * c(i+1).
     */
    private ArrayList<Integer> filedKeys;
    private ArrayList<String> filedValues;
    public static StockHkFragment newInstance(AccountInfo accountInfo) {
        StockHkFragment fragment = new StockHkFragment();
        Bundle args = new Bundle();
        // The key must match the one initData reads back; with any other key the lookup yields
        // null, the null check skips the block and every amount keeps its layout text.
        args.putSerializable("accountInfo", accountInfo);
        fragment.setArguments(args);
        return fragment;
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
        tvRmb.setText("  港币账户");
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
        // Relies on initViews having run first, since every view used below is assigned there.
        accountInfo = (AccountInfo) getArguments().getSerializable("accountInfo");
        // Must run before the label block, which reads the filedValues list that initFragment
        // creates.
        initFragment();

        // Labels are taken by position 0 to 5, each going to the label beside one amount, so a
        // config that lists any entries is expected to list at least six.
        if (filedValues.size() > 0) {
            tv_zzcText.setText(filedValues.get(0));
            tv_fdykText.setText(filedValues.get(1));
            tv_zszText.setText(filedValues.get(2));
            tv_kqzjText.setText(filedValues.get(3));
            tv_kyzjText.setText(filedValues.get(4));
            tv_ykText.setText(filedValues.get(5));
        }

        if (accountInfo != null) {
            // An empty string from the account is shown as "0.0"; any other text, a minus sign
            // included, is shown unchanged.
            tvZZC.setText("".equals(accountInfo.totalAssets) ? "0.0" : accountInfo.totalAssets);
            tvFdyk.setText("".equals(accountInfo.floatingProfit) ? "0.0" : accountInfo.floatingProfit);
            // The floating-profit view is coloured from profitLoss: text containing "-" turns it
            // blue, anything else red, e.g. "-12.50" gives blue and "0.0" gives red.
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

    /**
     * 读取资金字段配置
     */
    private void initFragment() {
        if (tradeConfig4 == null) {
            tradeConfig4 = app.getTradeCfg();
        }

        // The "cn" key gives how many entries to read; when it is absent, the default 0 leaves
        // both lists empty and the labels keep whatever text they already had.
        int showCount = tradeConfig4.getInt("tra_股票持仓资金", "cn", 0);
        filedKeys = new ArrayList<Integer>();
        filedValues = new ArrayList<String>();

        for (int i = 0; i < showCount; i++) {
            // Keys are numbered from 1, so a count of 6 reads c1 through c6.
            String c = "c" + (i + 1);
            String field = tradeConfig4.getValue("tra_股票持仓资金", c, "");
            // The display name is piece 1 of the comma-separated entry; the key is piece 3 of that
            // entry, split again on ':' and read as an int from piece 1.
            String filedName = StockUtils.extractFieldByIndex(field, 1, ',');
            int filedKey = StockUtils.extractIntByIndex(StockUtils.extractFieldByIndex(field, 3, ','), 1, ':');
            LogUtils.info(TAG, "filedKey:" + filedKey);
            filedKeys.add(filedKey);
            filedValues.add(filedName);
        }
    }
}
