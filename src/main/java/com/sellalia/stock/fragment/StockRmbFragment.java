/*
 * Shows the renminbi fund summary of a stock account in the same way as the other currency
 * fragments here. It uses the shared layout and the shared config section, and its title text
 * names the account. newInstance places an AccountInfo in the arguments, initViews binds the
 * amount views, their label views and the title, and initData fills the labels from the trade
 * config and the amounts from the account. handleUiMessage does nothing, so the values are written
 * once and are not refreshed by messages.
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
 * 人民币账户资金
 */
public class StockRmbFragment extends BaseFragment {
    private static final String TAG = StockRmbFragment.class.getSimpleName();

    private AccountInfo accountInfo;

    private TextView tvRmb;
    private TextView tvZZC;
    private TextView tvFdyk;
    private TextView tvZsz;
    //可取资金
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
     * Taken from the application only when still null, so repeated initFragment calls on this
     * instance share one config object.
     */
    private IniConfig tradeConfig5 = null;

    /**
     * Built side by side by initFragment, one element per configured entry, in config order.
     */
    private ArrayList<Integer> filedKeys;
    private ArrayList<String> filedValues;

    @Override
    public void handleUiMessage(Message msg) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_stock_rmb;
    }

    public static StockRmbFragment newInstance(AccountInfo accountInfo) {
        StockRmbFragment f = new StockRmbFragment();
        Bundle args = new Bundle();
        // initData reads the account back under this same key; a mismatch makes it null and all
        // amount views stay as laid out.
        args.putSerializable("accountInfo", accountInfo);
        f.setArguments(args);
        return f;
    }

    @Override
    public void initViews() {
        tvRmb = (TextView) rootView.findViewById(R.id.tv_rmb);
        tvRmb.setText("  人民币账户");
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
        // Every view touched from here on was looked up in initViews, which therefore has to come
        // first.
        accountInfo = (AccountInfo) getArguments().getSerializable("accountInfo");
        // The label block just below reads filedValues, which is created only inside initFragment.
        initFragment();

        // Positions 0 through 5 are read once the list is non-empty, so the config needs six or
        // more entries whenever it has any.
        if (filedValues.size() > 0) {
            tv_zzcText.setText(filedValues.get(0));
            tv_fdykText.setText(filedValues.get(1));
            tv_zszText.setText(filedValues.get(2));
            tv_kqzjText.setText(filedValues.get(3));
            tv_kyzjText.setText(filedValues.get(4));
            tv_ykText.setText(filedValues.get(5));
        }

        if (accountInfo != null) {
            // Each amount falls back to "0.0" only for an empty string; other text goes to the
            // view as it is.
            tvZZC.setText("".equals(accountInfo.totalAssets) ? "0.0" : accountInfo.totalAssets);
            tvFdyk.setText("".equals(accountInfo.floatingProfit) ? "0.0" : accountInfo.floatingProfit);
            // Colour for the floating-profit view depends on whether profitLoss contains "-": blue
            // if so, red otherwise, so "-3.2" shows blue and "5" shows red.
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
        if (tradeConfig5 == null) {
            tradeConfig5 = app.getTradeCfg();
        }

        // Number of entries comes from key "cn", defaulting to 0, which reads nothing and leaves
        // the labels untouched.
        int showCount = tradeConfig5.getInt("tra_股票持仓资金", "cn", 0);
        filedKeys = new ArrayList<Integer>();
        filedValues = new ArrayList<String>();

        for (int i = 0; i < showCount; i++) {
            // Entry keys start at c1, e.g. a count of 3 reads c1, c2 and c3.
            String c = "c" + (i + 1);
            String field = tradeConfig5.getValue("tra_股票持仓资金", c, "");
            // Label text is comma piece 1 of the entry; the int key is taken from comma piece 3,
            // then from its piece 1 after a ':' split.
            String filedName = StockUtils.extractFieldByIndex(field, 1, ',');
            int filedKey = StockUtils.extractIntByIndex(StockUtils.extractFieldByIndex(field, 3, ','), 1, ':');
            LogUtils.info(TAG, "filedKey:" + filedKey);
            filedKeys.add(filedKey);
            filedValues.add(filedName);
        }
    }

}
