/*
 * Lets the user pick, add or log out of saved option (QQ) and stock (GP) trading accounts, and
 * returns the choice to the calling activity. On each resume, initApp and refreshGpAccountList
 * rebuild two expandable lists from AccountGroup beans stored in preferences under numbered keys.
 * Each bean passes through addAccountToList, which filters it by page. The from_which_page_account
 * extra, kept in fromPage, decides which sections are visible and whether taps do anything.
 * Picking an account or pressing an add button finishes with result 577 and a fund account extra,
 * while back finishes with 578. Account counters are read from spUtils when the views are set up
 * and written back in onDestroy.
 */
package com.sellalia.main.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pingan.paqq.R;
import com.sellalia.common.adapter.CustomExpandableListView;
import com.sellalia.common.adapter.ExpandableAccountAdapter;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.AccountGroup;
import com.sellalia.common.bean.AccountItem;
import com.sellalia.utils.BeanStorage;
import com.sellalia.utils.PreferenceHelper;

import java.util.ArrayList;
import java.util.List;

public class AccountManageActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = AccountManageActivity.class.getSimpleName();
    private CustomExpandableListView accountListView;
    private LinearLayout layout_qq, layout_gp;
    /**
     * Adapter for the option list; initApp replaces it with a new instance on every rebuild.
     */
    ExpandableAccountAdapter accountAdapter;
    /**
     * 用来存储账户的信息
     */
    public Gson gson = new Gson();
    public PreferenceHelper storage;
    /**
     * Scratch bean that both loading loops overwrite; after a refresh it holds the last account
     * loaded, not a selected one.
     */
    AccountGroup account = new AccountGroup();
    /**
     * Created anew only in initApp, yet refreshGpAccountList appends to it as well, so initApp has
     * to run before that method.
     */
    private List<String> accountKeys;
    private TextView addButton;
    private TextView deleteButton;
    private TextView titleView;
    private TextView backView;
    /**
     * accountGroups and accountItems form a parallel pair for the option section: entry i of
     * accountItems lists the item account numbers of group i. addAccountToList and the clear calls
     * always change both lists together.
     */
    private List<AccountGroup> accountGroups;
    /**
     * Same parallel pairing as the option lists, here for the stock section that elv_qq shows.
     */
    private List<AccountGroup> accountGroups_gp;
    private List<List<String>> accountItems;
    private List<List<String>> accountItems_gp;
    private List<String> gp_zjzhs_temp;
    private ProgressDialog progressDialog = null;
    // 判断从哪里进入
    private int fromPage = -1;

    /**
     * Holds the stock (GP) account list that refreshGpAccountList builds; tv_qq_add and
     * tv_qq_delect likewise act on the stock account in onClick.
     */
    private CustomExpandableListView elv_qq;
    private TextView tv_qq_add, tv_qq_delect;
    private LinearLayout layout_qq_block;
    private LinearLayout layout_gp_block;

    @Override
    protected void initData(Bundle bundle) {
        setContentView(R.layout.ql_activity_account_manage);
    }

    @Override
    protected void initViews() {
        // Copies the fund accounts from app.qqAccountInfo and app.gpAccountInfo, and the stored
        // account counts, into the app. Both account objects must be non-null here, or the
        // dereference throws NullPointerException. onDestroy writes the counts back under the same
        // keys.
        app.QQZJZH = app.qqAccountInfo.account.fundAccount;
        app.GPZJZH = app.gpAccountInfo.account.fundAccount;
        app.COUNTQQ = app.spUtils.getInt("QQACCOUNTVELUE");
        app.COUNTGP = app.spUtils.getInt("GPACCOUNTVELUE");
        // Defaults to -1 when the caller sets no extra, in which case initScreenSize changes no
        // visibility.
        fromPage = getIntent().getIntExtra("from_which_page_account", -1);

        titleView = (TextView) findViewById(R.id.tv_title);
        backView = (TextView) findViewById(R.id.tv_back);
        accountListView = (CustomExpandableListView) findViewById(R.id.elv);
        addButton = (TextView) findViewById(R.id.tv_account_add);
        deleteButton = (TextView) findViewById(R.id.tv_account_delect);

        layout_qq = (LinearLayout) findViewById(R.id.layout_qq);
        layout_gp = (LinearLayout) findViewById(R.id.layout_gp);
        elv_qq = (CustomExpandableListView) findViewById(R.id.elv_qq);
        tv_qq_add = (TextView) findViewById(R.id.tv_account_qq_add);
        tv_qq_delect = (TextView) findViewById(R.id.tv_account_qq_delect);
        layout_qq_block = (LinearLayout) findViewById(R.id.layout_qq_block);
        layout_gp_block = (LinearLayout) findViewById(R.id.layout_gp_block);

        // 初始化存储
        storage = PreferenceHelper.getInstance(this);

        initScreenSize();
    }

    /**
     * 根据进入的页面显示或隐藏期权、股票区域
     */
    private void initScreenSize() {
        // 0 shows both header rows, while 1 and 11 hide them. 13 and 14 also hide them and show
        // only one of the two blocks. Any other value keeps the layout as inflated.
        if (fromPage == 0) {
            layout_qq.setVisibility(View.VISIBLE);
            layout_gp.setVisibility(View.VISIBLE);
        } else if (fromPage == 1) {
            layout_qq.setVisibility(View.GONE);
            layout_gp.setVisibility(View.GONE);
        } else if (fromPage == 11) {
            layout_qq.setVisibility(View.GONE);
            layout_gp.setVisibility(View.GONE);
        } else if (fromPage == 13) { // 只显示期权,不显示股票
            layout_gp_block.setVisibility(View.GONE);
            layout_qq_block.setVisibility(View.VISIBLE);
            layout_qq.setVisibility(View.GONE);
            layout_gp.setVisibility(View.GONE);
        } else if (fromPage == 14) {// 只显示股票,不显示期权
            layout_qq_block.setVisibility(View.GONE);
            layout_gp_block.setVisibility(View.VISIBLE);
            layout_qq.setVisibility(View.GONE);
            layout_gp.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initListeners() {
        titleView.setText("账户选择");
        // The four lists are created here and only cleared afterwards; both refresh methods do
        // nothing while the lists are still null.
        accountGroups = new ArrayList<AccountGroup>();
        accountItems = new ArrayList<List<String>>();

        accountGroups_gp = new ArrayList<AccountGroup>();
        accountItems_gp = new ArrayList<List<String>>();
    }

    /**
     * 刷新股票账号
     */
    private void refreshGpAccountList() {
        if (accountGroups_gp != null && accountItems_gp != null) {
            accountGroups_gp.clear();
            accountItems_gp.clear();
            gp_zjzhs_temp = new ArrayList<String>();
            // Walks keys from GP_Account(COUNTGP+1) down to GP_Account0 and skips missing ones.
            // With COUNTGP = 2 it tries GP_Account3, 2, 1, 0, so the highest-numbered stored
            // account becomes group 0.
            for (int i = app.COUNTGP + 1; i >= 0; i--) {
                // 判断当前这个KEY是否有值
                boolean hasKey = (BeanStorage.loadBean(gson, storage, "GP_Account" + i)) != null;
                if (hasKey) {
                    // Loads the bean a second time after the presence check, and the result
                    // replaces the shared account field.
                    account = BeanStorage.loadBean(gson, storage, "GP_Account" + i);
                    accountKeys.add("GP_Account" + i);
                    if (account != null) {
                        List<String> gdList = new ArrayList<String>();
                        for (AccountItem accountItem : account.items) {
                            gdList.add(accountItem.account);
                        }
                        addAccountToList(account, gdList, false);
                    }
                }
            }
            // A new adapter is built on every refresh with the current isGpLogin value and the
            // type argument 1 (initApp passes 0). The list therefore reflects the login state at
            // the moment of the call.
            ExpandableAccountAdapter expandableAccountAdapter = new ExpandableAccountAdapter(activity, accountGroups_gp,
                    accountItems_gp, app.isGpLogin, 1);
            elv_qq.setAdapter(expandableAccountAdapter);
            elv_qq.setGroupIndicator(null);
            elv_qq.setDivider(null);
            // Only group 0 is expanded, and only while logged in; a logged-out list starts with
            // every group collapsed.
            if (app.isGpLogin) {
                elv_qq.expandGroup(0);
            }

            // Every branch returns true to consume the tap, so ExpandableListView never toggles a
            // group itself. With fromPage 11 taps do nothing, and with COUNTGP 0 they are ignored.
            // While logged in, tapping group 0 only shows a toast; any other tap finishes with
            // that group's fund account.
            elv_qq.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {
                    // 来源为11时保持原有状态不做操作
                    if (fromPage == 11) {

                    } else {
                        if (app.COUNTGP == 0) {
                            return true;
                        }

                        if (groupPosition == 0) {
                            // 判断是否登陆
                            if (app.isGpLogin) {
                                showToast("该账号已登陆");
                            } else {
                                finishWithGpAccount(accountGroups_gp.get(groupPosition).account);
                            }
                        } else {
                            finishWithGpAccount(accountGroups_gp.get(groupPosition).account);
                        }
                    }
                    return true;
                }
            });
        }
    }

    /**
     * Rebuilds the option section the way refreshGpAccountList rebuilds the stock one, but also
     * creates accountKeys. Keys run from QQ_Account(COUNTQQ+1) down to QQ_Account0; for example,
     * COUNTQQ = 1 tries QQ_Account2, 1, 0.
     */
    public void initApp() {
        if (accountGroups != null && accountItems != null) {
            accountGroups.clear();
            accountItems.clear();
            accountKeys = new ArrayList<String>();
            for (int i = app.COUNTQQ + 1; i >= 0; i--) {
                boolean hasKey = (BeanStorage.loadBean(gson, storage, "QQ_Account" + i)) != null;
                if (hasKey) {
                    account = BeanStorage.loadBean(gson, storage, "QQ_Account" + i);
                    accountKeys.add("QQ_Account" + i);
                    if (account != null) {
                        List<String> zjList = new ArrayList<String>();
                        for (AccountItem accountItem : account.items) {
                            zjList.add(accountItem.account);
                        }
                        addAccountToList(account, zjList, true);
                    }
                }
            }
            accountAdapter = new ExpandableAccountAdapter(
                    activity, accountGroups,
                    accountItems, app.isTradeLogin, 0);
            accountListView.setAdapter(accountAdapter);
            accountListView.setGroupIndicator(null);
            accountListView.setDivider(null);

            if (app.isTradeLogin) {// 展开，如果有账户的话
                accountListView.expandGroup(0);
            }

            // Same click rules as the stock list, using COUNTQQ, isTradeLogin and
            // finishWithQqAccount instead.
            accountListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView v, View view, int groupPosition, long id) {
                    // 来源为11时保持原有状态不做操作
                    if (fromPage == 11) {

                    } else {
                        if (app.COUNTQQ == 0) {
                            return true;
                        }

                        if (groupPosition == 0) {
                            // 判断是否登陆
                            if (app.isTradeLogin) {
                                showToast("该账号已登陆");
                            } else {
                                finishWithQqAccount(accountGroups.get(groupPosition).account);
                            }
                        } else {
                            finishWithQqAccount(accountGroups.get(groupPosition).account);
                        }
                    }
                    return true;
                }
            });
        }
    }

    /**
     * Adds the group and its item list to the option pair when isQq is true, otherwise to the
     * stock pair. With fromPage 11, a group is kept only if its account equals
     * app.qqAccountInfo.account.fundAccount, whichever pair is chosen; other pages keep every
     * group. In that case account.account must be non-null, since equals is called on it.
     */
    private void addAccountToList(AccountGroup account, List<String> dataList, boolean isQq) {
        // 来源为11时只显示当前期权登录的账户
        boolean flag = true;
        if (fromPage == 11) {
            if (!account.account.equals(app.qqAccountInfo.account.fundAccount)) {
                flag = false;
            }
        }

        if (flag) {
            if (isQq) {
                accountGroups.add(account);
                accountItems.add(dataList);
            } else {
                accountGroups_gp.add(account);
                accountItems_gp.add(dataList);
            }
        }

    }

    @Override
    protected void initEvents() {
        backView.setOnClickListener(this);
        addButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        tv_qq_add.setOnClickListener(this);
        tv_qq_delect.setOnClickListener(this);
    }

    @Override
    protected void initVariables() {
    }

    @Override
    protected void handleUiMessage(Message msg) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Persists the counters under the keys initViews reads, so the next opening loops over the
        // same key range.
        app.spUtils.putInt("QQACCOUNTVELUE", app.COUNTQQ);
        app.spUtils.putInt("GPACCOUNTVELUE", app.COUNTGP);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // initApp runs first because it creates accountKeys, which refreshGpAccountList appends
        // to; in the other order the first resume would add to a null list.
        initApp();
        refreshGpAccountList();
    }

    @Override
    public void onClick(View view) {
        // 根据ID处理点击事件
        int id = view.getId();
        // Both add buttons finish with an empty fund account. Both delete buttons log out and then
        // store "0" as the login time, even when no account was logged in.
        if (id == R.id.tv_account_add) {
            finishWithQqAccount("");
        } else if (id == R.id.tv_account_delect) {
            logoutQqAccount();
            app.spUtils.putString("login_time_qq", "0");
        } else if (id == R.id.tv_account_qq_add) { // 股票按钮
            finishWithGpAccount("");
        } else if (id == R.id.tv_account_qq_delect) {
            logoutGpAccount();
            app.spUtils.putString("login_time_gp", "0");
        } else if (id == R.id.tv_back) {
            // 578 marks a plain return with no account; account choices finish with 577 instead.
            setResult(578);
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back key event finishes the activity; repeats from a held key go to the
        // superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            setResult(578);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 登出股票账户
     */
    private void logoutGpAccount() {
        // Clears the login flag before refreshing, so the rebuilt adapter gets isGpLogin false.
        // Group 0 is then no longer expanded, and tapping it selects that account instead of
        // showing the toast.
        if (app.isGpLogin) {
            app.isGpLogin = false;
            app.mTradegpNet.closeConnect();
            accountGroups_gp.clear();
            accountItems_gp.clear();
            refreshGpAccountList();
        } else {
            showToast("当前没有账号在登陆状态");
        }
    }

    /**
     * 登出期权账户
     */
    private void logoutQqAccount() {
        // Same sequence for the option account, rebuilt through initApp, which also replaces
        // accountKeys.
        if (app.isTradeLogin) {
            app.isTradeLogin = false;
            app.mTradeqqNet.disconnect();
            accountGroups.clear();
            accountItems.clear();
            initApp();
        } else {
            showToast("当前没有账号在登陆状态");
        }
    }

    private void finishWithGpAccount(String gp_zjzh) {
        // Returns result 577 with from_which_page 3 and the fund account under account_gp_zjzh;
        // the option variant below differs only in using the account_qq_zjzh key.
        Intent intent = new Intent();
        intent.putExtra("from_which_page", 3);
        intent.putExtra("account_gp_zjzh", gp_zjzh);
        setResult(577, intent);
        finish();
    }

    private void finishWithQqAccount(String qq_zjzh) {
        Intent intent = new Intent();
        intent.putExtra("from_which_page", 3);
        intent.putExtra("account_qq_zjzh", qq_zjzh);
        setResult(577, intent);
        finish();
    }
}
