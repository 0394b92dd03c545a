/*
 * Hosts two contract-picking fragments behind two tabs and switches between them by hiding and
 * showing rather than replacing. initListeners builds the fragment list, reusing instances the
 * fragment manager already holds under tags tab0 and tab1. It then picks the starting tab from the
 * app's saved stock list and calls initApp, and each tab click sets selectedIndex and calls
 * initApp again. selectedIndex and lastIndex are shared by those paths and decide which fragment
 * is visible. Leaving through the back view sets result code 988.
 */
package com.sellalia.options.activity;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.pingan.paqq.R;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.options.fragment.ChooseAllContractFragment;
import com.sellalia.options.fragment.ChooseMineContractFragment;

import java.util.ArrayList;
import java.util.List;

public class ChooseContractActivity extends BaseActivity {

    /**
     * Index into tabViews and fragments of the tab to show: 0 for tv_zx, 1 for tv_all.
     */
    private int selectedIndex = 0;
    /**
     * Index last shown by initApp. -1 means nothing has been shown yet in this instance, which
     * makes initApp hide every already-added fragment instead of a single one.
     */
    private int lastIndex = -1;
    private List<Fragment> fragments;
    private TextView[] tabViews;
    private boolean hasZxStock = false;

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_choose_contract);
    }

    @Override
    protected void initViews() {
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(988);
                finish();
            }

        });
        tabViews = new TextView[2];
        tabViews[0] = (TextView) findViewById(R.id.tv_zx);
        tabViews[0].setOnClickListener(tabClickListener);
        tabViews[1] = (TextView) findViewById(R.id.tv_all);
        tabViews[1].setOnClickListener(tabClickListener);
    }

    @Override
    protected void initListeners() {
        fragments = new ArrayList<Fragment>();
        // Looking fragments up by tag first keeps the instances the fragment manager restores
        // after recreation, so no second copy is added to fl_content.
        Fragment mineFragment = getSupportFragmentManager().findFragmentByTag("tab0");
        fragments.add(mineFragment != null ? mineFragment : ChooseMineContractFragment.initFragment());
        Fragment allFragment = getSupportFragmentManager().findFragmentByTag("tab1");
        fragments.add(allFragment != null ? allFragment : ChooseAllContractFragment.initFragment());
        // Opens on tab 0 only if some entry in app.mZxStockInfos has type 18 or 19; otherwise,
        // including when the list is empty, it opens on tab 1.
        for (ZxStockInfo zxStockInfo : app.mZxStockInfos) {
            if (zxStockInfo.type == 18 || zxStockInfo.type == 19) {
                hasZxStock = true;
                break;
            }
        }
        if (hasZxStock) {
            selectedIndex = 0;
        } else {
            selectedIndex = 1;
        }
        initApp();
    }

    @Override
    protected void initEvents() {

    }

    @Override
    protected void initVariables() {

    }

    @Override
    protected void handleUiMessage(Message msg) {

    }

    /**
     * Does nothing while tabViews is not built or the chosen tab is already shown. Example: with
     * lastIndex 1, clicking tv_zx sets selectedIndex to 0. Tab 1 is deselected, set to size 16 and
     * its fragment hidden; tab 0 grows to 20, its fragment is added with tag tab0 if needed and
     * shown, and lastIndex becomes 0.
     */
    private void initApp() {
        if (tabViews == null || lastIndex == selectedIndex) return;

        tabViews[selectedIndex].setSelected(true);
        tabViews[selectedIndex].setTextSize(20);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        if (lastIndex != -1) {
            tabViews[lastIndex].setSelected(false);
            tabViews[lastIndex].setTextSize(16);
            fragmentTransaction.hide(fragments.get(lastIndex));
        } else {
            for (Fragment fragment : fragments) {
                if (fragment != fragments.get(selectedIndex) && fragment.isAdded()) {
                    fragmentTransaction.hide(fragment);
                }
            }
        }

        if (!fragments.get(selectedIndex).isAdded()) {
            // The tag built from the index matches the lookup in initListeners, which is what lets
            // a later instance find this fragment again.
            fragmentTransaction.add(R.id.fl_content, fragments.get(selectedIndex), "tab" + selectedIndex);
        }
        fragmentTransaction.show(fragments.get(selectedIndex)).commit();
        lastIndex = selectedIndex;
    }

    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.tv_zx) {
                selectedIndex = 0;
            } else if (id == R.id.tv_all) {
                selectedIndex = 1;
            }
            initApp();
        }
    };
}
