/*
 * Second-level screen for one instrument, which getCurrentStock reads as JSON from shared
 * preferences on every call. A bottom RadioGroup, built from the "sub" section of the ini file,
 * stays in step with a CustomViewPager: tab ids equal page indexes, checking a tab moves the
 * pager, and a swipe checks the matching tab. Tab 4 is gated by a login screen chosen by the
 * stock's market, and onActivityResult feeds its outcome back through handler codes -18 and -19. A
 * right drawer and the title-bar button add the stock to the app's self-select list or remove it,
 * then send a quote query.
 */
package com.sellalia.main.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pingan.paqq.R;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.bean.RawRequest;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.protocol.QuoteRequests;
import com.sellalia.common.view.CustomViewPager;
import com.sellalia.futures.trade.activity.QLFuturesLoginActivity;
import com.sellalia.futures.trade.fragment.FuturesOrderFragment;
import com.sellalia.hq.fragment.DetailFragment;
import com.sellalia.hq.fragment.DishFragment;
import com.sellalia.hq.fragment.KLineFragment;
import com.sellalia.hq.fragment.TrendFragment;
import com.sellalia.login.LoginForGPActivity;
import com.sellalia.login.LoginForQQActivity;
import com.sellalia.options.activity.ChooseContractActivity;
import com.sellalia.options.fragment.MenuRightFragment;
import com.sellalia.options.fragment.OrderOptionsFragment;
import com.sellalia.stock.fragment.SubjectFragment;
import com.sellalia.utils.CompoundDrawableUtils;
import com.sellalia.utils.IconResIds;
import com.sellalia.utils.LogUtils;
import com.sellalia.utils.StockUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 二级主界面 包括详情  五档  分时 K线 交易
 **/
public class SubMainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    private static final String TAG = SubMainActivity.class.getSimpleName();

    private RadioGroup tabGroup;
    private ImageView moreView;
    public ImageView refreshView;
    private ProgressBar progressBar;
    private CustomViewPager viewPager;

    private TextView titleView;
    private TextView backView;
    private DrawerLayout drawerLayout;
    public MenuRightFragment menuFragment;//右侧菜单

    /**
     * Number of tabs actually built; it is also the divisor for each tab's width.
     */
    private int menuCount = 0;
    /**
     * Index of the page treated as current: the title bar uses it, it is saved across recreation,
     * and handler messages are routed to the fragment at this index.
     */
    private int position = 0;

    private List<BaseFragment> fragments = new ArrayList<>();//切换的二级页面
    /**
     * Last tab whose switch was committed, or -1 before the first one; a cancelled login re-checks
     * this tab.
     */
    private int selectedIndex = -1;//选中菜单下标
    /**
     * Set only when the screen opens on tab 4, so cancelling that first login closes the screen
     * instead of returning to another tab.
     */
    private boolean finishOnCancel = false;//是否登陆取消使页面结束
    private boolean inSelfSelect = false;//是否加入自选

    /**
     * Kept in step by the drawer listener; onBackPressed reads it to close the drawer rather than
     * finish.
     */
    public boolean drawerOpen = false;//抽屉菜单打开状态
    public int checkedId = -1;//菜单选中id
    private RefreshListener refreshListener;
    /**
     * True only when the ini value HaveStock/isHave is 1 and the stock is in market 1 or 2; it
     * then removes one tab and skips the SubjectFragment page.
     */
    private boolean hasStockTab = false;// 判断该商户是否屏蔽股票

    @Override
    protected void initData(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Holds the saved position, the last selected tab or the starting tab.
            position = savedInstanceState.getInt("position");
            LogUtils.debug(TAG, "savedInstanceState index:" + position);
        }
        setContentView(R.layout.ql_activity_sub_main);
    }

    @Override
    protected void initViews() {
        titleView = (TextView) findViewById(R.id.tv_title);
        backView = (TextView) findViewById(R.id.tv_back);
        moreView = (ImageView) findViewById(R.id.iv_more);
        refreshView = (ImageView) findViewById(R.id.iv_refresh);
        progressBar = (ProgressBar) findViewById(R.id.mProgressBar);
        drawerLayout = (DrawerLayout) findViewById(R.id.id_drawerLayout);

        //禁止单独滑动
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);
        // Because the drawer is locked closed just above, it opens only through the openDrawer
        // call in initApp, never by swiping; the listener installed here tracks its state.
        initDrawer();
        tabGroup = (RadioGroup) findViewById(R.id.rl_btm);
        // The menu fragment is declared in the layout, so it is found by id rather than created,
        // and the self-select callback is attached at once so drawer clicks reach
        // toggleSelfSelect.
        menuFragment = (MenuRightFragment) getSupportFragmentManager().findFragmentById(R.id.id_right_menu);//右边菜单
        menuFragment.setOnSelfSelectClickListener(drawerCallback);//侧边栏添加自选回调
        viewPager = (CustomViewPager) findViewById(R.id.vp_content);
    }

    @Override
    protected void initListeners() {
        //该商户是否屏蔽股票
        ZxStockInfo currentStock = getCurrentStock();

        // Example: market 2 with HaveStock/isHave = 1 sets hasStockTab; market 18 leaves it false
        // whatever the ini file says.
        boolean tempStockSo = currentStock.market == 1 || currentStock.market == 2;
        int haveStock = app.getMIniFile().getInt("HaveStock", "isHave", 0);
        if (haveStock == 1 && tempStockSo) {
            hasStockTab = true;
        }

        // Tabs and pages must be built before the adapter is set, because the adapter takes its
        // page count from the same fragments list.
        initMenuTabs();
        // With five pages, a limit of 4 keeps every page alive whichever one is shown, so
        // switching tabs does not recreate fragments.
        viewPager.setOffscreenPageLimit(4);//详情 五档 分时 K线 交易
        viewPager.setAdapter(new FragmentAdapter(getSupportFragmentManager(), fragments));

        // Checking the tab whose id equals position runs the group's change listener when one is
        // set; if no button has that id, nothing is checked.
        View tabView = tabGroup.findViewById(position);
        if (tabView instanceof RadioButton) {
            ((RadioButton) tabView).setChecked(true);
        }
    }

    /**
     * 更新菜单按钮
     *
     * @param tab 0：详情 1：五档 2：分时，3：K线 4：交易
     */
    private void updateTitleBar(int tab) {
        // setMenuItems gets true only for markets 18 and 19; every other market gets false.
        ZxStockInfo stockInfo = getCurrentStock();
        if (stockInfo.market == 1 || stockInfo.market == 2) {
            menuFragment.setMenuItems(false);//股票
        } else if (stockInfo.market == 18 || stockInfo.market == 19) {
            menuFragment.setMenuItems(true);//期权
        } else {
            menuFragment.setMenuItems(false);//期货
        }

        // Self-select state is recomputed by matching codes against the app list, so each refresh
        // reflects changes made on other screens.
        inSelfSelect = false;
        for (ZxStockInfo info : app.mZxStockInfos) {//判断当前股票是否在自选列表中
            if (TextUtils.equals(info.code, stockInfo.code)) {
                inSelfSelect = true;
                break;
            }
        }
        menuFragment.setSelfSelected(inSelfSelect);//设置自选标示

        // On the trade tab the title shows the fund account of whichever side is logged in, and
        // the right button becomes a refresh that calls the registered RefreshListener; with no
        // listener set, a tap does nothing.
        if (tab == 4) {//交易
            if ((stockInfo.market == 18 || stockInfo.market == 19) && app.isTradeLogin) {
                //期权
                titleView.setText(app.qqAccountInfo.account.fundAccount);

            } else if ((stockInfo.market == 1 || stockInfo.market == 2) && app.isGpLogin) {
                //股票
                titleView.setText(app.gpAccountInfo.account.fundAccount);
            } else {
                titleView.setText(TextUtils.isEmpty(stockInfo.name) ? "" : stockInfo.name);
            }
            progressBar.setVisibility(View.GONE);
            refreshView.setImageResource(R.mipmap.tbt_refresh);
            refreshView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (refreshListener != null) {
                        refreshListener.onRefresh();
                    }
                }
            });

        } else {
            // On the other tabs the right button toggles self-select, and its icon shows removal
            // when the stock is already in the list.
            refreshView.setImageResource(inSelfSelect ? R.mipmap.btn_del_zx : R.mipmap.btn_add_zx);
            refreshView.setOnClickListener(refreshClickListener);

            String name = stockInfo == null ? "" : stockInfo.name;//商品名称 与自选打通时 传递过来的值没有商品名称
            titleView.setText(name);

        }
    }

    /**
     * 设置标题
     *
     * @param title
     */
    public void setTitle(String title) {
        titleView.setText(TextUtils.isEmpty(title) ? "" : title);
    }

    /**
     * 初始化菜单，动态添加底部按钮
     */
    private void initMenuTabs() {
        ColorStateList cs = getBaseContext().getResources().getColorStateList(
                R.color.btmbar_text_selector);

        // The "sub"/"num" value is the tab count; with hasStockTab one fewer is built, so a count
        // of 5 gives tabs 0 to 3.
        menuCount = iniFile.getInt("sub", "num", 0);
        if (hasStockTab) {
            menuCount = menuCount - 1;
        }

        for (int i = 0; i < menuCount; i++) {
            String menuKey = "menu" + (i + 1);
            String menuValue = iniFile.getValue("sub", menuKey, "");
            // Empty entries are skipped, but the loop index still advances, so later tabs keep ids
            // that match their slot numbers.
            if (menuValue.length() <= 0) {
                continue;
            }

            // Each entry is comma-separated: field 1 is the label and field 2 an index into
            // IconResIds.downIconIds for the tab's icon.
            String name = StockUtils.extractFieldByIndex(menuValue, 1, ',');
            int resId = StockUtils.extractIntByIndex(menuValue, 2, ',');

            RadioButton rbTab = new RadioButton(this);
            // The id equals the loop index, so tabGroup.findViewById(n) and
            // viewPager.setCurrentItem(n) refer to the same slot.
            rbTab.setId(i);
            rbTab.setButtonDrawable(android.R.color.transparent);
            CompoundDrawableUtils.setCompoundDrawables(appContext, rbTab, 0,
                    IconResIds.downIconIds[resId], 0, 0);

            rbTab.setCompoundDrawablePadding(5);
            rbTab.setGravity(Gravity.CENTER);
            rbTab.setText(name);
            rbTab.setTextColor(cs);
            rbTab.setBackgroundResource(R.color.btmbar_bg_selector);
            rbTab.setPadding(0, 15, 0, 10);
            // Each tab gets an equal share of the screen width: for example, 1080 px over 5 tabs
            // gives 216 px each.
            tabGroup.addView(rbTab, screenWidth / menuCount, ViewGroup.LayoutParams.WRAP_CONTENT);

        }
        //加载二级页面
        initFragments();
    }

    @Override
    protected void initEvents() {
        backView.setOnClickListener(clickListener);
        moreView.setOnClickListener(clickListener);
        tabGroup.setOnCheckedChangeListener(this);
        titleView.setOnClickListener(clickListener);
        viewPager.setOnPageChangeListener(new PageChangeListener());
        // When the pager asks for a login, markets 18/19 open the options login if isQQLogined is
        // false, and markets 1/2 open the stock login unless isGPDisconnect or hasStockTab is set;
        // both use request code 1.
        viewPager.setOnLoginListener(new CustomViewPager.OnLoginListener() {

            @Override
            public void onLogin() {//需要登录时 跳转至登录页面
                ZxStockInfo stockInfo = getCurrentStock();
                if ((stockInfo.market == 18 || stockInfo.market == 19) && !app.isQQLogined) {
                    Intent intent = new Intent(SubMainActivity.this, LoginForQQActivity.class);
                    intent.putExtra("from_which_page", 2);//检测到 判断弹框 直接进行登录
                    startActivityForResult(intent, 1);

                }

                if (stockInfo.market == 1 || stockInfo.market == 2) {
                    if (!app.isGPDisconnect && !hasStockTab) {
                        Intent intent = new Intent(SubMainActivity.this, LoginForGPActivity.class);
                        intent.putExtra("from_which_page", 2);//检测到 判断弹框 直接进行登录
                        startActivityForResult(intent, 1);

                    }

                }

            }
        });
    }

    @Override
    protected void initVariables() {
        // The starting tab comes from the "sub_index" extra and defaults to 0.
        position = getIntent().getIntExtra("sub_index", 0);
        if (position == 4) {//交易
            finishOnCancel = true;
        }
    }

    /**
     * 切换到交易页面并带入价格
     */
    public void showDishPrice(String price) {
        // Checking tab 4 runs the tab-change logic, which may open a login screen instead of
        // switching; the price is stored on the app either way.
        View tabView = tabGroup.findViewById(4);
        if (tabView instanceof RadioButton) {
            ((RadioButton) tabView).setChecked(true);
        }

        app.dishPrice = price;
    }

    @Override
    protected void handleUiMessage(Message msg) {
        LogUtils.info(TAG, "what:" + msg.what + " arg1:" + msg.arg1);

        switch (msg.what) {
            // After a cancelled login, this re-checks the last completed tab. With selectedIndex
            // -1, findViewById returns null and nothing is checked.
            case -18: {
                //取消
                View tabView = tabGroup.findViewById(selectedIndex);
                if (tabView instanceof RadioButton) {
                    ((RadioButton) tabView).setChecked(true);
                }
                break;
            }
            // Login succeeded: the tab-4 switch is rerun by calling onCheckedChanged directly,
            // without checking a button.
            case -19:
                //登陆成功
                onCheckedChanged(tabGroup, 4);
                break;
            case 101: {
                // Only the fragment at position gets the message; an out-of-range position drops
                // it.
                BaseFragment frag = position >= 0 && position < fragments.size() ? fragments.get(position) : null;
                if (frag != null) {
                    frag.handleUiMessage(msg);
                }
                break;
            }
            case 100:
                // The self-select reply ends the loading state that the drawer callback starts and
                // saves the list as JSON under "zx_data". Off the trade tab it also swaps the
                // progress bar back for the button, with an icon matching the new state.
                if (msg.arg1 == 53) {//自选查询应答
                    menuFragment.setLoading(false);
                    menuFragment.setSelfSelected(inSelfSelect);//设置自选标示
                    app.spUtils.putString("zx_data", new Gson().toJson(app.mZxStockInfos));
                    if (position != 4) {//交易页面不需要处理
                        progressBar.setVisibility(View.GONE);
                        refreshView.setVisibility(View.VISIBLE);
                        refreshView.setImageResource(inSelfSelect ? R.mipmap.btn_del_zx : R.mipmap.btn_add_zx);

                    }

                } else {
                    BaseFragment frag = position >= 0 && position < fragments.size() ? fragments.get(position) : null;
                    if (frag != null) {
                        frag.handleUiMessage(msg);
                    }

                }
                break;
            default:
                break;

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing the title bar on every resume picks up logins and self-select changes made on
        // other screens.
        updateTitleBar(position);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        LogUtils.info(TAG, "checkId:" + checkedId);
        ZxStockInfo stockInfo = getCurrentStock();
        LogUtils.info(TAG, "name:" + stockInfo.name + " market:" + (int) stockInfo.market);
        // The main branch runs when the current stock has a code or tab 4 is chosen. Otherwise tab
        // 4 is checked instead, which re-enters this method with 4, and a toast asks for a
        // selection.
        if (stockInfo.market == 1 && stockInfo.market == 2 && stockInfo.market == 18 && stockInfo.market == 19 || !TextUtils.isEmpty(stockInfo.code) || checkedId == 4) {
            boolean isNotQQLogined = !app.isTradeLogin && (stockInfo.market == 18 || stockInfo.market == 19);
            boolean isNotGPLogined = !app.isGpLogin && (stockInfo.market == 1 || stockInfo.market == 2);

            // Blocking swipes while tab 3 is checked keeps a user who is not logged in from
            // sliding from the KLineFragment page onto the trade page next to it.
            if (checkedId == 3 && (isNotQQLogined || isNotGPLogined)) {
                //未登录时禁止滑动到交易页面
                viewPager.setCanScroll(false);
            } else {
                viewPager.setCanScroll(true);
            }

            // For tab 4, each market group needs its own login: 18/19 open the options login, 1/2
            // open the stock login unless isGPDisconnect is set, and any other market opens the
            // futures login. The pager does not move while a login screen is open.
            if (checkedId == 4 && !app.isTradeLogin && (stockInfo.market == 18 || stockInfo.market == 19) && !app.isQQLogined) {//弹出对话框确定登录
                Intent intent = new Intent(this, LoginForQQActivity.class);
                intent.putExtra("from_which_page", 2);//检测到 判断弹框 直接进行登录
                startActivityForResult(intent, 1);
            } else if (checkedId == 4 && !app.isGpLogin && (stockInfo.market == 1 || stockInfo.market == 2) && !app.isGPDisconnect) {//弹出对话框确定登录
                Intent intent = new Intent(this, LoginForGPActivity.class);
                intent.putExtra("from_which_page", 2);//检测到 判断弹框 直接进行登录
                startActivityForResult(intent, 1);
            } else if (checkedId == 4 && !app.isFuturesLogin && (stockInfo.market != 1 && stockInfo.market != 2 && stockInfo.market != 18 && stockInfo.market != 19)) {//弹出对话框确定登录
                Intent intent = new Intent(this, QLFuturesLoginActivity.class);
                intent.putExtra("from_which_page", 2);//检测到 判断弹框 直接进行登录
                startActivityForResult(intent, 1);
            } else {
                this.checkedId = checkedId;
                viewPager.setCurrentItem(checkedId);
                // Re-selecting the current tab does nothing more. A new tab is committed only when
                // the stock has a code or is in market 7; otherwise a contract must be chosen
                // first.
                if (selectedIndex != checkedId) {
                    if (stockInfo != null && !TextUtils.isEmpty(stockInfo.code) || stockInfo.market == 7) {//任意合约code都不为null
                        selectedIndex = checkedId;//记住选中的二级菜单页面，登陆取消时使用
                        // position follows the committed tab, so the title bar and routed messages
                        // target that page.
                        position = selectedIndex;
                        updateTitleBar(position);
                    } else {
                        Intent intent = new Intent(this, ChooseContractActivity.class);
                        startActivityForResult(intent, 1);
                    }

                }
            }
        } else {
            //无任何合约信息 切换到交易页面
            View tabView = tabGroup.findViewById(4);
            if (tabView instanceof RadioButton) {
                ((RadioButton) tabView).setChecked(true);
            }

            showToast("请先选择期货");

        }
    }

    /**
     * 点击事件
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.tv_back) {
                finish();

            } else if (id == R.id.iv_more) {
                initApp();

            } else if (id == R.id.tv_title) {
                // Title clicks only log the last checked tab.
                LogUtils.info("checkId:", checkedId + "");
                if (checkedId == 4) {// 交易

                }

            }
        }
    };

    public View.OnClickListener refreshClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // The progress bar stands in for the button until the self-select reply arrives as
            // what 100 with arg1 53.
            progressBar.setVisibility(View.VISIBLE);
            refreshView.setVisibility(View.GONE);
            toggleSelfSelect();

        }
    };

    //抽屉菜单
    private MenuRightFragment.OnSelfSelectClickListener drawerCallback = new MenuRightFragment.OnSelfSelectClickListener() {

        @Override
        public void onSelfSelect(boolean isAdd) {
            // 自选
            inSelfSelect = isAdd;//抽屉回调自选菜单点击
            menuFragment.setLoading(true);
            toggleSelfSelect();

        }
    };

    public class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int index, float v, int offsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Checking the matching tab runs onCheckedChanged, so swipes go through the same login
            // and title logic as taps.
            View tabView = tabGroup.findViewById(position);
            if (tabView instanceof RadioButton) {
                ((RadioButton) tabView).setChecked(true);//自动更新checkedId
            }

        }

        @Override
        public void onPageScrollStateChanged(int index) {

        }
    }

    public class FragmentAdapter extends FragmentPagerAdapter {

        /**
         * This is the same list object as the activity's fragments, so pages added before
         * setAdapter are counted.
         */
        List<BaseFragment> fragments;

        public FragmentAdapter(FragmentManager fm, List<BaseFragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return getFragment(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        public BaseFragment getFragment(int position) {
            return fragments.get(position);
        }

    }

    //加载二级页面
    private void initFragments() {
        ZxStockInfo stockInfo = getCurrentStock();
        // Pages 0 to 3 are always DetailFragment, DishFragment, TrendFragment and KLineFragment,
        // matching tab ids 0 to 3; page 4 depends on the market.
        DetailFragment detailFragment = DetailFragment.initFragment();
        DishFragment dishFragment = DishFragment.initFragment();
        TrendFragment trendFragment = TrendFragment.initFragment();
        KLineFragment kLineFragment = KLineFragment.initFragment();
        fragments.add(detailFragment);
        fragments.add(dishFragment);
        fragments.add(trendFragment);
        fragments.add(kLineFragment);

        // Markets 1/2 get a SubjectFragment only when hasStockTab is false, so they have four
        // pages when it is set; 18/19 get an OrderOptionsFragment, and every other market gets a
        // FuturesOrderFragment.
        if (stockInfo.market == 1 || stockInfo.market == 2) {//股票
            if (!hasStockTab) {
                SubjectFragment subjectFragment = SubjectFragment.initFragment();
                fragments.add(subjectFragment);
            }
        } else if (stockInfo.market == 18 || stockInfo.market == 19) {//期权
            OrderOptionsFragment fragment = new OrderOptionsFragment();
            fragments.add(fragment);
        } else {
            FuturesOrderFragment fragment = new FuturesOrderFragment();
            fragments.add(fragment);

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.debug(TAG, "onActivityResult:" + resultCode);
        // 登陆成功
        if (resultCode == Activity.RESULT_OK) {
            // The switch to tab 4 is posted as -19 rather than done here, so it runs later in
            // handleUiMessage.
            handler.sendEmptyMessage(-19);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            // finishOnCancel chooses between leaving the screen and re-checking the last committed
            // tab through -18.
            if (finishOnCancel) {//取消设置 是否使 页面finish
                finish();
            } else {//取消
                handler.sendEmptyMessage(-18);
            }

        } else if (resultCode == 222) {

        } else if (resultCode == 989) {
            // Code 989 reruns the trade switch and also forwards the result to the current page's
            // fragment.
            handler.sendEmptyMessage(-19);
            if (position >= 0 && position < fragments.size()) {
                BaseFragment fragment = fragments.get(position);
                fragment.onActivityResult(requestCode, resultCode, data);
            }

        } else if (resultCode == 988 && requestCode == 1) {//接收到988信息，关闭页面
            finish();

        }
    }

    /**
     * 打开抽屉侧边菜单
     */
    public void initApp() {
        drawerLayout.openDrawer(Gravity.RIGHT);
    }

    /**
     * 关闭抽屉侧边菜单
     */
    public void getCurrentStockDrawerClose() {
        drawerLayout.closeDrawer(Gravity.RIGHT);
    }

    /**
     * 初始化抽屉菜单
     */
    private void initDrawer() {
        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {

            @Override
            public void onDrawerClosed(View drawerView) {
                LogUtils.debug(TAG, "抽屉菜单 关闭");
                drawerOpen = false;
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                LogUtils.debug(TAG, "抽屉菜单 打开");
                drawerOpen = true;
                // The fund accounts are copied into the app fields each time the drawer opens.
                app.QQZJZH = app.qqAccountInfo.account.fundAccount;
                app.GPZJZH = app.gpAccountInfo.account.fundAccount;
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // The content slides left with the drawer: a 300 px drawer that is half open
                // shifts the first child by -150 px.
                drawerLayout.getChildAt(0).setTranslationX(-drawerView.getMeasuredWidth() * slideOffset);
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });

    }

    /**
     * 自选
     */
    private void toggleSelfSelect() {
        LogUtils.debug(TAG, "是否已加入自选:" + inSelfSelect);
        ZxStockInfo stockInfo = getCurrentStock();
        if (inSelfSelect) {//删除自选
            inSelfSelect = false;
            // Only the first entry with the same code is removed; breaking right after remove
            // stops the for-each from iterating over the changed list.
            for (ZxStockInfo info : app.mZxStockInfos) {
                if (TextUtils.equals(info.code, stockInfo.code)) {
                    app.mZxStockInfos.remove(info);
                    break;
                }
            }
        } else {//添加自选
            inSelfSelect = true;
            app.mZxStockInfos.add(stockInfo);
        }

        // The query carries the whole code list after the change, and this activity's handler
        // receives the reply.
        app.mHqNet.setHandler(handler);//添加自选 发送查询信息
        RawRequest data = new RawRequest();
        data.codeList = app.getZxCodeList();
        // An empty list is sent as an empty string, so removing the last stock still sends a
        // query.
        if (TextUtils.isEmpty(data.codeList)) {
            data.codeList = "";
        }

        QuoteRequests.sendRawQuery(app.mHqNet, data);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first and finishes only when the drawer is closed.
        if (drawerOpen) {
            getCurrentStockDrawerClose();
        } else {
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves position; initData restores it into position.
        outState.putInt("position", position);
    }

    /**
     * 获取当前选中的股票
     *
     * @return 当前选中的股票
     */
    public ZxStockInfo getCurrentStock() {
        // A fresh object is parsed from the "hyinfo" JSON on every call, so edits to the returned
        // object are not stored; an empty value gives null.
        String content = app.spUtils.getString("hyinfo");
        return TextUtils.isEmpty(content) ? null : new Gson().fromJson(content, ZxStockInfo.class);
    }

    /**
     * The trade tab's refresh button calls this listener; while it is null the button does
     * nothing.
     */
    public void setRefreshListener(RefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    public interface RefreshListener {
        void onRefresh();
    }

}
