/*
 * Hosts two child fragments, options trading at index 0 and stock trading at index 1, and switches
 * between them with two tab labels. A tab tap either starts a login screen or sets currentTab and
 * calls initFragment. initFragment compares selectedTab, the tab now shown, with currentTab, the
 * tab wanted, and hides one child and shows the other. Login screens answer with result codes 988
 * or 986, which set currentTab and send message 987; handleUiMessage reacts to 987 by calling
 * initFragment. onHiddenChanged hides both children, or re-shows the wanted one by forcing
 * selectedTab to the other index.
 */
package com.sellalia.main.fragment;

import android.content.Intent;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.pingan.paqq.R;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.login.LoginForGPActivity;
import com.sellalia.login.LoginForQQActivity;
import com.sellalia.main.activity.TradeActivity;
import com.sellalia.options.fragment.TradeOptionsFragment;
import com.sellalia.stock.fragment.TradeStockFragment;

import java.util.ArrayList;
import java.util.List;

public class TradeFragment extends BaseFragment {
    /**
     * Index of the wanted tab, used for both fragments and subViews: 0 is options, 1 is stock.
     */
    public int currentTab = 0;

    private List<Fragment> fragments;
    /**
     * Index of the tab on screen; initFragment does nothing while it equals currentTab, so callers
     * set it to the other index to force a redraw.
     */
    private int selectedTab = 0;

    private TradeOptionsFragment optionsFragment = null;
    private TradeStockFragment stockFragment = null;

    /**
     * Without the needed login flags, a tap starts a login activity with request code 1 and a page
     * number extra, and returns without switching; the switch comes later through
     * onActivityResult.
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_options:
                    // Options opens if either isTradeLogin or isQQLogined is set.
                    if (!app.isTradeLogin && !app.isQQLogined) {
                        Intent intent = new Intent(getActivity(), LoginForQQActivity.class);
                        intent.putExtra("from_which_page", 12);
                        startActivityForResult(intent, 1);
                        return;
                    }
                    currentTab = 0;
                    break;

                case R.id.tv_stock:
                    if (!app.isGpLogin && !app.isGPDisconnect) {
                        Intent intent = new Intent(getActivity(), LoginForGPActivity.class);
                        intent.putExtra("from_which_page", 10);
                        startActivityForResult(intent, 1);
                        return;
                    }
                    currentTab = 1;
                    break;
            }
            initFragment();
        }
    };

    private TextView[] subViews;

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_trade;
    }

    @Override
    public void initViews() {
        TextView tvBack = (TextView) rootView.findViewById(R.id.tv_back);
        // The back label is shown only in SDK mode or when the host activity is TradeActivity.
        if (!app.getIsOpenSdk() && !(getActivity() instanceof TradeActivity)) {
            tvBack.setVisibility(View.GONE);
        } else {
            tvBack.setVisibility(View.VISIBLE);
            tvBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });
        }

        // The order here must match the order of fragments in initData, since initFragment uses
        // one index for both arrays.
        subViews = new TextView[2];

        subViews[0] = (TextView) rootView.findViewById(R.id.tv_options);
        subViews[0].setOnClickListener(tabClickListener);
        subViews[1] = (TextView) rootView.findViewById(R.id.tv_stock);
        subViews[1].setOnClickListener(tabClickListener);

        // hide the stock tab when the config value is 1
        if (app.getMIniFile().getInt("HaveStock", "isHave", 0) == 1) {
            rootView.findViewById(R.id.iv_separate).setVisibility(View.GONE);
            subViews[1].setVisibility(View.GONE);
        }

        // Refreshes only the shown tab, and only when that tab's trade login flag is set, so
        // isQQLogined alone does not refresh options.
        rootView.findViewById(R.id.iv_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentTab == 0 && optionsFragment != null) {
                    if (app.isTradeLogin) {
                        optionsFragment.queryHoldings(true);
                    }
                } else if (currentTab == 1 && stockFragment != null) {
                    if (app.isGpLogin) {
                        stockFragment.refresh(true);
                    }
                }
            }
        });
    }

    @Override
    public void initData() {
        fragments = new ArrayList<>();

        optionsFragment = new TradeOptionsFragment();
        fragments.add(optionsFragment);

        stockFragment = new TradeStockFragment();
        fragments.add(stockFragment);

        // Forces selectedTab away from currentTab so initFragment does its work: with currentTab
        // 0, selectedTab becomes 1 and fragment 0 is added and shown.
        selectedTab = (currentTab == 0) ? 1 : 0;
        initFragment();
    }

    @Override
    public void handleUiMessage(Message msg) {
        if (msg.what == 987) {
            initFragment();
        }
    }

    public void initFragment() {
        // Nothing happens before the tab views exist or when the wanted tab is already shown.
        if (subViews == null || selectedTab == currentTab) {
            return;
        }

        subViews[currentTab].setSelected(true);
        subViews[currentTab].setTextSize(20);
        subViews[selectedTab].setSelected(false);
        subViews[selectedTab].setTextSize(16);

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.hide(fragments.get(selectedTab));
        // A child is added only the first time it is shown; later switches hide and show the same
        // instance, so it keeps its state.
        if (!fragments.get(currentTab).isAdded()) {
            transaction.add(R.id.fl_content, fragments.get(currentTab));
        }
        // commitAllowingStateLoss lets the switch go through even after the host state has been
        // saved, where commit would throw.
        transaction.show(fragments.get(currentTab)).commitAllowingStateLoss();
        selectedTab = currentTab;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (fragments == null || fragments.size() != 2) {
            return;
        }

        if (hidden) {
            for (Fragment fragment : fragments) {
                try {
                    // Each hide is its own transaction; a commit that throws ends the loop, so any
                    // later fragment stays as it was.
                    getChildFragmentManager().beginTransaction().hide(fragment).commit();
                } catch (Exception e) {
                    return;
                }
            }
        } else {
            // After both children were hidden, this makes initFragment show currentTab again.
            selectedTab = (currentTab == 0) ? 1 : 0;
            initFragment();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 988 selects the stock tab, 986 the options tab
        if (resultCode == 988) {
            currentTab = 1;
            // The tab itself changes only when handleUiMessage receives 987 and calls
            // initFragment.
            handler.sendEmptyMessage(987);
        } else if (resultCode == 986) {
            currentTab = 0;
            handler.sendEmptyMessage(987);
        }
    }
}
