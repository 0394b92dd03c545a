/*
 * Builds a bottom tab bar from the "trade" section of the ini config and links it to a ViewPager
 * of four trading fragments. initListeners fills the fragment list, then builds the tabs and
 * checks the first one, then attaches the adapter and the page listener. Each tab's id is its menu
 * index, which both listeners also use as the page index. As a result, tapping a tab moves the
 * pager, and swiping the pager checks the matching tab.
 */
package com.sellalia.options.qqtrade.activity;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.pingan.paqq.R;
import com.sellalia.common.adapter.TabFragmentAdapter;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.options.qqtrade.fragment.BankYanTransferFragment;
import com.sellalia.options.qqtrade.fragment.ExerciseFragment;
import com.sellalia.options.qqtrade.fragment.LockUnlockFragment;
import com.sellalia.options.qqtrade.fragment.OrderQqFragment;
import com.sellalia.utils.StockUtils;

import java.util.ArrayList;
import java.util.List;

public class TradeQqActivity extends BaseActivity {

    private RadioGroup tabGroup;
    private ViewPager viewPager;
    /**
     * Filled by initScreenSize. Its order is the page order: position 0 is the order page and
     * position 3 is the exercise page.
     */
    private List<Fragment> fragments = new ArrayList<>();

    private RadioGroup.OnCheckedChangeListener tabCheckListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // The checked id is the menu index given in initApp, so tab i shows page i.
            viewPager.setCurrentItem(checkedId);
        }
    };
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        // Checks the tab whose id is arg0. Tab ids are the menu index, so this holds even when a
        // menu entry was skipped as blank.
        @Override
        public void onPageSelected(int arg0) {
            View view = tabGroup.findViewById(arg0);
            if (view instanceof RadioButton) {
                ((RadioButton) view).setChecked(true);
            }
        }
        @Override
        public void onPageScrollStateChanged(int arg0) {}
    };

    @Override
    protected void initData(Bundle savedInstanceState) {
        // initViews looks up rg_btm and viewPager in this layout.
        setContentView(R.layout.ql_activity_trade_qq);
    }

    @Override
    protected void initVariables() {
    }

    @Override
    protected void initViews() {
        tabGroup = (RadioGroup) findViewById(R.id.rg_btm);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
    }

    @Override
    protected void initEvents() {
    }

    @Override
    protected void initListeners() {
        initScreenSize();
        initApp();
        setupViewPager();
    }

    @Override
    protected void handleUiMessage(Message message) {
    }

    private void initApp() {
        // One color state list is shared by every tab's text.
        ColorStateList csldata = getBaseContext().getResources().getColorStateList(R.color.btmbar_text_selector);

        // With a count of 0 the loop never runs, so no tab is built and the width division below
        // is never reached.
        int menuNum = iniFile.getInt("trade", "num", 0);
        for (int i = 0; i < menuNum; i++) {
            String key = "menu" + (i + 1);
            String value = iniFile.getValue("trade", key, "");
            // A blank entry is skipped, but its index still counts. Ids can therefore have gaps,
            // and every tab is still sized by menuNum.
            if (value.length() <= 0)
                continue;
            // The tab label is the first comma-separated field of the menu value.
            String label = StockUtils.extractFieldByIndex(value, 1, ',');
            StockUtils.extractIntByIndex(value, 2, ',');
            RadioButton rb = new RadioButton(this);
            // The id equals the menu index, so menu2 gets id 1 and maps to pager page 1.
            rb.setId(i);
            rb.setButtonDrawable(android.R.color.transparent);
            rb.setCompoundDrawablePadding(5);
            rb.setGravity(Gravity.CENTER);
            rb.setText(label);
            rb.setTextColor(csldata);
            rb.setBackgroundResource(R.color.btmbar_bg_selector);
            rb.setPadding(0, 15, 0, 10);
            // Each tab takes an equal share of the screen. For example, 1080 px with 4 entries
            // gives 270 px per tab.
            tabGroup.addView(rb, screenWidth / menuNum, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // The listener is attached before the first child is checked, so that check goes through
        // tabCheckListener and sets the pager item.
        tabGroup.setOnCheckedChangeListener(tabCheckListener);
        // If menu1 was blank, the first child has id 1, not 0, and checking it selects page 1.
        View childAt = tabGroup.getChildAt(0);
        if (childAt instanceof RadioButton) {
            ((RadioButton) childAt).setChecked(true);
        }
    }

    private void initScreenSize() {
        // Creates the four pages in the order the tab ids map to.
        OrderQqFragment fragment0 = new OrderQqFragment();
        BankYanTransferFragment fragment1 = new BankYanTransferFragment();
        LockUnlockFragment fragment2 = new LockUnlockFragment();
        ExerciseFragment fragment3 = new ExerciseFragment();
        fragments.add(fragment0);
        fragments.add(fragment1);
        fragments.add(fragment2);
        fragments.add(fragment3);
    }

    private void setupViewPager() {
        // A limit of 3 keeps all four pages alive while swiping.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(new TabFragmentAdapter(getSupportFragmentManager(), fragments));
        viewPager.addOnPageChangeListener(pageChangeListener);
    }
}
