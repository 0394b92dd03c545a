/*
 * Runs the stock-trading login screen: it reads login options from the trade config (account
 * types, auth-code modes and an optional yyb list), restores the last account, checks the input
 * and a locally drawn captcha, then opens app2.mTradegpNet and logs in. Replies come back as
 * message codes that handleUiMessage switches on: code 100 with arg1 0 sends the login request,
 * arg1 1 accepts it or first forces a command change, and 102, 107 and 205 report errors, some of
 * which offer a server picker. On success it caches the account, saves the login time and yyb
 * index, posts a sticky LoginEvent(2) and finishes the host activity. Choosing a broker through
 * EventBus rebuilds the server address list and reloads the trade config. Shared state lives in
 * app2 (QlMobileApp) and its spUtils store.
 */
package com.sellalia.login;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pingan.paqq.R;
import com.sellalia.common.app.IClickCallBack;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.bean.AccountGroup;
import com.sellalia.common.bean.AccountInfoResponse;
import com.sellalia.common.bean.AccountItem;
import com.sellalia.common.bean.BrokerInfo;
import com.sellalia.common.bean.BrokerSelectEvent;
import com.sellalia.common.bean.LoginRequest;
import com.sellalia.common.bean.ModifyPwdRequest;
import com.sellalia.common.view.ListDialog;
import com.sellalia.common.view.OptionDialog;
import com.sellalia.common.view.ProgressPopup;
import com.sellalia.main.activity.AccountManageActivity;
import com.sellalia.main.activity.AuthCodeActivity;
import com.sellalia.policy.activity.QLSelectBrokersActivity;
import com.sellalia.utils.BeanStorage;
import com.sellalia.utils.CaptchaGenerator;
import com.sellalia.utils.DialogUtils;
import com.sellalia.utils.IniConfig;
import com.sellalia.utils.LogUtils;
import com.sellalia.utils.NetworkUtils;
import com.sellalia.utils.PreferenceHelper;
import com.sellalia.utils.StockUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class QLLoginGpFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG13 = QLLoginGpFragment.class.getSimpleName();
    /**
     * Preference store for cached accounts, saved under keys "GP_Account" plus a slot number; it
     * is assigned in initViews, so saveGpAccount needs initViews to have run first.
     */
    public PreferenceHelper userFileCache;
    public Gson gson = new Gson();
    private TextView backText;
    private TextView titleText;
    private TextView brokerNameText; //券商名称
    private ImageView brokerIcon;

    private EditText accountEdit; //账户编辑
    private EditText passwordEdit; //密码编辑
    private TextView accountTypeText;
    private Button loginButton; //登陆按钮
    private LinearLayout progressLayout;
    private TextView progressMinuteText;

    protected IniConfig zhongtaiIni;
    private YybAdapter yybAdapter = null;
    private Spinner yybSpinner;
    // 营业部选择
    private RelativeLayout yybCodeLayout;
    private TextView yybNameText;
    private ImageView yybIcon;
    // 用户登录信息
    private ImageView userIcon;
    /**
     * Set by initYybSpinner from the config flag; only 1 shows the yyb selector and lets
     * saveBusinessCode store the chosen index.
     */
    private int yybMode = -1; // 1 需要设置营业部
    /**
     * Holds one depItems entry in the form "name,code"; the selection listener copies the part
     * after the comma into app2.yybCode, which sendLoginRequest puts into every login request.
     */
    private String selectedYybCode = ""; // 当前营业部名称和代码
    private int selectedYybIndex = -1;
    // 验证码
    private EditText authCodeEdit;
    private Button checkButton;
    private TextView clearButton;
    private ImageView authCodeImage;
    /**
     * Digits drawn by the latest refreshAuthCode call; checkAuthCode compares the typed text with
     * it exactly.
     */
    private String authCodeValue; // 生成验证码的值
    private RelativeLayout authCodeLayout;
    /**
     * Read in initViews from LoginAuthCode/authcode; 1 shows the captcha row and turns on the
     * local check in checkAuthCode, and any other value hides the row and skips the check.
     */
    private int authCodeMode = -1; // 1 显示图形验证码
    private CaptchaGenerator captchaGenerator = new CaptchaGenerator();

    private IniConfig tradeCfg = null;

    /**
     * Keyed by position 0..n-1, so get(i) works like a list index in the loops and dialogs;
     * loadAccountTypes rebuilds it.
     */
    private SparseArray<AccountTypeItem> accountTypeOptions = new SparseArray<>();
    /**
     * Auth-code choices, built the same way; the type of each option decides how the code field
     * looks and whether the code is checked locally or sent to the server.
     */
    private SparseArray<AccountTypeItem> authCodeOptions = new SparseArray<>();

    /**
     * Current account type code, saved under "account_type_gp"; 7 shows the customer-number label
     * and any other value shows the fund-account label.
     */
    private int accountType;

    /**
     * Auth mode in use: 0 is the local picture captcha, 4 sends the typed code with the login, and
     * any other value sends an empty code.
     */
    private int authCodeType;

    private QlMobileApp app2;

    /**
     * These three fields are captured when a request is sent and read again by the success
     * handlers, the account cache and the change-command reply.
     */
    private String account;  //用户
    private String password; //密码
    private String authCode; //验证码
    /**
     * Addresses that connectAndLogin is given on the login button: either the whole saved list or
     * the one entry that matches the stored selection (see filterAddresses).
     */
    private List<String> addressList; //地址列表

    private DialogUtils errorDialog;
    /**
     * True while the server picker is open; showErrorDialog does nothing while it is set, and
     * connectAndLogin and the picker's choice set it back to false.
     */
    private boolean dialogShowing;

    ProgressPopup progressPopup;    //进度条弹出框

    /**
     * Static, so every instance and YybAdapter share it; a slot stays null when its config entry
     * is empty.
     */
    private static String[] depItems = null; //营业部名称和代码


    /**
     * Apart from returning the layout, this binds app2 and tradeConfig, which initViews and
     * initData read. When SmsSwitch is 1 and no phone is stored, it opens AuthCodeActivity with
     * request 1, and onActivityResult finishes the host if that screen returns result code 0.
     */
    @Override
    public int getLayoutId() {
        app2 = app;
        tradeConfig = app.getMIniFile();
        if (tradeConfig.getInt("SmsSwitch", "switch", 0) == 1 && TextUtils.isEmpty(app2.spUtils.getString("phone"))) { // 获取App手机号
            Intent intent = new Intent(getActivity(), AuthCodeActivity.class);
            intent.putExtra("from_which_page", 10);
            startActivityForResult(intent, 1);
        }
        return R.layout.ql_activity_login_gp;
    }

    /**
     * Shows the clear button only while the account field has text; tapping tv_clear empties the
     * field, which hides the button again.
     */
    TextWatcher accountTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable edit) {
            if (edit.length() > 0) {

                clearButton.setVisibility(View.VISIBLE);
            } else {

                clearButton.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Attached only by initBrokerInfo in the qsdm 0 case; it opens the broker picker, whose choice
     * comes back through onEvent(BrokerSelectEvent).
     */
    private View.OnClickListener accountClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.rl_account) {
                startActivity(new Intent(context, QLSelectBrokersActivity.class));
            }
        }
    };

    @Override
    public void initViews() {
        rootView.findViewById(R.id.rl_title).setVisibility(View.GONE);
        // Read here because initData decides on it whether to show the captcha row.
        authCodeMode = tradeConfig.getInt("LoginAuthCode", "authcode", 0);
        titleText = (TextView) rootView.findViewById(R.id.tv_title);
        backText = (TextView) rootView.findViewById(R.id.tv_back);
        brokerNameText = (TextView) rootView.findViewById(R.id.tv_qs);
        brokerIcon = (ImageView) rootView.findViewById(R.id.iv_qsicon);
        accountEdit = (EditText) rootView.findViewById(R.id.et_user);
        passwordEdit = (EditText) rootView.findViewById(R.id.et_pwd);
        accountTypeText = (TextView) rootView.findViewById(R.id.tv_type);
        loginButton = (Button) rootView.findViewById(R.id.btn_login_trade);
        progressLayout = (LinearLayout) rootView.findViewById(R.id.layout_logingp_on);

        progressMinuteText = (TextView) rootView.findViewById(R.id.tv_logingp_minute);
        yybSpinner = (Spinner) rootView.findViewById(R.id.spinner_yyb);

        yybNameText = (TextView) rootView.findViewById(R.id.tv_yyb);
        yybCodeLayout = (RelativeLayout) rootView.findViewById(R.id.rl_yyb_code);
        yybIcon = (ImageView) rootView.findViewById(R.id.iv_yyb2);
        userIcon = (ImageView) rootView.findViewById(R.id.iv_user);

        authCodeEdit = (EditText) rootView.findViewById(R.id.et_authCode);
        authCodeImage = (ImageView) rootView.findViewById(R.id.iv_authCode);
        authCodeLayout = (RelativeLayout) rootView.findViewById(R.id.rl_login_authcode);
        clearButton = (TextView) rootView.findViewById(R.id.tv_clear);
        userFileCache = PreferenceHelper.getInstance(getActivity());


        // Restores the highest cached-account slot number; saveGpAccount scans slots up to it and
        // writes new accounts just above it.
        app2.COUNTGP = app2.spUtils.getInt("GPACCOUNTVELUE");
        checkButton = (Button) rootView.findViewById(R.id.bt_check);

        accountEdit.addTextChangedListener(accountTextWatcher);
        initFragment();

    }


    protected void initFragment() {

        backText.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        progressLayout.setOnClickListener(this);
        yybCodeLayout.setOnClickListener(this);
        yybIcon.setOnClickListener(this);
        userIcon.setOnClickListener(this);
        userIcon.setOnClickListener(this);
        authCodeImage.setOnClickListener(this);
        rootView.findViewById(R.id.iv_accType).setOnClickListener(this);
        checkButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
    }

    /**
     * The order matters: initBrokerInfo may already call showBrokerInfo, which loads account types
     * and addresses for the saved broker, and the lines below load them again and then rebuild
     * addressList from the stored list.
     */
    @Override
    public void initData() {
        initBrokerInfo();//初始化券商信息
        loadAccountTypes();
        titleText.setText(R.string.ql_gp_trade_login);


        String account = app.spUtils.getString("account_gp");  //用户名
        if (!TextUtils.isEmpty(account)) {
            accountEdit.setText(account);
            accountEdit.setSelection(accountEdit.getText().toString().trim().length());
        }
        // 验证码布局处理
        if (authCodeMode == 1) {
            authCodeLayout.setVisibility(View.VISIBLE);
            refreshAuthCode();
        } else {

            authCodeLayout.setVisibility(View.GONE);
        }

        // A stored value wins and is also pushed into app2.ProgressTimeGP; with nothing stored,
        // the app's current value is only displayed.
        String ProgressTime2 = app2.spUtils.getString("ProgressTimeGP_progress");//进度条
        if (!TextUtils.isEmpty(ProgressTime2)) {
            progressMinuteText.setText(ProgressTime2 + "分钟");
            app2.ProgressTimeGP = ProgressTime2;
        } else {
            progressMinuteText.setText(app2.ProgressTimeGP + "分钟");
        }
        // With a selected address stored, addressList keeps only the first entry that contains it;
        // otherwise it is the whole list.
        List<String> addrTrade = app2.spUtils.getStringList("addr_trade_gp");//过滤地址
        String selectAddrTrade = app2.spUtils.getString("select_addr_trade_gp");
        addressList = filterAddresses(addrTrade, selectAddrTrade);//获取相关的选中地址
    }


    // 加载验证码
    private void updateAuthCodeView() {
        // With one option, the view follows that option's type: 0 shows the captcha image and
        // hides the type button, and any other type gives masked numeric input with the option's
        // label on the button. With several options, the stored "auth_code_gp" (or the first
        // option's type) picks the button label, and 0 versus non-zero picks the layout.
        // authCodeType takes that stored or first value in both cases. With no options, nothing
        // changes.
        if (authCodeOptions.size() > 0) {
            int authCode = app2.spUtils.getInt("auth_code_gp", -1);
            if (authCode == -1) {
                authCode = authCodeOptions.get(0).type;
            }
            if (authCodeOptions.size() == 1) {
                if (authCodeOptions.get(0).type == 0) {
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                    checkButton.setVisibility(View.GONE);
                    authCodeImage.setVisibility(View.VISIBLE);
                    authCodeEdit.setHint("请输入验证码");
                } else {
                    authCodeImage.setVisibility(View.GONE);
                    checkButton.setVisibility(View.VISIBLE);
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    authCodeEdit.setHint("请口令验证码");
                    authCodeEdit.setText("");
                    checkButton.setText(authCodeOptions.get(0).label);
                }
            } else {
                for (int i = 0; i < authCodeOptions.size(); i++) {
                    if (authCodeOptions.get(i).type == authCode) {
                        checkButton.setText(authCodeOptions.get(i).label);
                        break;
                    }
                }
                if (authCode == 0) {
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                    authCodeImage.setVisibility(View.VISIBLE);
                    checkButton.setVisibility(View.VISIBLE);
                    authCodeEdit.setHint("请输入验证码");
                } else {
                    authCodeImage.setVisibility(View.GONE);
                    checkButton.setVisibility(View.VISIBLE);
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    authCodeEdit.setHint("请输入口令验证码");
                    authCodeEdit.setText("");
                }
            }
            authCodeType = authCode;
        }
    }

    /**
     * Reads the "login" section: both lists are '|'-separated records of comma fields, and
     * StockUtils picks field 1 as the label and fields 2 and 3 as numbers. Because split on an
     * empty string returns one empty element, an empty setting still yields one option built from
     * an empty record.
     */
    private void loadAccountTypes() {
        // 加载账户类型
        if (tradeCfg == null) {
            tradeCfg = app2.getTradeCfg();
        }
        // The fileVersion read just below is sent with every login request.
        String accList = tradeCfg.getValue("login", "帐号类型", "");
        String authCodeList = tradeCfg.getValue("login", "安全方式", "");
        // 设置版本号
        app2.fileVersion = tradeCfg.getValue("base", "ver", "");
        String[] accountTypes = accList.split("\\|");
        accountTypeOptions.clear();
        if (accountTypes.length > 0) {
            for (int i = 0; i < accountTypes.length; i++) {
                AccountTypeItem accountType = new AccountTypeItem();
                accountType.label = StockUtils.extractFieldByIndex(accountTypes[i], 1, ',');
                accountType.type = StockUtils.extractIntByIndex(accountTypes[i], 2, ',');
                accountType.subType = StockUtils.extractIntByIndex(accountTypes[i], 3, ',');
                accountTypeOptions.put(i, accountType);
            }
        }
        // The stored type or the first option's type, so accountTypeOptions.get(0) must exist
        // here, which the split above always gives.
        int type = app2.spUtils.getInt("account_type_gp", -1);
        if (type == -1) {
            type = accountTypeOptions.get(0).type;
        }
        if (type == 7) {
            accountTypeText.setText("账户类型(客户号)");
        } else {
            accountTypeText.setText("账户类型(资金帐号)");
        }
        accountType = type;

        String[] authCodes = authCodeList.split("\\|");
        authCodeOptions.clear();
        // The guard tests accountTypes, which split never leaves empty, so the auth-code list is
        // rebuilt on every call.
        if (accountTypes.length > 0) {
            for (int i = 0; i < authCodes.length; i++) {
                AccountTypeItem authCodeItem = new AccountTypeItem();
                authCodeItem.label = StockUtils.extractFieldByIndex(authCodes[i], 1, ',');
                // The fields are read the other way round from account types: type comes from
                // field 3 and subType from field 2.
                authCodeItem.type = StockUtils.extractIntByIndex(authCodes[i], 3, ',');
                authCodeItem.subType = StockUtils.extractIntByIndex(authCodes[i], 2, ',');
                authCodeOptions.put(i, authCodeItem);
            }
        }
        // Both calls must follow the parsing above, because updateAuthCodeView reads
        // authCodeOptions and initYybSpinner rebuilds the spinner.
        updateAuthCodeView();
        initYybSpinner();
    }

    /**
     * Loads the yyb list into the spinner when the config asks for it. Example: DepAccount=3 reads
     * dep1, dep2 and dep3 into depItems[0..2], each stored as name + "," + integer code. An empty
     * entry leaves a null slot, which shows as a blank row and never changes app2.yybCode.
     */
    private void initYybSpinner() {
        // 加载营业部信息
        if (tradeCfg == null) {
            tradeCfg = app2.getTradeCfg();
        }
        // 设置是否需要营业部代码
        if (TextUtils.equals(tradeCfg.getValue("login", "是否需要设置营业部", "no"), "yes")) {
            yybMode = 1;
        } else {
            yybMode = -1;
        }

        if (yybMode == 1) {

            yybCodeLayout.setVisibility(View.VISIBLE);
            zhongtaiIni = app2.getTradZtMIniFile();
            // The count and the entries come from the trade_zhongtai section of a separate ini
            // file that app2 provides.
            int depCnt = zhongtaiIni.getInt("trade_zhongtai", "DepAccount", 0);

            depItems = new String[depCnt];
            for (int i = 0; i < depCnt; i++) {
                String dep = "dep" + (i + 1);
                String depInfo = zhongtaiIni.getValue("trade_zhongtai", dep, "");
                if (depInfo.length() > 0) {
                    String name = StockUtils.extractFieldByIndex(depInfo, 1, ',');
                    int code = StockUtils.extractIntByIndex(depInfo, 3, ',');
                    depItems[i] = name + "," + code;
                }
            }

            yybAdapter = new YybAdapter();
            yybSpinner.setAdapter(yybAdapter);
            yybSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Index 1 of split(",") is the code, because each entry was built as name +
                    // "," + code.
                    selectedYybCode = depItems[position];
                    selectedYybIndex = position;
                    if (selectedYybCode != null) {
                        app2.yybCode = selectedYybCode.split(",")[1]; //营业部代码
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            // 显示上次的选择
            yybSpinner.setSelection(getSavedBusinessCode());
        } else {

            yybCodeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Login goes through the empty-account, empty-password and captcha checks in that order. If
     * READ_PHONE_STATE is missing, it requests it with code 122, and onRequestPermissionsResult
     * continues the login whatever the answer.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_login_trade) {
            account = accountEdit.getText().toString().trim(); //账户
            password = passwordEdit.getText().toString().trim(); //密码

            if (TextUtils.isEmpty(account)) {
                showToast("输入账户不能为空！");
            } else if (TextUtils.isEmpty(password)) {
                showToast("输入密码不能为空！");

            } else if (checkAuthCode()) {

                // The device code read after this check is stored in app2.IMEI and sent as the
                // login's imei field.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    LogUtils.info(TAG13, "READ_PHONE_STATE Permission Denied");
                    requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 122);
                } else {
                    LogUtils.info(TAG13, "READ_PHONE_STATE Permission 已授权");
                    app2.IMEI = NetworkUtils.getDeviceCode(getActivity());
                    connectAndLogin(addressList);
                }
            }
        } else if (id == R.id.layout_logingp_on) {

            // The minutes picked in the popup are saved under "ProgressTimeGP_progress" and into
            // app2.ProgressTimeGP, and initData restores them on the next visit.
            progressPopup = new ProgressPopup(getActivity(), 1);
            progressPopup.setAnimationStyle(R.style.PopupAnimation);
            if (progressPopup.isShowing()) {    //点第一次是隐藏的
                progressPopup.dismiss();
            } else {
                progressPopup.showAtLocation(progressLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 10);
                progressPopup.isShowing(); //返回true,因为popup弹出来了
                progressPopup.setProgressListener(new ProgressPopup.ProgressListener() {
                    @Override
                    public void onProgressSelected(String ProgressTime) {
                        progressMinuteText.setText(ProgressTime + "分钟");
                        app2.spUtils.putString("ProgressTimeGP_progress", ProgressTime);
                        app2.ProgressTimeGP = ProgressTime;
                    }
                });
            }

        } else if (id == R.id.iv_yyb2) {
            // 弹出营业部选择列表
            yybSpinner.performClick();

        } else if (id == R.id.iv_user) {
            // 用户账号

            Intent intent = new Intent(getActivity(), AccountManageActivity.class);
            // Request 2; the account screen answers with result code 577 and an "account_gp_zjzh"
            // extra, which onActivityResult puts into the account field.
            intent.putExtra("from_which_page_account", 14);
            startActivityForResult(intent, 2);

        } else if (id == R.id.iv_authCode) {
            //  更换验证码
            refreshAuthCode();

        } else if (id == R.id.iv_accType) {
            // 选择账户类型
            if (accountTypeOptions.size() > 1) {
                // With a single account type there is nothing to choose, so the tap is ignored.
                showAccountTypeDialog(accountTypeOptions);
            }

        } else if (id == R.id.bt_check) {
            // 选择验证码类型
            if (authCodeOptions.size() > 1) { // 大于1个就显示验证码类型选择
                showAuthCodeTypeDialog(authCodeOptions);
            }

        } else if (id == R.id.tv_clear) {
            accountEdit.setText("");
        }
    }

    /**
     * Preselects the option whose type equals accountType (the last match wins, defaulting to row
     * 0). The choice is saved to "account_type_gp" and the label follows the same rule as in
     * loadAccountTypes: 7 means customer number, anything else fund account.
     */
    private void showAccountTypeDialog(final SparseArray<AccountTypeItem> options) {

        int checkedItem = 0;
        String[] items = new String[options.size()];
        for (int i = 0; i < options.size(); i++) {
            if (options.get(i).type == accountType) {
                checkedItem = i;
            }
            items[i] = options.get(i).label;
        }

        OptionDialog optionDialog = new OptionDialog(getActivity());
        optionDialog.setItems(items, checkedItem, new OptionDialog.OnItemSelectListener() {
            @Override
            public void onItemSelect(String item, int position) {
                app2.spUtils.putInt("account_type_gp", options.get(position).type);
                accountType = options.get(position).type;
                if (options.get(position).type == 7) {
                    accountTypeText.setText("账户类型(客户号)");
                } else {
                    accountTypeText.setText("账户类型(资金帐号)");
                }
            }
        });
        optionDialog.show();
    }

    /**
     * Preselects the row matching authCodeType. Type 0 brings back the captcha image and draws a
     * new code; any other type switches to masked numeric input and clears the field. The choice
     * is saved under "auth_code_gp", which updateAuthCodeView reads next time.
     */
    private void showAuthCodeTypeDialog(final SparseArray<AccountTypeItem> options) {

        int authCodeSize = 0;
        String[] labels = new String[options.size()];
        for (int i = 0; i < options.size(); i++) {
            if (options.get(i).type == authCodeType) {
                authCodeSize = i;
            }
            labels[i] = options.get(i).label;
        }
        OptionDialog optionDialog = new OptionDialog(getActivity());
        optionDialog.setItems(labels, authCodeSize, new OptionDialog.OnItemSelectListener() {
            @Override
            public void onItemSelect(String item, int position) {

                app2.spUtils.putInt("auth_code_gp", options.get(position).type);
                authCodeType = options.get(position).type;
                if (options.get(position).type == 0) {
                    authCodeImage.setVisibility(View.VISIBLE);
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                    authCodeEdit.setHint("请输入验证码");
                    refreshAuthCode();
                } else {
                    authCodeImage.setVisibility(View.GONE);
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    authCodeEdit.setHint("请输入口令验证码");
                    authCodeEdit.setText("");
                }
                checkButton.setText(item);
            }
        });
        optionDialog.show();
    }

    //   连接和登陆
    private void connectAndLogin(List<String> addressItems) {
        // Reset so that error dialogs raised by this attempt can show again.
        dialogShowing = false;
        showLoading("登录中，请稍侯...");
        app2.initGpTradeNet(addressItems);
        // app2.initGpTradeNet builds mTradegpNet from the given addresses; null means none was
        // usable, so loading stops with a toast.
        if (app2.mTradegpNet == null) {
            showToast("无股票交易连接地址");
            dismissLoading();

        } else {
            // The connection reports through handler, and handleUiMessage reacts to its codes 100,
            // 102, 107 and 205.
            app2.mTradegpNet.setHandler(handler);
            LogUtils.info(TAG13, "是否断开连接：" + app2.mTradegpNet.isConnected());
            // 已经连接上就直接登陆，否则就开启连接
            if (!app2.mTradegpNet.isConnected()) {
                // A new connection is opened when not connected; otherwise the trade handshake is
                // sent at once with a fixed version string. In both cases the login itself is sent
                // later, from code 100 with arg1 0.
                app2.mTradegpNet.connect();
            } else {
                app2.mTradegpNet.connectTrade("20090514.01");
            }
        }
    }


    //登录请求
    public void sendLoginRequest(String mac,String randomcode, int type) {

        // Sets the handler again, because this is also called from the retry in the code-102
        // branch.
        app2.mTradegpNet.setHandler(handler);

        LoginRequest req = new LoginRequest();
        req.accountType = type;

        req.loginFlag = 0;
        req.loginOption = 0;
        //登录的时候把账号填进去
        req.account = mac;
        // The first argument goes into req.account and the second into req.password; the callers
        // pass the trimmed account and password fields.
        req.password = randomcode;
        req.phone = app2.spUtils.getString("phone");
        req.localIp = NetworkUtils.getLocalIpAddress();
        req.macAddress = NetworkUtils.getMacAddress(getActivity());
        req.imei = app2.IMEI;//设备指纹
        req.appVersion = getString(R.string.ql_version);

        req.yybCode = app2.yybCode; //营业部代码
        req.deviceModel = Build.MODEL + "," + Build.VERSION.RELEASE;

        // Only type 4 sends the typed code to the server; type 0 was already checked locally by
        // checkAuthCode, so its code is not sent.
        if (authCodeType == 4) { // 类型4时带上输入的口令
            req.authType = authCodeType;
            req.authCode = authCodeEdit.getText().toString().trim();
        } else {
            req.authType = authCodeType;
            req.authCode = "";
        }

        req.fileVersion = app2.fileVersion;
        app2.mTradegpNet.sendLogin(req);
    }

    /**
     * Saves the account name and the cached-account entry, posts a sticky event (so subscribers
     * that register later still get it), stores the login time and yyb index, then closes the host
     * activity.
     */
    private void onLoginSuccess() {
        app2.spUtils.putString("account_gp", account);//保存用户名
        saveGpAccount(); //保存股票账户信息
        EventBus.getDefault().postSticky(new LoginEvent(2));
        saveLoginTime();
        saveBusinessCode();

        getActivity().finish();
    }

    @Override
    public void handleUiMessage(Message msg) {
        switch (msg.what) {
            case 100:
                // 发送登录请求
                if (msg.arg1 == 0) {
                    // The fields are read again at send time, and authCode is captured so the
                    // success branch can store it on the account.
                    account = accountEdit.getText().toString().trim(); //账户
                    password = passwordEdit.getText().toString().trim(); //密码
                    authCode = authCodeEdit.getText().toString().trim();
                    sendLoginRequest(account, password, accountType);

                } else if (msg.arg1 == 1) { //登陆成功
                    dismissLoading();

                    // Copies the credentials used for this login into app2.gpAccountInfo;
                    // requestModifyPwd later reads the password from there.
                    app2.gpAccountInfo.account.authType = authCodeType;
                    app2.gpAccountInfo.account.accountType = accountType;
                    app2.gpAccountInfo.account.password = password;
                    app2.gpAccountInfo.account.authCode = authCode;

                    // When pwdFlag is "1", the login is held until the command-change dialog
                    // completes, and the arg1 25 reply then finishes it.
                    if ("1".equals(app2.gpAccountInfo.account.pwdFlag)) { // 判断是否为客户修改口令，如果是，就不继续登陆
                        showModifyCommandDialog();
                    } else {
                        app2.isGpLogin = true;
                        onLoginSuccess();
                    }
                } else if (msg.arg1 == 25) {
                    // Reply to the request sent by requestModifyPwd; authCode already holds the
                    // new value that modfiyPwd set.
                    showToast("认证口令修改成功，请下次使用修改后的新认证口令登录交易");
                    app2.gpAccountInfo.account.authCode = authCode;
                    app2.isGpLogin = true;
                    onLoginSuccess();
                    saveLoginTime();
                    saveBusinessCode();
                    getActivity().finish();
                }
                break;

            // A String obj carries the server's error text; with any other obj, only the captcha
            // is refreshed.
            case 102:
                if (msg.obj instanceof String) {
                    String obj = (String) msg.obj;

                    // With broker code 34 and the machine-binding message, the login is sent again
                    // with authCodeType 1. The break leaves the switch, so loading stays on and
                    // the captcha is not redrawn.
                    if (app.getMIniFile().getInt("login", "qsdm", 0) == 34 && obj.contains("您的账户已做过机器绑定")) {
                        LogUtils.error("您的账户已做过机器绑定");
                        authCodeType = 1;
                        sendLoginRequest(account, password, accountType);
                        break;

                    } else {

                        dismissLoading();
                        // A connection failure offers the server picker through showErrorDialog,
                        // and its break also skips the captcha refresh; other errors are shown by
                        // showError2 only when no error dialog is up.
                        if (obj.contains("连接交易服务器失败")) {
                            showErrorDialog("连接交易服务器失败!");
                            break;
                        } else {

                            if (errorDialog == null || !errorDialog.isShowing()) {
                                showError2((String) msg.obj);
                            }
                        }
                    }
                }
                refreshAuthCode();
                break;

            // Marks the stock login as off; arg1 1 offers the server picker, and any other value
            // shows the server's text as a toast.
            case 107:
                app.isGpLogin = false;


                dismissLoading();

                if (msg.arg1 == 1) {
                    showErrorDialog("连接交易服务器失败!");
                } else {
                    if (msg.obj instanceof String) {
                        showToast((String) msg.obj);
                    }
                }
                refreshAuthCode();
                break;

            // Checks the network first: with a network the server picker is offered, without one
            // only a toast is shown.
            case 205:

                dismissLoading();

                if (NetworkUtils.isNetworkAvailable(context)) {
                    showErrorDialog("连接交易服务器失败!");
                } else {
                    Toast.makeText(context, "网络连接异常,请检查网络", Toast.LENGTH_SHORT).show();
                }
                refreshAuthCode();
                break;

            default:
                break;
        }
    }

    /**
     * The dialog's confirm action passes the inflated view to modfiyPwd, which reads the three
     * password fields from it.
     */
    private void showModifyCommandDialog() {  //修改口令
        final View commandPwd = LayoutInflater.from(context).inflate(R.layout.ql_dialog_command_pwd, null);

        OptionDialog optionDialog = new OptionDialog(getActivity());
        optionDialog.setTitle("修改口令");
        optionDialog.setCustomView(commandPwd, new OptionDialog.OnItemSelectListener() {
            @Override
            public void onItemSelect(String item, int position) {
                modfiyPwd(commandPwd);
            }
        });
        optionDialog.show();
    }

    //  修改口令
    public void modfiyPwd(View commandPwd) {
        // Stops at the first empty field, and again when the new and confirm values differ, each
        // time with a toast. Otherwise the new value becomes authCode, so the arg1 25 reply stores
        // it, and the request is sent with modify type 4.
        EditText et_pwd = (EditText) commandPwd.findViewById(R.id.et_pwd);
        EditText et_newPwd = (EditText) commandPwd.findViewById(R.id.et_newPwd);
        EditText et_confirmPwd = (EditText) commandPwd.findViewById(R.id.et_confirmPwd);
        // 原密码
        String oldPwd = et_pwd.getText().toString().trim();
        if (TextUtils.isEmpty(oldPwd)) {
            showToast("请输入原密码");
            return;
        }


        // 新密码
        String newPwd = et_newPwd.getText().toString().trim();
        if (TextUtils.isEmpty(newPwd)) {
            showToast("请输入新密码");
            return;
        }

        // 确认密码
        String confirmPwd = et_confirmPwd.getText().toString().trim();
        if (TextUtils.isEmpty(confirmPwd)) {
            showToast("请输入确认密码");
            return;
        }

        if (!TextUtils.equals(newPwd, confirmPwd)) {
            showToast("新密码与确认密码不一致,请重新输入");
            return;
        }
        authCode = newPwd;

        requestModifyPwd(oldPwd, newPwd, 4);
    }

    /**
     * Takes the fund account and the login password from app2.gpAccountInfo, so it only works
     * after the arg1 1 reply has filled them in; the reply arrives as code 100 with arg1 25.
     */
    private void requestModifyPwd(String oldPwd, String newPwd, int resetPwdType) {
        app2.mTradegpNet.setHandler(handler);

        ModifyPwdRequest req = new ModifyPwdRequest();

        req.fundAccount = app2.gpAccountInfo.account.fundAccount;
        req.password = app2.gpAccountInfo.account.password;

        req.oldPwd = oldPwd; // 原密码
        req.newPwd = newPwd; // 新密码
        req.modifyType = resetPwdType;

        app2.mTradegpNet.sendSubtype25(req);
    }

    // 保存用户信息
    private void saveGpAccount() {
        // Scans slots 0 to COUNTGP and removes the first one that holds the same account name,
        // then appends a fresh entry. Example: COUNTGP=2, with A in slot 1 and B in slot 2;
        // logging in as A removes slot 1, writes slot 3 and stores 3 under "GPACCOUNTVELUE".
        for (int i = 0; i < app2.COUNTGP + 1; i++) {
            if (BeanStorage.loadBean(gson, userFileCache, "GP_Account" + i) != null &&
                    TextUtils.equals(BeanStorage.loadBean(gson, userFileCache, "GP_Account" + i).account, account)) { // 相同登陆名的账户删除
                BeanStorage.removeBean(userFileCache, "GP_Account" + i);
                break;
            }
        }
        addGpAccountToCache();
        app2.spUtils.putInt("GPACCOUNTVELUE", app2.COUNTGP);
    }

    /**
     * COUNTGP is raised before saving, so the new entry lands in the slot just above the old
     * maximum. Each shareholder account from the login reply becomes an AccountItem under the
     * account name and password.
     */
    private void addGpAccountToCache() {
        app2.COUNTGP++;
        AccountGroup account = new AccountGroup();
        String accountNo = this.account;
        String password = this.password;

        account.account = accountNo;
        account.password = password;
        for (AccountInfoResponse.ShareholderAccount sa : app2.gpAccountInfo.shareholders) {
            accountNo = sa.account;
            AccountItem ai = new AccountItem();
            ai.account = accountNo;
            account.items.add(ai);
        }
        BeanStorage.saveBean(account, gson, userFileCache, "GP_Account" + app2.COUNTGP);
    }


    //  登录后保存当前时间
    @SuppressLint("SimpleDateFormat")
    private void saveLoginTime() {
        // Local time in the default time zone, stored as a text string under "login_time_gp".
        String currentTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                .format(new Date());
        LogUtils.error("当前时间：" + currentTime);
        app2.spUtils.putString("login_time_gp", "" + currentTime);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        getActivity();
        // Request 1 is the SMS auth screen started in getLayoutId; result code 0 from it closes
        // the login screen.
        if (requestCode == 1 && resultCode == 0) {

            getActivity().finish();
        } else if (resultCode == 577) { // 从账户管理返回
            accountEdit.setText(data.getStringExtra("account_gp_zjzh")); // 资金帐号
        }
    }

    /**
     * Only stores the index when the yyb selector is in use; initYybSpinner reads it back through
     * getSavedBusinessCode.
     */
    private void saveBusinessCode() {
        if (yybMode == 1) {

            app2.spUtils.putInt("Busines_Code", selectedYybIndex); //选择的营业部序号
        }
    }

    private int getSavedBusinessCode() {

        return !TextUtils.isEmpty("" + app2.spUtils.getInt("Busines_Code")) ? app2.spUtils.getInt("Busines_Code") : 0;
    }

    /**
     * Rows come straight from the static depItems; getItem and getItemId both return the position.
     */
    private class YybAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return depItems == null ? 0 : depItems.length;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            YybViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.ql_spinner_yyb_item, parent, false);
                holder = new YybViewHolder();
                holder.textView = (TextView) convertView.findViewById(R.id.tv_text);
                convertView.setTag(holder);
            } else {
                holder = (YybViewHolder) convertView.getTag();
            }
            // Shows only the name before the first comma; a null slot gives an empty row.
            String yybItem = depItems[position];
            if (yybItem != null) {
                String[] str = yybItem.split(",");
                holder.textView.setText("" + str[0]);
            } else {
                holder.textView.setText("");
            }
            return convertView;
        }

        public final class YybViewHolder {
            public TextView textView;

        }

    }

    /**
     * Draws four random digits and sets their rendered image as the captcha background.
     */
    private void refreshAuthCode() {
        authCodeValue = captchaGenerator.randomDigits(4);
        //设置验证码
        authCodeImage.setBackgroundDrawable(captchaGenerator.createCaptchaImage(authCodeValue));

        captchaGenerator.createCaptchaImage(authCodeValue).getBitmap().recycle();

        // In debug builds with type 0, the answer is filled in so login can proceed unattended;
        // outside debug the field is always cleared.
        if (QlMobileApp.getInstance().getIsDebug()) {
            if (authCodeType == 0) { //普通验证码
                authCodeEdit.setText(authCodeValue); // 登录调试，直接将验证码填入，可盲登
            }
        } else {
            authCodeEdit.setText("");
        }
    }


    //检查验证码
    private boolean checkAuthCode() {

        // The code is only checked when authCodeType is 0 and authCodeMode is 1; every other
        // combination passes.
        boolean verify = true;

        if (authCodeType == 0) {

            final String authCode = authCodeEdit.getText().toString().trim();

            if (authCodeMode == 1) {
                if (authCode.length() < 1) {
                    verify = false;
                    showError2("请输入验证码!");

                } else if (!authCodeValue.equals(authCode)) {
                    // A wrong entry also draws a new captcha, so the user has to type the new
                    // digits.
                    verify = false;
                    showError2("验证码不正确!");

                    refreshAuthCode();
                }
            }
        }
        return verify;
    }

    // 权限申请完成回调函数
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // 122 is the code requested by onClick's login branch; both outcomes go on to
        // connectAndLogin.
        switch (requestCode) {
            case 122:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    app2.IMEI = NetworkUtils.getDeviceCode(getActivity());
                    connectAndLogin(addressList);
                } else {
                    // Without the permission, this fixed placeholder is sent as the device code.
                    app2.IMEI = "NoPermissionGetIMEI";
                    connectAndLogin(addressList);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Only runs when qsdm is 0, that is, when the broker is picked by the user. A non-zero saved
     * broker code is restored and shown, and showBrokerInfo rebuilds the addresses and config for
     * it.
     */
    public void initBrokerInfo() {
        if (tradeConfig.getInt("login", "qsdm", -1) == 0) {
            if (app2.spUtils.getInt("brokers_code") != 0) {
                app2.mBrokersInfo = new BrokerInfo();
                app2.mBrokersInfo.code = app2.spUtils.getInt("brokers_code");
                app2.mBrokersInfo.name = app2.spUtils.getString("brokers_name"); // 从SP存储中读取券商ID和名称

                showBrokerInfo(app2.mBrokersInfo);
            } else {
                brokerNameText.setText("请选择券商");
            }
            rootView.findViewById(R.id.iv_accType).setOnClickListener(this);
            // The broker row opens the picker only while no broker is set or the trade login is
            // not active.
            if (app2.mBrokersInfo == null || !app2.isTradeLogin) {
                rootView.findViewById(R.id.rl_account).setOnClickListener(accountClickListener);
            }
        }
    }

    /**
     * Runs on the main thread; the broker is saved so that initBrokerInfo restores it on the next
     * start.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BrokerSelectEvent event) {
        BrokerInfo brokerInfo = event.getBrokerInfo();
        if (brokerInfo != null) {
            showBrokerInfo(brokerInfo);
            app2.spUtils.putInt("brokers_code", brokerInfo.code);
            app2.spUtils.putString("brokers_name", brokerInfo.name);
        }
    }

    /**
     * Sets the broker name, then looks up a mipmap named "appicon_" plus the broker code;
     * getIdentifier returns 0 when there is none, so the default icon is used.
     */
    private void showBrokerInfo(BrokerInfo mBrokersInfo) {

        brokerNameText.setText(mBrokersInfo.name);
        app2.mBrokersInfo = mBrokersInfo;

        String imgS = "appicon_" + mBrokersInfo.code;

        int imgId = getResources().getIdentifier(imgS, "mipmap", context.getPackageName());
        LogUtils.info(TAG13, "imgId:" + imgId);
        if (imgId == 0) {

            imgId = R.mipmap.login_icon;
        }
        brokerIcon.setImageResource(imgId);

        Set<String> addressList = new HashSet<>();


        // Saved server list first, then the brokers.cfg asset below; the HashSet drops addresses
        // found in both, but does not keep their order.
        String serverAddrList = app2.spUtils.getString("addr_list");
        if (!TextUtils.isEmpty(serverAddrList)) {

            LogUtils.info(TAG13, "serverAddrList=" + serverAddrList);

            // Keys addr1 to addrN are tried, where N is the number of '|' characters in the text,
            // and the loop stops at the first missing key.
            int count = countSubstring(serverAddrList, "|");

            for (int i = 1; i <= count; i++) {
                String serverAddr = StockUtils.extractValue(serverAddrList, "addr" + i, '=', ',');
                if (TextUtils.isEmpty(serverAddr)) {
                    break;
                }
                // Keeps entries that contain the broker name and not the option-trading marker,
                // storing only the part before the first '|'.
                if (serverAddr.contains(mBrokersInfo.name) && !serverAddr.contains("期权")) { // 只有匹配的券商才添加
                    LogUtils.info(TAG13, "serveraddr:" + serverAddr);
                    addressList.add(serverAddr.split("\\|")[0]);
                }
            }
        }
        // 本地 brokers.cfg 中的地址
        IniConfig brokers = new IniConfig();
        brokers.parse(brokers.readAsset(context, "brokers.cfg"));

        String addrList = brokers.getValue("addr_list", "add", "");
        LogUtils.info(TAG13, "addrList=" + addrList);

        int count = countSubstring(addrList, "|");
        for (int i = 1; i <= count; i++) {
            String addr = StockUtils.extractValue(addrList, "addr" + i, '=', ',');
            if (TextUtils.isEmpty(addr)) {
                break;
            }
            if (addr.contains(mBrokersInfo.name) && !addr.contains("期权")) { // 只有匹配的券商才添加
                LogUtils.info(TAG13, "localaddr:" + addr);
                addressList.add(addr.split("\\|")[0]);
            }
        }
        // 集合转列表
        List<String> list = new ArrayList<>();
        list.addAll(addressList);

        for (String s : list) {
            LogUtils.info(TAG13, "Final addr--->" + s);
        }
        // The full list is saved for showAddressDialog and initData, while addressList is narrowed
        // by the stored selection.
        app2.spUtils.putList(list, "addr_trade_gp");
        this.addressList = filterAddresses(list, app2.spUtils.getString("select_addr_trade_gp"));

        LogUtils.info(TAG13, "读取配置文件:trade_server" + mBrokersInfo.code + ".ini");

        // The trade config is reloaded for the new broker before the account types and yyb list
        // are parsed again.
        app2.resetConfigurationFile(); // 重新设置一下当前的配置文件
        tradeCfg = app2.getTradeCfg();

        loadAccountTypes();
    }

    /**
     * Each search starts one character past the last match, so overlapping matches count too.
     * Example: "a|b|c" with "|" finds index 1, then index 3, then -1, so it returns 2. The -2
     * sentinel makes the first search start at 0, and an empty source returns 0.
     */
    private int countSubstring(String srcText, String findText) {
        int count = 0;
        int index = -2;
        while (index != -1) {
            if (index == -2) {
                index = -1;
            }
            index += 1;
            index = srcText.indexOf(findText, index);
            if (index != -1) {
                count++;
            }
        }
        return count;
    }

    /**
     * Does nothing while the server picker is open. An error dialog that is already showing is
     * replaced, OK opens the server picker, and any exception is only logged.
     */
    private void showErrorDialog(String mesg) {
        if (!dialogShowing) {
            try {
                if (errorDialog != null && errorDialog.isShowing()) {
                    errorDialog.cancel();
                    errorDialog.dismiss();
                    errorDialog = null;
                }

                errorDialog = new DialogUtils(context, "提示", mesg, null, true);
                errorDialog.setonClick(new IClickCallBack() {

                    @Override
                    public void onClickOk() {

                        showAddressDialog();
                        errorDialog.dismiss();

                    }

                    @Override
                    public void onClickCancel() {
                        errorDialog.dismiss();
                    }
                });
                errorDialog.show();

            } catch (Exception ex) {
                LogUtils.error(TAG13 + "--->DialogShow:" + ex.toString());
            }
        }
    }

    /**
     * Labels use field 2 of each '|'-separated entry. Choosing a row reconnects using just that
     * one address.
     */
    private void showAddressDialog() {
        final List<String> addressList = app2.spUtils.getStringList("addr_trade_gp");
        String currentAddress = app2.mConnectAddress.address;

        if (addressList != null && addressList.size() >= 1) { // 有地址才显示

            final List<String> items = new ArrayList<>();
            int selectIndex = 0;
            int index = 0;
            for (final String item : addressList) {
                String addr = StockUtils.extractFieldByIndex(item, 2, '|');

                // The full saved entry is compared with app2.mConnectAddress.address, so that row
                // is preselected and marked as the current server.
                if (TextUtils.equals(item, currentAddress)) {
                    selectIndex = index;
                    addr += " (当前连接服务器)";
                }
                items.add(addr);
                index++;
            }
            dialogShowing = true;

            ListDialog listDialog = new ListDialog(context);
            listDialog.setTitle("选择交易服务器");
            listDialog.setItems(items, selectIndex, new ListDialog.ChoiceListener() {
                @Override
                public void onChoice(String item, int position) {
                    final List<String> selAddr = new ArrayList<>();
                    selAddr.add(addressList.get(position));
                    LogUtils.info("address==选择==>" + selAddr.get(0));
                    connectAndLogin(selAddr);
                    dialogShowing = false;
                }
            });
            listDialog.show();

        }
    }


    /**
     * Returns a one-element list with the first address that contains acctName; an empty name or
     * no match returns the given list itself. Example: ["A|x","B|y"] with "B" gives ["B|y"], and
     * with "C" gives the input.
     */
    private List<String> filterAddresses(List<String> addresses, String acctName) {
        List<String> result = new ArrayList<>();

        if (!TextUtils.isEmpty(acctName)) {
            for (String address : addresses) {
                if (address.contains(acctName)) {
                    result.add(address);
                    break;
                }
            }
        }

        return result.size() == 0 ? addresses : result;
    }

    /**
     * Used for both account-type and auth-code options; type is the code compared against
     * accountType or authCodeType, and label is the text shown in the dialogs.
     */
    private class AccountTypeItem {
        public int type;
        public int subType;
        public String label = "";
    }
}
