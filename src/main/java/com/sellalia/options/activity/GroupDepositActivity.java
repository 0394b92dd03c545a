/*
 * Shows two combination-margin fragments in a shared container, chosen by two radio buttons.
 * initApp builds the fragment list, reusing instances found under tags tab0 and tab1.
 * onCheckedChanged hides the previous fragment, adds or shows the selected one and records it in
 * currentIndex. The back view simply finishes.
 */
package com.sellalia.options.activity;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pingan.paqq.R;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.options.fragment.CombinationFragment;
import com.sellalia.options.fragment.SeparateFragment;

import java.util.ArrayList;
import java.util.List;

/** 组合保证金
 */
public class GroupDepositActivity extends BaseActivity implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener {

    private static final String TAG = GroupDepositActivity.class
            .getSimpleName();
    private TextView titleView;
    private RadioGroup tabGroup;
    private List<BaseFragment> fragments;
    /**
     * -1 until the first tab switch, which tells onCheckedChanged to hide every other added
     * fragment rather than just the previous one.
     */
    private int currentIndex = -1;

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_group_deposit);
    }

    @Override
    protected void initViews() {
        tabGroup = (RadioGroup) findViewById(R.id.rg_tab);
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText("组合保证金");
    }

    @Override
    protected void initListeners() {
        initApp();
        // Checking the first button starts on CombinationFragment; the fragments must already
        // exist, which is why initApp runs first.
        final View view = tabGroup.getChildAt(0);
        if (view instanceof RadioButton) {
            ((RadioButton) view).setChecked(true);
        }
    }

    @Override
    protected void initEvents() {
        tabGroup.setOnCheckedChangeListener(this);
        findViewById(R.id.tv_back).setOnClickListener(this);
    }

    @Override
    protected void initVariables() {

    }

    @Override
    protected void handleUiMessage(Message msg) {

    }


    /**
     * rbtn_1 maps to index 0 and rbtn_2 to 1. Switching from 0 to 1 hides CombinationFragment,
     * adds SeparateFragment under tag tab1 if it is missing, shows it and stores 1; choosing the
     * tab already shown does nothing.
     */
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        final int index;
        if (i == R.id.rbtn_1) {
            index = 0;
        } else if (i == R.id.rbtn_2) {
            index = 1;
        } else {
            index = -1;
        }
        if (currentIndex != index) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            if (currentIndex != -1) {
                fragmentTransaction.hide(fragments.get(currentIndex));
            } else {
                for (BaseFragment fragment : fragments) {
                    if (fragment != fragments.get(index) && fragment.isAdded()) {
                        fragmentTransaction.hide(fragment);
                    }
                }
            }
            if (!fragments.get(index).isAdded()) {
                fragmentTransaction.add(R.id.fl_content, fragments.get(index), "tab" + index);
            }
            fragmentTransaction.show(fragments.get(index)).commit();
            currentIndex = index;
        }

    }

    /**
     * Index 0 is CombinationFragment and index 1 is SeparateFragment. The tag lookups mean a
     * recreated activity reuses fragments the manager kept instead of adding second copies.
     */
    private void initApp() {
        fragments = new ArrayList<>();
        CombinationFragment combinationFragment =
                (CombinationFragment) getSupportFragmentManager().findFragmentByTag("tab0");
        if (combinationFragment == null) {
            combinationFragment = new CombinationFragment();
        }
        SeparateFragment separateFragment =
                (SeparateFragment) getSupportFragmentManager().findFragmentByTag("tab1");
        if (separateFragment == null) {
            separateFragment = new SeparateFragment();
        }

        fragments.add(combinationFragment);
        fragments.add(separateFragment);
    }

    @Override
    public void onClick(View view) {
        finish();
    }
}
