/*
 * Runs the stock trading login screen. It loads the account-type and security-method options from
 * the trade configuration, and restores the last account, broker, branch and login-minute choices
 * from preferences. A login click checks the fields and the local captcha, requests the
 * phone-state permission, and then calls connectTradeServer; the network layer reports back as
 * messages in handleUiMessage, which sends the login request once connected. On success it may
 * demand a password change before onLoginSuccess stores the account and routes by the caller's
 * from_which_page code. Picking a broker rebuilds the server address list and reloads the
 * configuration, while fields such as accountType, authType and addrList carry state between
 * dialogs and request building.
 */
package com.sellalia.login;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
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
import com.sellalia.common.base.BaseActivity;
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
import com.sellalia.main.activity.TradeActivity;
import com.sellalia.options.activity.LockUnlockActivity;
import com.sellalia.policy.activity.QLPolicyTradeActivity;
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
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 股票交易登录界面：输入交易帐号和密码，点击登录按钮登录股票交易
 */
public class LoginForGPActivity extends BaseActivity implements OnClickListener {
    private static final String TAG12 = LoginForGPActivity.class.getSimpleName();
    private ProgressDialog progressDialog = null;
    /**
     * Caller code read from the "from_which_page" extra, -1 when absent; onLoginSuccess routes on
     * it (2, 3, 5, 9, 10, 14, 18), and 3 also blanks the prefilled account.
     */
    private int fromWhichPage = -1;
    /**
     * Shared with BeanStorage to serialise the AccountGroup beans saved after each successful
     * login.
     */
    public Gson gson = new Gson();
    public PreferenceHelper storage;
    /************************
     * 交易登录
     ***********************/
    private TextView titleView;
    private TextView backView;
    private TextView brokerNameView;
    private TextView clearView;
    private ImageView brokerIcon;
    private EditText userEdit;
    private EditText pwdEdit;
    private TextView accountTypeView;
    private Button loginButton;

    private LinearLayout minuteLayout;
    private TextView minuteView;
    private RelativeLayout yybLayout;
    private Spinner yybSpinner;
    private TextView yybView;
    private ImageView yybImage;
    /**
     * Built only when a branch must be chosen; its getView also records the selected branch.
     */
    private YybAdapter yybAdapter = null;
    /**
     * Each slot holds "name,code" built in loadYybList; a slot stays null when its config entry is
     * blank.
     */
    private static String[] yybEntries = null;
    /**
     * 1 when the trade config requires a branch, otherwise -1; saveBusinessCode only persists when
     * it is 1.
     */
    private int yybState = -1;
    private String yybInfo = "";
    /**
     * Position of the selected branch row, written by YybAdapter.getView and saved as
     * "Busines_Code".
     */
    private int yybIndex = -1;

    private ImageView userIcon;
    /************************
     * 验证码相关
     ***********************/
    private EditText authCodeEdit;
    private ImageView authCodeImage;
    private RelativeLayout authCodeLayout;
    /**
     * 1 shows the local captcha and makes checkAuthCode enforce it; read from the ini with default
     * 0.
     */
    private int authCodeFlag = -1;
    private CaptchaGenerator authCodeMaker = new CaptchaGenerator();
    /**
     * Digits last drawn by refreshAuthCode; checkAuthCode compares the typed text against this
     * value.
     */
    private String authCodeValue;
    private Button checkButton;

    /**
     * Loaded lazily from the app, and replaced in showBroker after the configuration is reset.
     */
    private IniConfig tradeCfg = null;
    /**
     * Captured from the edit boxes at click time and again when the connection succeeds; saved
     * with the account after login.
     */
    private String account;
    private String password;
    /**
     * Security code or new password recorded into gpAccountInfo as authCode after login or a
     * password change.
     */
    private String authInput;
    /**
     * Code of the selected account type, sent as LoginRequest.accountType.
     */
    private int accountType;
    /**
     * Code of the selected security method; 0 means local captcha and 4 is the only value whose
     * typed code is sent to the server.
     */
    private int authType;

    ProgressPopup popupWindow;

    /**
     * Keyed by position 0..n-1 in config order, so get(i) behaves like a list index.
     */
    private SparseArray<AccountTypeItem> accountTypes = new SparseArray<AccountTypeItem>();
    private SparseArray<AccountTypeItem> authTypes = new SparseArray<AccountTypeItem>();
    private DialogUtils dialog2;
    /**
     * True while the server-choice list is open; it blocks showErrorDialog and is reset by
     * connectTradeServer.
     */
    private boolean dialogShowing;
    /**
     * Addresses handed to connectTradeServer; narrowed to the previously selected server when it
     * is still among the stored ones.
     */
    private List<String> addrList;


    @Override
    protected void initData(Bundle savedInstanceState) {
        // When the SMS switch is on and no phone number is saved, the verification screen opens
        // first with request code 1; onActivityResult closes this screen if that one returns
        // result 0.
        if (iniFile.getInt("SmsSwitch", "switch", 0) == 1) {
            if (TextUtils.isEmpty(app.spUtils.getString("phone"))) {
                Intent intent = new Intent(this, AuthCodeActivity.class);
                intent.putExtra("from_which_page", 10);
                startActivityForResult(intent, 1);
            }
        }

        // The layout is set in every case, so the views exist even while the verification screen
        // is on top.
        setContentView(R.layout.ql_activity_login_gp);
    }

    @Override
    protected void initVariables() {

    }

    @Override
    protected void initViews() {
        fromWhichPage = getIntent().getIntExtra("from_which_page", -1);
        // Default 0 keeps the captcha hidden unless the ini sets it to 1.
        authCodeFlag = iniFile.getInt("LoginAuthCode", "authcode", 0);

        titleView = (TextView) findViewById(R.id.tv_title);
        backView = (TextView) findViewById(R.id.tv_back);
        brokerNameView = (TextView) findViewById(R.id.tv_qs);
        brokerIcon = (ImageView) findViewById(R.id.iv_qsicon);
        userEdit = (EditText) findViewById(R.id.et_user);
        pwdEdit = (EditText) findViewById(R.id.et_pwd);
        accountTypeView = (TextView) findViewById(R.id.tv_type);
        loginButton = (Button) findViewById(R.id.btn_login_trade);
        minuteLayout = (LinearLayout) findViewById(R.id.layout_logingp_on);
        minuteView = (TextView) findViewById(R.id.tv_logingp_minute);
        yybSpinner = (Spinner) findViewById(R.id.spinner_yyb);
        yybView = (TextView) findViewById(R.id.tv_yyb);
        yybLayout = (RelativeLayout) findViewById(R.id.rl_yyb_code);
        yybImage = (ImageView) findViewById(R.id.iv_yyb2);
        userIcon = (ImageView) findViewById(R.id.iv_user);
        authCodeEdit = (EditText) findViewById(R.id.et_authCode);
        authCodeImage = (ImageView) findViewById(R.id.iv_authCode);
        authCodeLayout = (RelativeLayout) findViewById(R.id.rl_login_authcode);
        clearView = (TextView) findViewById(R.id.tv_clear);
        storage = PreferenceHelper.getInstance(this);
        // Restores the highest slot number used for saved account beans; saveAccountInfo
        // increments it for each new save.
        app.COUNTGP = app.spUtils.getInt("GPACCOUNTVELUE");
        checkButton = (Button) findViewById(R.id.bt_check);
        // Keeps the clear button visible only while the account box has text.
        userEdit.addTextChangedListener(accountWatcher);


    }

    @Override
    protected void initEvents() {
        backView.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        minuteLayout.setOnClickListener(this);
        yybLayout.setOnClickListener(this);
        yybImage.setOnClickListener(this);
        userIcon.setOnClickListener(this);
        userIcon.setOnClickListener(this);
        authCodeImage.setOnClickListener(this);
        findViewById(R.id.iv_accType).setOnClickListener(this);
        checkButton.setOnClickListener(this);
        clearView.setOnClickListener(this);

    }

    @Override
    protected void initListeners() {
        // initApp may call showBroker, which already loads the account types; the call after it
        // loads them again from the current tradeCfg.
        initApp();
        loadAccountTypes();
        titleView.setText(R.string.ql_gp_trade_login);
        /************************
         * 交易登录
         ***********************/
        String userNo = getIntent().getStringExtra("account_gp_zjzh");
        if (TextUtils.isEmpty(userNo)) {
            if (fromWhichPage == 3) { // 强制清空账号
                userNo = "";
            } else {
                userNo = app.spUtils.getString("account_gp");
            }
        }
        userEdit.setText(userNo);// 用户帐号
        // Puts the caret at the end; the trimmed length is never larger than the text, so the
        // index stays in range.
        userEdit.setSelection(userEdit.getText().toString().trim().length());
        // The captcha row is shown and a first code drawn only when the flag is 1.
        if (authCodeFlag == 1) {
            authCodeLayout.setVisibility(View.VISIBLE);
            refreshAuthCode();
        } else {
            authCodeLayout.setVisibility(View.GONE);
        }

        // A saved minute choice wins and is copied into app.ProgressTimeGP; otherwise the app's
        // current value is only displayed.
        String Progresstime = app.spUtils.getString("ProgressTimeGP_progress");
        if (!TextUtils.isEmpty(Progresstime)) {
            minuteView.setText(Progresstime + "分钟");
            app.ProgressTimeGP = Progresstime;
        } else {
            minuteView.setText(app.ProgressTimeGP + "分钟");
        }

        // Starts from the stored address list, narrowed to the server the user picked last if it
        // is in that list.
        addrList = filterAddrs(app.spUtils.getStringList("addr_trade_gp"), app.spUtils.getString("select_addr_trade_gp"));
    }

    /**
     * 更新安全方式(验证码)的显示
     */
    private void updateAuthCodeView() {
        // Does nothing without configured methods. The saved "auth_code_gp" wins, else the first
        // method's code; e.g. methods [captcha 0, token 4] with nothing saved give authCode 0, an
        // image and a numeric box.
        if (authTypes.size() > 0) {
            int authCode;
            authCode = app.spUtils.getInt("auth_code_gp", -1);
            if (authCode == -1) {
                authCode = authTypes.get(0).code;
            }
            // With one method the selector button is pointless for captcha (hidden) and only a
            // label for other methods.
            if (authTypes.size() == 1) {
                if (authTypes.get(0).code == 0) {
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
                    checkButton.setText(authTypes.get(0).name);
                }
            } else {
                // With several methods the button shows the name of the one matching authCode; if
                // none matches, the label is left unchanged.
                for (int i = 0; i < authTypes.size(); i++) {
                    if (authTypes.get(i).code == authCode) {
                        checkButton.setText(authTypes.get(i).name);
                        break;
                    }
                }
                // Code 0 is the local image captcha; every other code is treated as a typed
                // numeric password-style code and the box is cleared.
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
            // Written last so later checks and requests use the method now on screen.
            authType = authCode;

        }
    }

    private void loadAccountTypes() {

        if (tradeCfg == null) {
            tradeCfg = app.getTradeCfg();
        }
        /*****************************填充账户类型************************************/
        String strAccTypes = tradeCfg.getValue("login", "帐号类型", "");
        String strAuthTypes = tradeCfg.getValue("login", "安全方式", "");
        app.fileVersion = tradeCfg.getValue("base", "ver", "");

        int accountType;

        // Splitting an empty string still gives one element, so accountTypes always has an entry 0
        // for the fallback below.
        String[] arrTypes = strAccTypes.split("\\|");
        accountTypes.clear();
        if (arrTypes.length > 0) {
            for (int i = 0; i < arrTypes.length; i++) {
                AccountTypeItem item = new AccountTypeItem();
                // Account entries read name, code and subCode from fields 1, 2 and 3.
                item.name = StockUtils.extractFieldByIndex(arrTypes[i], 1, ',');
                item.code = StockUtils.extractIntByIndex(arrTypes[i], 2, ',');
                item.subCode = StockUtils.extractIntByIndex(arrTypes[i], 3, ',');
                accountTypes.put(i, item);
            }
        }

        // 当前帐号类型
        accountType = app.spUtils.getInt("account_type_gp", -1);
        if (accountType == -1) {
            accountType = accountTypes.get(0).code;
        }

        // Type code 7 is labelled as a customer number, all others as a fund account.
        if (accountType == 7) {
            accountTypeView.setText("账户类型(客户号)");
        } else {
            accountTypeView.setText("账户类型(资金帐号)");
        }

        // The local variable shadows the field, so the result is copied across explicitly.
        this.accountType = accountType;

		/*****************************填充账户类型************************************/

        /*****************************填充安全方式************************************/
        String[] arrAuthTypes = strAuthTypes.split("\\|");
        authTypes.clear();

        if (arrTypes.length > 0) {
            for (int i = 0; i < arrAuthTypes.length; i++) {
                AccountTypeItem item = new AccountTypeItem();
                // Security entries read code from field 3 and subCode from field 2, the reverse of
                // the account-type layout.
                item.name = StockUtils.extractFieldByIndex(arrAuthTypes[i], 1, ',');
                item.code = StockUtils.extractIntByIndex(arrAuthTypes[i], 3, ',');
                item.subCode = StockUtils.extractIntByIndex(arrAuthTypes[i], 2, ',');
                authTypes.put(i, item);
            }
        }
        // Refreshes the security view first, then rebuilds the branch list for the same
        // configuration.
        updateAuthCodeView();
        loadYybList();

        /*****************************填充安全方式************************************/
    }

    private void loadYybList() {
        if (tradeCfg == null) {
            tradeCfg = app.getTradeCfg();
        }
        // Only the exact value "yes" turns the branch selector on; a missing key defaults to "no".
        String accountNeedAgent = tradeCfg.getValue("login", "是否需要设置营业部", "no");
        if (TextUtils.equals(accountNeedAgent, "yes")) {
            yybState = 1;
        } else {
            yybState = -1;
        }
        if (yybState == 1) {
            yybLayout.setVisibility(View.VISIBLE);
            // 读取营业部配置文件
            iniFile2 = app.getTradZtMIniFile();
            // Entries are read as dep1..depN where N is DepAccount; each keeps field 1 (name) and
            // integer field 3 (code), e.g. "Name,x,12" becomes "Name,12".
            int accountCount = iniFile2.getInt("trade_zhongtai", "DepAccount", 0);
            yybEntries = new String[accountCount];
            for (int i = 0; i < accountCount; i++) {
                String key = "dep" + (i + 1);
                String value = iniFile2.getValue("trade_zhongtai", key, "");
                if (value.length() <= 0) {
                    continue;
                }
                String depName = StockUtils.extractFieldByIndex(value, 1, ',');
                int businesscode = StockUtils.extractIntByIndex(value, 3, ',');
                yybEntries[i] = depName + "," + businesscode;
            }
            yybAdapter = new YybAdapter();
            yybSpinner.setAdapter(yybAdapter);
            // The saved value is a row index, not a branch code; app.yybCode is only set later,
            // when the adapter draws the selected row.
            int businesscode = getSavedBusinessCode();
            yybSpinner.setSelection(businesscode);
        } else {
            yybLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Attached to the broker row only by initApp; the picker's choice comes back through onEvent.
     */
    private OnClickListener brokerClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rl_account:
                    Intent intent = new Intent(appContext, QLSelectBrokersActivity.class);
                    startActivity(intent);
                    break;
            }
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // handleBack sets the cancel result for page 2 before the screen closes.
            case R.id.tv_back:
                handleBack();
                finish();
                break;
            case R.id.iv_accType:
                // The type picker opens only when there is more than one type to choose.
                if (accountTypes.size() > 1) {
                    showAccountTypeDialog(accountTypes);
                }
                break;
            case R.id.btn_login_trade:
                // Checks run in order: account, password, captcha; the first failure stops the
                // login.
                account = userEdit.getText().toString().trim();
                password = pwdEdit.getText().toString().trim();
                if (TextUtils.isEmpty(account)) {
                    Toast.makeText(this, "输入账户不能为空！", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(password)) {
                    Toast.makeText(this, "输入密码不能为空！", Toast.LENGTH_SHORT).show();
                } else if (checkAuthCode()) {
                    // Without the phone-state permission the request (code 122) is made and
                    // onRequestPermissionsResult continues the login whether it is granted or not.
                    if (ContextCompat.checkSelfPermission(activity,
                            Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                        LogUtils.info(TAG12, "READ_PHONE_STATE Permission Denied");
                        ActivityCompat.requestPermissions(activity,
                                new String[]{Manifest.permission.READ_PHONE_STATE},
                                122);
                    } else {
                        LogUtils.info(TAG12, "READ_PHONE_STATE Permission 已授权");
                        // The device code is read before connecting because sendLoginRequest
                        // copies app.IMEI into the request.
                        app.IMEI = NetworkUtils.getDeviceCode(activity);
                        connectTradeServer(addrList);
                    }
                }
                break;

            case R.id.layout_logingp_on:
                popupWindow = new ProgressPopup(this, 1);
                popupWindow.setAnimationStyle(R.style.PopupAnimation);
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                } else {
                    popupWindow.showAtLocation(minuteLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 10);
                    popupWindow.isShowing();
                    // The chosen minute value is shown, persisted and copied into
                    // app.ProgressTimeGP in one place.
                    popupWindow.setProgressListener(new ProgressPopup.ProgressListener() {
                        @Override
                        public void onProgressSelected(String num) {
                            minuteView.setText(num + "分钟");
                            app.spUtils.putString("ProgressTimeGP_progress", num);
                            app.ProgressTimeGP = num;
                        }
                    });

                }
                break;
            case R.id.iv_yyb2:
                // The arrow image opens the same spinner as the branch row.
                yybSpinner.performClick();
                break;

            case R.id.iv_user:
                // Opens account management with code 14 and request code 2; a chosen account comes
                // back as result 577 in onActivityResult.
                Intent intentt = new Intent(this, AccountManageActivity.class);
                intentt.putExtra("from_which_page_account", 14);
                startActivityForResult(intentt, 2);
                break;
            case R.id.iv_authCode:
                refreshAuthCode();
                break;
            case R.id.bt_check:
                // The method picker opens only when there is more than one method.
                if (authTypes.size() > 1) {
                    showAuthTypeDialog(authTypes);
                }
                break;
            case R.id.tv_clear:
                // Clearing the text also hides the clear button through accountWatcher.
                userEdit.setText("");
                break;
        }
    }

	/*
     * 弹出账户类型选择
	 */
    private void showAccountTypeDialog(SparseArray<LoginForGPActivity.AccountTypeItem> items) {
        OptionDialog dialog;
        String[] accountTypes = new String[items.size()];
        // Preselects the row whose code equals the current accountType, falling back to row 0.
        int currentId = accountType;
        int defaultIndex = 0;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).code == currentId) {
                defaultIndex = i;
            }
            accountTypes[i] = items.get(i).name;
        }

        dialog = new OptionDialog(this);

        dialog.setItems(accountTypes, defaultIndex, new OptionDialog.OnItemSelectListener() {

            @Override
            public void onItemSelect(String selectedValue, int position) {
                // Persisting the code under "account_type_gp" makes loadAccountTypes restore it
                // next time.
                app.spUtils.putInt("account_type_gp", items.get(position).code);
                accountType = items.get(position).code;
                if (items.get(position).code == 7) {
                    accountTypeView.setText("账户类型(客户号)");
                } else {
                    accountTypeView.setText("账户类型(资金帐号)");
                }
            }
        });
        dialog.show();
    }

	/*
	 * 弹出安全方式选择
	 */

    private void showAuthTypeDialog(SparseArray<LoginForGPActivity.AccountTypeItem> items) {
        OptionDialog dialog;
        String[] authTypesName = new String[items.size()];
        // Preselects the row whose code equals the current authType, falling back to row 0.
        int currentId = authType;
        int defaultIndex = 0;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).code == currentId) {
                defaultIndex = i;
            }
            authTypesName[i] = items.get(i).name;
        }

        dialog = new OptionDialog(this);

        dialog.setItems(authTypesName, defaultIndex, new OptionDialog.OnItemSelectListener() {

            @Override
            public void onItemSelect(String selectedValue, int position) {
                // Persisted under "auth_code_gp", the key updateAuthCodeView reads back.
                app.spUtils.putInt("auth_code_gp", items.get(position).code);
                authType = items.get(position).code;
                // Switching to the captcha draws a fresh code; other methods clear the box and use
                // numeric password input.
                if (items.get(position).code == 0) {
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
                checkButton.setText(selectedValue);
            }
        });
        dialog.show();
    }

    /***************************************************************
     * 事件处理消息
     */
    @Override
    protected void handleUiMessage(Message msg) {
        // Message 100 carries progress in arg1: 0 once the server connection succeeds, 1 after a
        // successful login and 25 after a password change.
        switch (msg.what) {
            case 100:
                if (msg.arg1 == 0) {
                    /***********************************
                     * 连接交易服务器成功，发送登录交易请求
                     */
                    account = userEdit.getText().toString().trim();
                    password = pwdEdit.getText().toString().trim();
                    authInput = authCodeEdit.getText().toString().trim();
                    sendLoginRequest(account, password, accountType);
                } else if (msg.arg1 == 1) {
                    /*********************************
                     * 登录成功
                     */
                    dismissLoading();
                    // Copies what the user entered into the shared account info so later requests,
                    // such as the password change, can reuse it.
                    app.gpAccountInfo.account.authType = authType;
                    app.gpAccountInfo.account.accountType = accountType;
                    app.gpAccountInfo.account.password = password;
                    app.gpAccountInfo.account.authCode = authInput;
                    // 需要修改口令时弹出修改对话框
                    if ("1".equals(app.gpAccountInfo.account.pwdFlag)) {
                        this.showModifyPwdDialog();
                    } else {
                        app.isGpLogin = true;
                        onLoginSuccess();
                    }
                } else if (msg.arg1 == 25) {
                    showToast("认证口令修改成功，请下次使用修改后的新认证口令登录交易");
                    // authInput holds the new password set by modfiyPwd, so the stored authCode
                    // becomes the changed value.
                    app.gpAccountInfo.account.authCode = authInput;
                    app.isGpLogin = true;
                    onLoginSuccess();
                    saveLoginTime();
                    saveBusinessCode();
                    finish();
                }
                break;
            case 102:
                // Error text is handled only when it is a String and isSubHandError is false;
                // otherwise only the captcha is refreshed.
                if ((msg.obj instanceof String) && !isSubHandError) {
                    String errmsg = (String) msg.obj;
                    // For broker code 34 a machine-binding error switches to method 1 and resends
                    // the login at once; the break leaves the switch, so loading stays shown and
                    // the captcha is kept.
                    if (iniFile.getInt("login", "qsdm", 0) == 34 &&
                            errmsg.contains("您的账户已做过机器绑定")) {
                        LogUtils.error("您的账户已做过机器绑定");
                        authType = 1;
                        sendLoginRequest(account, password, accountType);
                        break;
                    } else {
                        dismissLoading();
                        // A connection failure offers the server-choice dialog and breaks out
                        // before the captcha refresh; other errors are shown only when that dialog
                        // is not already visible.
                        if (errmsg.contains("连接交易服务器失败")) {
                            showErrorDialog("连接交易服务器失败!");
                            break;
                        } else if ((dialog2 != null && dialog2.isShowing()) != true) {
                            showError((String) msg.obj);
                        }
                    }
                }
                refreshAuthCode();
                break;
            case 107:
                // Any 107 result clears the logged-in flag; arg1 1 gets the server-choice dialog,
                // otherwise a String payload is toasted.
                app.isGpLogin = false;
                dismissLoading();
                if (msg.arg1 == 1) {
                    showErrorDialog("连接交易服务器失败!");
                } else if (msg.obj instanceof String) {
                    showToast((String) msg.obj);
                }
                refreshAuthCode();
                break;
            case 205:
                dismissLoading();
                // Message 205 offers the server choice only when the device has a network; without
                // one it just asks the user to check the network.
                if (NetworkUtils.isNetworkAvailable(activity)) {
                    showErrorDialog("连接交易服务器失败!");
                } else {
                    Toast.makeText(this, "网络连接异常,请检查网络", Toast.LENGTH_SHORT).show();
                }
                refreshAuthCode();
                break;
        }
    }

    /****************************
     * 修改密码
     *****************************/
    private void showModifyPwdDialog() {
        // The same inflated view is passed to modfiyPwd so it can read the three fields the user
        // filled in.
        View contentView = getLayoutInflater().inflate(R.layout.ql_dialog_command_pwd, null);
        OptionDialog dialog = new OptionDialog(this);
        dialog.setTitle("修改口令");
        dialog.setCustomView(contentView, new OptionDialog.OnItemSelectListener() {

            @Override
            public void onItemSelect(String selectedValue, int position) {
                modfiyPwd(contentView);// 填写修改
            }
        });
        dialog.show();
    }

    public void modfiyPwd(View contentView) {
        EditText etPwd = (EditText) contentView.findViewById(R.id.et_pwd);
        EditText etNewPwd = (EditText) contentView.findViewById(R.id.et_newPwd);
        EditText etConfirmPwd = (EditText) contentView.findViewById(R.id.et_confirmPwd);

        // Checks run old, new, confirm, then equality; the first failure toasts and returns
        // without sending anything.
        String oldpwd = etPwd.getText().toString().trim();// 旧密码

        if (TextUtils.isEmpty(oldpwd)) {
            showToast("请输入原密码");
            return;
        }

        String newpwd = etNewPwd.getText().toString().trim();// 新密码

        if (TextUtils.isEmpty(newpwd)) {
            showToast("请输入新密码");
            return;
        }

        String newpwd2 = etConfirmPwd.getText().toString().trim(); // 确认密码

        if (TextUtils.isEmpty(newpwd2)) {
            showToast("请输入确认密码");
            return;
        }

        if (!TextUtils.equals(newpwd, newpwd2)) {
            showToast("新密码与确认密码不一致,请重新输入");
            return;
        }

        // Stored before sending so message 25 can record the new value as authCode.
        authInput = newpwd;
        sendModifyPwdRequest(oldpwd, newpwd, 4);
    }

    private void sendModifyPwdRequest(String oldpwd, String newpwd, int type) {
        // 修改密码的也是交易服务器
        app.mTradegpNet.setHandler(handler);// 设置回调handler，注册消息
        // The request reuses the fund account and login password stored on success, plus the
        // entered old and new values with type 4.
        ModifyPwdRequest request = new ModifyPwdRequest();
        request.fundAccount = app.gpAccountInfo.account.fundAccount; // 交易帐号
        request.password = app.gpAccountInfo.account.password; // 交易密码
        request.oldPwd = oldpwd; // 原密码
        request.newPwd = newpwd; // 新密码
        request.modifyType = type; // 修改类型
        app.mTradegpNet.sendSubtype25(request);

    }

    private void connectTradeServer(List<String> addresses) {
        // Reset so a failure on this attempt can show the error dialog again.
        dialogShowing = false;
        showLoading("登录中，请稍侯...");
        // The app builds the trade connection from these addresses; a null result means there was
        // nothing to connect to.
        app.initGpTradeNet(addresses);
        if (app.mTradegpNet == null) {
            Toast.makeText(this, "无股票交易连接地址", Toast.LENGTH_SHORT).show();
            dismissLoading();
            return;
        }

        app.mTradegpNet.setHandler(handler);// 设置回调handler，注册消息

        LogUtils.info(TAG12, "是否断开连接：" + app.mTradegpNet.isConnected());
        // A fresh connection is opened when none is live; an existing one goes straight to
        // connectTrade, and both report through the handler set above.
        if (!app.mTradegpNet.isConnected()) {
            app.mTradegpNet.connect();// 连接服务器
        } else {
            app.mTradegpNet.connectTrade("20090514.01");
        }
    }

    public void sendLoginRequest(String loginId, String pwd, int accoutType) {

        // The handler is registered again so the login reply reaches this screen even after other
        // requests changed it.
        app.mTradegpNet.setHandler(handler);// 设置回调handler，注册消息
        LoginRequest request = new LoginRequest();
        request.accountType = accoutType; // 登录类型
        request.occupyAccount = 0;
        request.pageIndex = 0;
        request.account = loginId; // 用户ID
        request.password = pwd; // 密码
        request.phone = app.spUtils.getString("phone"); // 手机号
        request.localIp = NetworkUtils.getLocalIpAddress();
        request.macAddress = NetworkUtils.getMacAddress(this);
        request.imei = app.IMEI;
        request.appVersion = getString(R.string.ql_version);
        // The branch code is whatever YybAdapter last recorded for the selected row.
        request.yybCode = app.yybCode;// 营业部
        // Sent as "MODEL,RELEASE" from the Build constants.
        request.deviceModel = Build.MODEL + "," + Build.VERSION.RELEASE;
        // Only method 4 sends the typed code; every other method, including the local captcha
        // already checked on the device, sends an empty string.
        if (authType == 4) {
            request.authType = authType;
            request.authCode = authCodeEdit.getText().toString().trim();

        } else {
            request.authType = authType;
            request.authCode = "";
        }
        request.fileVersion = app.fileVersion; // 配置版本

        app.mTradegpNet.sendLogin(request);

    }

    /**
     * 登录成功后，跳转到相应页面
     */
    private void onLoginSuccess() {
        LogUtils.info(TAG12, "fromWhere:" + fromWhichPage);
        // The account and its shareholder list are saved before routing, so they persist on every
        // branch, including the early return below.
        app.spUtils.putString("account_gp", account);
        saveGpAccount();
        if (fromWhichPage == 2) {
            // Codes 2, 9 and 10 only set a result; -1 for page 9 is numerically RESULT_OK, while
            // 10 uses the custom 988.
            setResult(Activity.RESULT_OK);

        } else if (fromWhichPage == 3) {
            // finish only marks the screen to close; the time and branch are still saved below.
            finish();
        } else if (fromWhichPage == 5) {
            startActivity(new Intent(this, LockUnlockActivity.class));
        } else if (fromWhichPage == 10) {
            setResult(988);

        } else if (fromWhichPage == 9) {
            setResult(-1);
        } else if (fromWhichPage == 14) {
            Intent intent = new Intent(this, TradeActivity.class);
            intent.putExtra("trade_index", 1);
            startActivity(intent);
        } else if (fromWhichPage == 18) {
            // The options and stock accounts must share a custodian; on a mismatch the session is
            // dropped and the method returns before saving time or finishing.
            if (!TextUtils.equals(app.qqAccountInfo.account.custodian,app.gpAccountInfo.account.custodian)){
                showToast("期权与股票账户不一致");
                app.isGpLogin = false;
                app.mTradegpNet.closeConnect();
                return;
            }
            // Forwards the original intent, extras included, to the policy trade screen.
            Intent intent = getIntent();
            intent.setClass(this, QLPolicyTradeActivity.class);
            startActivity(intent);
        }
        saveLoginTime();
        saveBusinessCode();  //保存营业部ID
        finish();
    }

    private void handleBack() {
        // Only page 2 gets an explicit cancel result; other callers see whatever result was set
        // before.
        if (fromWhichPage == 2) {
            setResult(Activity.RESULT_CANCELED);
        }
    }

    private void saveGpAccount() {

        // Scans slots 0..COUNTGP and removes the first bean with the same account, so the re-save
        // does not duplicate it; e.g. with COUNTGP 2 and a match in slot 1, slot 1 is removed and
        // the new bean goes to slot 3.
        for (int j = 0; j < app.COUNTGP + 1; j++) {// 遍历所有保存的账户，如果遇到相同账户，先删除旧的

            AccountGroup accountTemp = BeanStorage.loadBean(gson, storage, "GP_Account" + j);
            if (accountTemp != null && TextUtils.equals(accountTemp.account, account)) {

                BeanStorage.removeBean(storage, "GP_Account" + j);
                break;

            }

        }

        saveAccountInfo(); // 保存账户信息
        // The new count is persisted so initViews restores it on the next start.
        app.spUtils.putInt("GPACCOUNTVELUE", app.COUNTGP);

    }

    /**
     * 功能: 登录成功后，保存登录的账户信息
     */
    private void saveAccountInfo() {

        // Incremented before saving, so a count starting at 0 puts the first bean in slot
        // "GP_Account1".
        app.COUNTGP++;
        AccountGroup account = new AccountGroup();
        String accountID = this.account;
        String password = this.password;
        account.account = accountID;
        account.password = password;
        // One AccountItem per shareholder account returned by the login reply; only the account
        // number is copied.
        for (AccountInfoResponse.ShareholderAccount shareholder : app.gpAccountInfo.shareholders) {            // 保存账户信息
            String accId = shareholder.account;
            AccountItem itemT = new AccountItem();

            itemT.account = accId;

            account.items.add(itemT);
        }

        BeanStorage.saveBean(account, gson, storage, "GP_Account" + app.COUNTGP);//保存账户信息
    }

    /**
     * 功能 : 保存当前登录时间
     */
    @SuppressLint("SimpleDateFormat")
    private void saveLoginTime() {
        // Produces a 19-character local-time text that is stored under "login_time_gp".
        SimpleDateFormat d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        String time = d.format(date);

        LogUtils.error("当前时间：" + time);
        app.spUtils.putString("login_time_gp", "" + time); //记录登录时间

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 0 (RESULT_CANCELED) from the SMS verification request closes this screen as well.
        if (requestCode == 1 && resultCode == 0) {
            finish();
        } else if (resultCode == 577) {
            // Result 577 from any request copies the returned account into the box; data must then
            // carry the extra.
            userEdit.setText(data.getStringExtra("account_gp_zjzh"));
        }
    }


    /****************************
     * 营业部代码
     *****************************/

    protected IniConfig iniFile2;

    /**
     * The spinner adapter reads the static yybEntries directly, so it must be recreated or
     * notified after the array is replaced.
     */
    private class YybAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null array shows an empty spinner.
            return yybEntries == null ? 0 : yybEntries.length;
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
            ViewHolder vh;
            if (convertView == null) {
                convertView = LayoutInflater.from(appContext).inflate(R.layout.ql_spinner_yyb_item, parent, false);
                vh = new ViewHolder();
                vh.textView = (TextView) convertView.findViewById(R.id.tv_text);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }

            // A null slot is treated as ",", and the -1 limit keeps the trailing empty field, so
            // items[1] always exists; e.g. "Name,12" gives ["Name","12"].
            final String[] items = (yybEntries[position] == null ? "," : yybEntries[position]).split(",", -1);
            // Drawing the selected row is what records the branch info, index and app.yybCode used
            // by the login request.
            if (position == yybSpinner.getSelectedItemPosition()) {
                yybInfo = yybEntries[position];
                yybIndex = position;
                app.yybCode = items[1]; //营业部代码
            }
            vh.textView.setText("" + items[0]);
            return convertView;

        }

        public final class ViewHolder {
            public TextView textView;
        }
    }

    /****************************
     * 营业部保存与验证码相关
     *****************************/
    private void saveBusinessCode() {
        // Stores the row index only when a branch is required; getSavedBusinessCode reads it back
        // as the spinner selection.
        if (yybState == 1) {
            app.spUtils.putInt("Busines_Code", yybIndex);
        }
    }

    private int getSavedBusinessCode() {

        // Concatenating an int always yields digits, so the stored integer is what is returned.
        String businesscode = "" + app.spUtils.getInt("Busines_Code");

        if ((TextUtils.isEmpty(businesscode)) != true) {
            return app.spUtils.getInt("Busines_Code");
        } else {
            return 0;
        }
    }


    private void refreshAuthCode() {
        // Draws a new 4-digit code and shows it as the image background.
        int length = 4;
        authCodeValue = authCodeMaker.randomDigits(length);
        authCodeImage.setBackgroundDrawable(authCodeMaker.createCaptchaImage(authCodeValue));
        authCodeMaker.createCaptchaImage(authCodeValue).getBitmap().recycle();
        // Debug builds prefill the code when the captcha method is active; other builds clear the
        // box, and debug builds on other methods leave it unchanged.
        if (QlMobileApp.getInstance().getIsDebug()) {
            if (authType == 0) {
                authCodeEdit.setText(authCodeValue);
            }
        } else {
            authCodeEdit.setText("");
        }

    }

    private boolean checkAuthCode() {
        String authCode = "";
        // Only the local captcha (method 0) with the flag set is checked here; other methods pass
        // and their code goes to the server.
        if (authType == 0) {
            authCode = authCodeEdit.getText().toString().trim();
            if (authCodeFlag == 1) {
                if (authCode.length() < 1) {
                    showError("请输入验证码!");
                    return false;
                }
                // A wrong entry draws a new code, so each failed try needs the new image.
                if (!authCodeValue.equals(authCode)) {
                    showError("验证码不正确!");
                    refreshAuthCode();
                    return false;
                }
            }
        }
        return true;
    }

    //Android 6.0运行时权限相关
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // 122 matches the request made from the login click.
        switch (requestCode) {
            case 122: {

                //如果请求被取消，则请求结果数组为空
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    app.IMEI = NetworkUtils.getDeviceCode(activity);
                    connectTradeServer(addrList);
                } else {
                    app.IMEI = "NoPermissionGetIMEI";
                    connectTradeServer(addrList);
                }
                return;
            }
        }
    }


    /**
     * 初始化券商信息
     */
    public void initApp() {

        // Broker handling runs only when the ini "qsdm" value is 0; a missing key (default -1)
        // skips it.
        if (iniFile.getInt("login", "qsdm", -1) == 0) {
            // A nonzero saved code rebuilds BrokerInfo from the saved code and name and reapplies
            // it through showBroker.
            int brokers_code = app.spUtils.getInt("brokers_code");
            if (brokers_code != 0) { //上次保存过，直接显示
                app.mBrokersInfo = new BrokerInfo();
                app.mBrokersInfo.code = app.spUtils.getInt("brokers_code");
                app.mBrokersInfo.name = app.spUtils.getString("brokers_name");

                showBroker(app.mBrokersInfo);

            } else { //没有保存过，要用户选择券商
                brokerNameView.setText("请选择券商");
            }
            findViewById(R.id.iv_accType).setOnClickListener(this);

            // The broker row becomes clickable only when no broker is set or trade login has not
            // happened.
            if (app.mBrokersInfo == null || !app.isTradeLogin) { // 登录后不能跳转选择券商
                findViewById(R.id.rl_account).setOnClickListener(brokerClickListener);
            }
        }

    }

    /**
     * Sticky delivery on the main thread hands over the last broker choice even when it was posted
     * before this screen subscribed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(BrokerSelectEvent event) {
        BrokerInfo info = event.getBrokerInfo();
        if (info != null) {
            showBroker(info);
            // Persisting code and name lets initApp restore this broker on the next start.
            app.spUtils.putInt("brokers_code", info.code);
            app.spUtils.putString("brokers_name", info.name);
        }

    }

    /**
     * 显示券商信息并更新对应的交易地址和配置
     *
     * @param brokerInfo
     */
    private void showBroker(BrokerInfo brokerInfo) {
        brokerNameView.setText(brokerInfo.name);
        app.mBrokersInfo = brokerInfo;

        //显示券商ICON
        String icon_name = "appicon_" + brokerInfo.code;
        // Looks up the mipmap "appicon_<code>"; getIdentifier returns 0 when none exists, which
        // falls back to the default icon.
        int img_id = getResources().getIdentifier(icon_name, "mipmap", appContext.getPackageName());
        LogUtils.info(TAG12, "imgId:" + img_id);
        if (img_id == 0) {
            img_id = R.mipmap.login_icon;
        }
        brokerIcon.setImageResource(img_id);

        //查找连接地址
        Set<String> set = new HashSet<String>();
        // Addresses come from the saved "addr_list" and the bundled brokers.cfg; the HashSet drops
        // duplicates between the two.
        String serverAddrList = app.spUtils.getString("addr_list");
        if (!TextUtils.isEmpty(serverAddrList)) {
            LogUtils.info(TAG12, "serverAddrList=" + serverAddrList);

            // Keys addr1..addrN are tried, N being the number of '|' characters; the loop stops at
            // the first missing key.
            int addrnum = countOccurrences(serverAddrList, "|");
            for (int i = 1; i <= addrnum; i++) {
                String addrfield = "addr" + i;
                String serveraddr = StockUtils.extractValue(serverAddrList, addrfield, '=', ',');
                if (TextUtils.isEmpty(serveraddr)) {
                    //读取到最后一个了。
                    break;
                } else if (serveraddr.contains(brokerInfo.name) && !serveraddr.contains("期权")) {
                    LogUtils.info(TAG12, "serveraddr:" + serveraddr);
                    set.add(serveraddr.split("\\|")[0]);
                }
            }
        }

        //追加本地brokers.cfg配置文件中的地址
        IniConfig brokersIni = new IniConfig();
        brokersIni.parse(brokersIni.readAsset(appContext, "brokers.cfg"));
        String addrList = brokersIni.getValue("addr_list", "add", "");
        LogUtils.info(TAG12, "addrList=" + addrList);
        int nCount = countOccurrences(addrList, "|");

        for (int i = 1; i <= nCount; i++) {
            String field = "addr" + i;
            String addr = StockUtils.extractValue(addrList, field, '=', ',');
            if (!TextUtils.isEmpty(addr)) {
                if (addr.contains(brokerInfo.name) && !addr.contains("期权")) {
                    LogUtils.info(TAG12, "localaddr:" + addr);
                    set.add(addr.split("\\|")[0]);
                }
            } else {
                break;
            }
        }

        // Copied from the HashSet, so the list order is not defined.
        List<java.lang.String> addresses = new ArrayList<String>();
        addresses.addAll(set);
        for (String address : addresses) {
            LogUtils.info(TAG12, "Final addr--->" + address);
        }
        // The full list is saved for showAddressDialog, while addrList is narrowed to the last
        // selected server if present.
        app.spUtils.putList(addresses, "addr_trade_gp");
        this.addrList = filterAddrs(addresses, app.spUtils.getString("select_addr_trade_gp"));

        //根据券商号，读取对应的配置文件
        LogUtils.info(TAG12, "读取配置文件:trade_server" + brokerInfo.code + ".ini");
        // The configuration is reset before tradeCfg is refetched so loadAccountTypes reads this
        // broker's file.
        app.resetConfigurationFile();
        tradeCfg = app.getTradeCfg();
        loadAccountTypes();
    }

    /************************
     * 工具函数:计算一个字符串中某个字符的个数
     *************************/
    private int countOccurrences(String haystack, String needle)
    {
        // Returns the number of matches; indexOf treats a negative start as 0. E.g. "a|b|c" with
        // "|" gives 2, and an empty string gives 0.
        int count = 0;
        for (int i=haystack.indexOf(needle, -2); i != -1; i=haystack.indexOf(needle, i+1))
        {
            count++;
        }
        return count;
    }

    private void showErrorDialog(String message) {
        // Suppressed while the server list is open, so a failed retry does not stack a second
        // dialog over it.
        if (!dialogShowing) {
            try {
                // A dialog already on screen is closed and replaced, so only one error dialog
                // exists at a time.
                if (dialog2!=null&&dialog2.isShowing()) {
                    dialog2.cancel();
                    dialog2.dismiss();
                    dialog2 = null;
                }
                dialog2 = new DialogUtils(this, "提示", message, null, true);
                dialog2.setonClick(new IClickCallBack() {
                    @Override
                    public void onClickOk() {
                        // Confirming opens the server list so the user can retry on a different
                        // server.
                        showAddressDialog();
                        dialog2.dismiss();
                    }

                    @Override
                    public void onClickCancel() {
                        dialog2.dismiss();
                    }
                });
                dialog2.show();
            } catch (Exception e) {
                // Errors while showing the dialog, for example on a closing screen, are logged
                // instead of crashing.
                LogUtils.error(TAG12 + "--->DialogShow:" + e.toString());
            }
        }
    }

    private void showAddressDialog() {
        // Uses the full saved list, not the filtered addrList, so every known server is offered;
        // an empty or missing list shows nothing.
        final List<String> addrs = app.spUtils.getStringList("addr_trade_gp");
        String current = app.mConnectAddress.address;
        if (addrs == null || addrs.size() < 1)
            return;
        String tempAddress = "";
        List<java.lang.String> entries = new ArrayList<String>();
        int checkedItem = 0;
        int index = 0;

        for (String address : addrs) {
            tempAddress = StockUtils.extractFieldByIndex(address, 2, '|');
            // The entry equal to the live connection address is labelled and preselected.
            if (TextUtils.equals(address, current)) {
                tempAddress = tempAddress + " (当前连接服务器)";
                checkedItem = index;
            }
            entries.add(tempAddress);
            index++;
        }

        // Set before showing so error dialogs stay blocked until a server is chosen.
        dialogShowing = true;


        ListDialog dialogBrokers = new ListDialog(this);
        dialogBrokers.setTitle("选择交易服务器");
        dialogBrokers.setItems(entries, checkedItem, new ListDialog.ChoiceListener() {
            @Override
            public void onChoice(String value, int position) {
                List<String> tempList = new ArrayList<String>();
                tempList.add(addrs.get(position));
                LogUtils.info("address==选择==>" + tempList.get(0));
                // Connects to the chosen address alone; connectTradeServer also resets
                // dialogShowing.
                connectTradeServer(tempList);
                dialogShowing = false;
            }
        });
        dialogBrokers.show();

    }

    private List<String> filterAddrs(List<String> storedAddresses, String currentAddr) {
        String addr;
        List<String> filterAddrs = new ArrayList<String>();
        // With a previous selection, keeps only the first stored address containing it; e.g.
        // ["a|x","b|y"] and "b" give ["b|y"].
        if (!TextUtils.isEmpty(currentAddr)) { //选择过地址
            Iterator<String> iterator = storedAddresses.iterator();

            while (iterator.hasNext()) {
                addr = iterator.next();
                if (addr.contains(currentAddr)) {
                    filterAddrs.add(addr);
                    break;

                }
            }
        }

        // With no selection or no match, the original list instance is returned unchanged.
        return filterAddrs.size() != 0 ? filterAddrs : storedAddresses;
    }



    TextWatcher accountWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Mirrors whether the box has text in the clear button's visibility.
            if (s.length() > 0) {
                clearView.setVisibility(View.VISIBLE);
            } else {
                clearView.setVisibility(View.GONE);
            }
        }
    };
    /**
     * One parsed config option: code is compared with the saved selection and sent in requests,
     * and name is what the dialogs and button show.
     */
    private class AccountTypeItem {
        public int code;
        public int subCode;
        public String name = "";
    }


}
