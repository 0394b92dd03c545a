/*
 * Runs the app's main screen. The bottom tab bar is built from ini-file menu entries, and each
 * button's id is its position, which also indexes the fragments list. initData builds the buttons,
 * fills fragments through initScreenSize and checks the restored tab. onCheckedChanged then hides
 * the shown fragment and shows the chosen one, first sending the trade tab to a login screen when
 * no login fits. Login outcomes return through onActivityResult, handler messages -19 and -18, and
 * sticky LoginEvents. When the shared menu list is empty, a quote request is sent, and its reply
 * fills and saves that menu.
 */
package com.sellalia.main.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.gson.Gson;
import com.pingan.paqq.R;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.bean.SecurityInfo;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.protocol.QuoteRequests;
import com.sellalia.common.service.ImportantNoticeService;
import com.sellalia.hq.fragment.QQBDFragment;
import com.sellalia.hq.fragment.ZxFragment;
import com.sellalia.login.LoginEvent;
import com.sellalia.login.LoginForQQActivity;
import com.sellalia.login.QLLoginForAllActivity;
import com.sellalia.main.fragment.MoreFragment;
import com.sellalia.main.fragment.SettingFragment;
import com.sellalia.main.fragment.SyFragment;
import com.sellalia.main.fragment.TradeFragment;
import com.sellalia.policy.fragment.PolicySelectFragment;
import com.sellalia.utils.CompoundDrawableUtils;
import com.sellalia.utils.IconResIds;
import com.sellalia.utils.LogUtils;
import com.sellalia.utils.StockUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements the RadioGroup listener, so taps on the bar and the direct calls made from handlers
 * and events both go through onCheckedChanged.
 */
public class QLMainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
    private static final String TAG = QLMainActivity.class.getSimpleName();

    /**
     * Assigned in initView, so initView must run before initData adds the buttons to it.
     */
    private RadioGroup bottomRadioGroup;

    /**
     * Taken from [main] num; zero builds no buttons.
     */
    private int menuCount = 0;

    /**
     * Starts at 0, so the first back press is always more than 2000 ms after it and only shows the
     * toast.
     */
    private long lastBackPressTime = 0;

    /**
     * Position k holds the fragment for button id k. Five entries are added, so a button id of 5
     * or more makes get(checkedId) throw.
     */
    public List<BaseFragment> fragments = new ArrayList<BaseFragment>();

    /**
     * -1 means no fragment is shown yet, so the first switch has nothing to hide.
     */
    private int currentIndex = -1;
    /**
     * Defaults to 0, so a fresh start checks the first button.
     */
    private int restoredPosition = 0;

    private TradeFragment tradeFragment = null;

    /**
     * The menuId of the entry whose name matches the trade literal. It stays -1 when there is
     * none, and no button id (0 upward) equals -1.
     */
    private int tradeId = -1;

    /**
     * Set only when [HaveStock] isHave is exactly 1; it picks which login flow guards the trade
     * tab.
     */
    private boolean haveStock = false;

    @Override
    public void inflateLayout(Bundle savedInstanceState) {
        // Only the position is restored here; initData applies it through selectTab once the
        // buttons exist.
        if (savedInstanceState != null) {
            restoredPosition = savedInstanceState.getInt("position");
            LogUtils.debug(TAG, "savedInstanceState index:" + currentIndex);
        }

        setContentView(R.layout.ql_activity_main);

        // Makes sure the list exists, so the size check below and the later get(i) calls cannot
        // hit null.
        if (app.mTMenu.pendingOrders == null) {
            Log.i(TAG, "inflateLayout: qlApp.mTMenu.menuList is null");
            app.mTMenu.pendingOrders = new ArrayList<>();
        }
        // An empty menu triggers the quote request, whose reply arrives as message 100.
        if (app.mTMenu.pendingOrders.size() == 0) {
            initApp();
        }
    }

    @Override
    public void initView() {
        LogUtils.info(TAG, "----initView----");
        bottomRadioGroup = (RadioGroup) findViewById(R.id.rl_btm);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LogUtils.info(TAG, "----onConfigurationChanged----");
    }

    private void initApp() {
        LogUtils.info(TAG, "开始请求T型菜单数据");
        // The handler is set on the quote network object before sending, so the reply reaches this
        // activity's handleMessage.
        app.mHqNet.setHandler(handler);
        QuoteRequests.sendIndexQuery26(app.mHqNet,
                app.getMIniFile().getInt("market", "bd", 0), 0);
    }

    @Override
    public void initData() {
        LogUtils.info(TAG, "----initData----");
        ColorStateList textColor = getBaseContext().getResources().getColorStateList(R.color.btmbar_text_selector);

        // Entries are read as menu1..menuN, one-based, while button ids count from zero.
        menuCount = iniFile.getInt("main", "num", 0);
        int haveStockValue = iniFile.getInt("HaveStock", "isHave", 0);
        if (haveStockValue == 1) {
            haveStock = true;
        }
        for (int i = 0; i < menuCount; i++) {
            String menuVal = iniFile.getValue("main", "menu" + (i + 1), "");
            // Empty entries are skipped but i still advances, so ids can have gaps. For example,
            // with num=3 and menu2 empty, the buttons get ids 0 and 2.
            if (menuVal.length() > 0) {
                String menuName = StockUtils.extractFieldByIndex(menuVal, 1, ',');
                int menuId = StockUtils.extractIntByIndex(menuVal, 2, ',');

                if (menuName.equals("交易")) {
                    tradeId = menuId;
                }
                RadioButton radioButton = new RadioButton(this);
                // The id is the position i, not menuId; onCheckedChanged uses it as the fragment
                // index.
                radioButton.setId(i);

                // A transparent button drawable hides the radio circle, leaving only the icon
                // above the text.
                radioButton.setButtonDrawable(android.R.color.transparent);
                // menuId indexes upIconIds, so it must lie within that array.
                CompoundDrawableUtils.setCompoundDrawables(appContext, radioButton,
                        0, IconResIds.upIconIds[menuId], 0, 0);
                radioButton.setCompoundDrawablePadding(10);
                radioButton.setGravity(Gravity.CENTER);
                radioButton.setText(menuName);
                radioButton.setTextColor(textColor);
                radioButton.setBackgroundResource(R.color.btmbar_bg_selector);
                radioButton.setPadding(0, 10, 0, 10);
                // Weight 1.0 on every button makes them share the bar's width equally.
                RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(
                        RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.MATCH_PARENT, 1.0f);
                bottomRadioGroup.addView(radioButton, layoutParams);
            }
        }
        // The fragments are created before a tab is checked, so any onCheckedChanged call reads a
        // filled list.
        initScreenSize();
        selectTab(restoredPosition);

        // The notice is shown once, then cleared so a later initData does not show it again.
        if (!TextUtils.isEmpty(app.notificationMsg)) {
            showDialog("重要通告", app.notificationMsg, true);
            app.notificationMsg = "";
        }
    }

    @Override
    public void initListener() {
        bottomRadioGroup.setOnCheckedChangeListener(this);
    }

    @Override
    public void onInitFinished() {
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case -18:
                // RadioGroup fires its listener only when the checked id changes, so re-checking
                // currentIndex just realigns the buttons. With currentIndex -1, findViewById returns
                // null and nothing happens.
                selectTab(currentIndex);
                break;
            case -19:
                // Sent after a login activity returns RESULT_OK: the tab switch is run again for
                // the trade tab.
                onCheckedChanged(bottomRadioGroup, tradeId);
                break;
            case 100:
                // arg1 36 marks the menu quote reply; other replies carried by message 100 are
                // ignored.
                if (msg.arg1 == 36) {
                    LogUtils.debug(TAG, "T型数据获取成功");
                    int i = 0;
                    // Stocks are matched to menu entries by position; stocks beyond menuList
                    // (all of them while it is still empty) name no entry.
                    List<SecurityInfo> stocks = (List<SecurityInfo>) msg.obj;
                    for (SecurityInfo stock : stocks) {
                        if (i < app.mTMenu.pendingOrders.size()) {
                            app.mTMenu.pendingOrders.get(i).name = stock.securityCode;
                            // The price (field 5 of the menu's [145,36]) is stored as a scaled
                            // integer, for example 2345 with state 3 gives 2.345.
                            app.mTMenu.pendingOrders.get(i).price = (stock.tradeDate * 1.0) / Math.pow(10, stock.state);
                        }
                        // The is_add flag lets only one default watchlist entry be added, ever. If
                        // a reply holds both 510180 and 510050, only the one met first is added,
                        // and later stocks and later replies add none.
                        if (!app.spUtils.getBoolean("is_add")) {
                            if (stock.securityName.equals("510180")) {
                                ZxStockInfo zx = new ZxStockInfo();
                                zx.code = stock.securityName;
                                zx.market = stock.dataType;
                                app.mZxStockInfos.add(zx);
                                app.spUtils.putBoolean("is_add", true);
                            } else if (stock.securityName.equals("510050")) {
                                ZxStockInfo zx = new ZxStockInfo();
                                zx.code = stock.securityName;
                                zx.market = stock.dataType;
                                app.mZxStockInfos.add(zx);
                                app.spUtils.putBoolean("is_add", true);
                            }
                        }
                        i++;
                    }
                    // The updated menu is saved as JSON under txbj_menu after every entry has been
                    // written.
                    app.spUtils.putString("txbj_menu", new Gson().toJson(app.mTMenu));
                    // 开启重要通告
                    if (app.getMIniFile().getInt("OpenImportantNotice", "openNotice", -1) == 0) {
                        Intent intent1 = new Intent(this, ImportantNoticeService.class);
                        startService(intent1);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Checks the button whose id is position; ids with no button, such as -1 or a skipped entry,
     * change nothing.
     */
    public void selectTab(int position) {
        if (bottomRadioGroup != null) {
            View view = bottomRadioGroup.findViewById(position);
            if (view instanceof RadioButton) {
                ((RadioButton) view).setChecked(true);
            }
        }
    }

    /**
     * Fills fragments in fixed tab order: positions 0 to 4 match button ids 0 to 4.
     */
    private void initScreenSize() {
        SyFragment syFragment = new SyFragment();
        ZxFragment zxFragment = new ZxFragment().setShowBack(false);
        QQBDFragment jbmmFragment = new QQBDFragment();
        new PolicySelectFragment();
        new MoreFragment();
        Bundle data = new Bundle();
        data.putBoolean("isshowback", false);
        SettingFragment settingFragment = SettingFragment.newInstance(data);

        iniFile.getInt("login", "qsdm", 0);

        fragments.add(syFragment);
        fragments.add(zxFragment);
        fragments.add(jbmmFragment);
        // Kept in a field so onCheckedChanged can read and set its currentTab.
        tradeFragment = new TradeFragment();
        fragments.add(tradeFragment);
        fragments.add(settingFragment);
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        LogUtils.info(TAG, "onCheckedChanged--->checkedId:" + checkedId + ",交易入口tradeId====>" + tradeId);
        // With haveStock, choosing the trade tab with no trade login while the trade fragment is
        // on tab 0 opens the login screen for request code 1. It returns before switching, and the
        // result comes back through onActivityResult.
        if (haveStock) {
            if (checkedId == tradeId && !app.isTradeLogin && tradeFragment != null && tradeFragment.currentTab == 0) {
                Intent intent = new Intent(this, LoginForQQActivity.class);
                intent.putExtra("from_which_page", 9);
                startActivityForResult(intent, 1);
                return;
            }
        } else {
            // Without haveStock, LoginWay is derived for the trade tab: 0 when neither login is
            // active, else 2 if isGpLogin (trade tab 1), else 1 (tab 0). isGpLogin wins when both
            // are set.
            if (checkedId == tradeId) {
                LogUtils.info(TAG, "LoginWay:" + app.LoginWay);
                if (!app.isTradeLogin && !app.isGpLogin) {
                    app.LoginWay = 0;
                } else {
                    if (app.isGpLogin) {
                        app.LoginWay = 2;
                        tradeFragment.currentTab = 1;
                    } else {
                        app.LoginWay = 1;
                        tradeFragment.currentTab = 0;
                    }
                }
            }

            // LoginWay 0 opens the combined login screen without a result; its outcome arrives as
            // a sticky LoginEvent.
            if (checkedId == tradeId && app.LoginWay == 0) {
                Intent intent = new Intent(this, QLLoginForAllActivity.class);
                startActivity(intent);
                return;
            }
        }

        // Re-checking the current id does nothing. Otherwise, for example going from 0 to 3, it
        // hides fragments[0], adds fragments[3] to fl_content the first time only, shows it, and
        // records 3.
        if (currentIndex != checkedId) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (currentIndex != -1) {
                transaction.hide(fragments.get(currentIndex));
            }
            if (!fragments.get(checkedId).isAdded()) {
                transaction.add(R.id.fl_content, fragments.get(checkedId));
            }
            transaction.show(fragments.get(checkedId)).commit();
            currentIndex = checkedId;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.debug(TAG, "onActivityResult");
        // The handler messages run after this callback returns: OK retries the trade tab (-19),
        // while cancel puts the check back on the current tab (-18).
        if (resultCode == Activity.RESULT_OK) {
            handler.sendEmptyMessage(-19);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            handler.sendEmptyMessage(-18);
        }
        // Passes the result to the visible fragment. With currentIndex -1, get(-1) throws and the
        // catch drops it.
        try {
            fragments.get(currentIndex).onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
        }
    }

    @Override
    public void onBackPressed() {
        // In SDK mode one press finishes the activity at once.
        if (app.getIsOpenSdk()) {
            finish();
        } else {
            // A press at time t shows the toast; a second press at t+1500 finishes and ends the
            // process, while one at t+2500 only shows the toast again.
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                showToast("再按一次退出程序");
                lastBackPressTime = System.currentTimeMillis();
            } else {
                finish();
                System.exit(0);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // A saved -1 restores no selection, because selectTab ignores a missing button id.
        outState.putInt("position", currentIndex);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both timeout flags are cleared, then tab 0 is run through the switch and the bar's check
        // is realigned with currentIndex.
        if (app.IsQQTimeOut || app.IsGPTimeOut) {
            if (app.IsQQTimeOut)
                app.IsQQTimeOut = false;
            if (app.IsGPTimeOut)
                app.IsGPTimeOut = false;
            onCheckedChanged(bottomRadioGroup, 0);
            selectTab(currentIndex);
        }
    }

    // Sticky: the login screens post while this activity is paused (unregistered); it takes the
    // event when it resumes.
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(LoginEvent msg) {
        // Removing the sticky event stops it from being delivered again at the next registration.
        EventBus.getDefault().removeStickyEvent(msg);
        switch (msg.getType()) {
            // Types 1 and 2 set LoginWay and run the switch to the trade tab again; type 0 only
            // puts the check back on the current tab.
            case 1:
                app.LoginWay = 1;
                onCheckedChanged(bottomRadioGroup, tradeId);
                break;
            case 2:
                app.LoginWay = 2;
                onCheckedChanged(bottomRadioGroup, tradeId);
                break;
            case 0:
                selectTab(currentIndex);
                break;
            default:
                break;
        }
        LogUtils.info(TAG, "LoginWay:" + app.LoginWay);
    }
}
