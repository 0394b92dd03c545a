/*
 * Runs the trading login screen for an options account: it builds account-type and security-mode
 * choices from the trade configuration, validates the form and an on-device captcha, then connects
 * to a trade server through app.mTradeqqNet and sends a login request. Server replies come back as
 * Message objects to handleUiMessage. A connect success there triggers sendLoginRequest, and a
 * login success either forces a password change first or finishes through onLoginSuccess, which
 * routes by the caller's page code. State is shared through fields on app and through app.spUtils
 * keys such as account_type_qq, auth_code_qq, addr_trade_qq and account_qq. initListeners reads
 * views that initViews binds, so initViews has to run before it.
 */
package com.sellalia.login;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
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
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.sellalia.main.activity.RiseFallActivity;
import com.sellalia.main.activity.TradeActivity;
import com.sellalia.options.activity.BankTransferActivity;
import com.sellalia.options.activity.ExerciseActivity;
import com.sellalia.options.activity.LockUnlockActivity;
import com.sellalia.options.activity.QueryHistoryOrderActivity;
import com.sellalia.policy.activity.QLPolicySelectActivity;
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

public class LoginForQQActivity extends BaseActivity implements View.OnClickListener {

    private static final String logTag = LoginForQQActivity.class.getSimpleName();

    /**
     * Caller code read from the "from_which_page" extra, defaulting to -1; it decides the account
     * prefill in initListeners, the result or next screen in onLoginSuccess, and the cancel result
     * in onBackAction.
     */
    private int fromWhichPage = -1;
    private TextView backText, brokerNameText;
    private ImageView userIcon, brokerIcon;
    private EditText accountEdit, passwordEdit;
    private TextView accountTypeText;
    private Button loginButton;
    /**
     * Captured when the login button is pressed and again on connect success; on login success
     * they are copied into app.qqAccountInfo and the stored account list.
     */
    private String account, password;
    private LinearLayout progressLayout;
    private ProgressPopup progressPopup;
    private TextView progressMinuteText;
    private ImageView authCodeIcon;
    private EditText authCodeEdit;
    private RelativeLayout authCodeLayout;
    /**
     * Four-digit code made by refreshAuthCode and compared exactly against the user's input in
     * checkAuthCode.
     */
    private String currentAuthCode;
    public Gson gson = new Gson();
    public PreferenceHelper accountStore;
    private TextView titleText;
    private TextView clearButton;
    private IniConfig tradeCfg = null;
    /**
     * Read from the LoginAuthCode/authcode ini entry; only 1 shows the captcha row and enforces
     * the captcha check.
     */
    private int authCodeMode = -1;
    private CaptchaGenerator authCodeHelper = new CaptchaGenerator();
    private Button checkButton;
    /**
     * Options keyed 0..n-1 in configuration order, rebuilt by loadAccountConfig from the "帐号类型"
     * value.
     */
    private SparseArray<AccountType> accountTypes = new SparseArray<>();
    /**
     * Security-mode options keyed 0..n-1, rebuilt by loadAccountConfig from the "安全方式" value.
     */
    private SparseArray<AccountType> authTypes = new SparseArray<>();
    /**
     * Chosen account-type code, sent as the request's loginType; the value 7 switches the label to
     * the customer-number wording.
     */
    private int accountType;
    /**
     * Chosen security-mode code sent with the login request: 0 means the local captcha is checked,
     * 4 sends the text in authCodeEdit as authCode, and 1 is forced for the device-binding retry.
     */
    private int authType;
    /**
     * Candidate server addresses handed to connectTradeServer, narrowed by filterAddresses to the
     * user's saved selection when one matches.
     */
    private List<String> tradeAddresses;
    /**
     * The error dialog currently on screen, if any; case 102 skips showError while it is showing,
     * and showErrorDialog replaces it.
     */
    private DialogUtils dialog3;
    /**
     * Holds the authCodeEdit text taken on connect success, or the new password set in modfiyPwd,
     * so the login and password-change replies can store it as authCode.
     */
    private String tradePassword;

    /**
     * One selectable option parsed from a comma-separated configuration item; label is what
     * dialogs and the button show, code is the value persisted in preferences and sent to the
     * server.
     */
    private class AccountType {
        public String label = "";
        public int code;
        public int extraCode;
    }

    /**
     * Shows the clear button only while the account field holds at least one character.
     */
    TextWatcher accountTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (editable.length() > 0) {
                clearButton.setVisibility(View.VISIBLE);
            } else {
                clearButton.setVisibility(View.GONE);
            }
        }
    };

    /**
     * When the SmsSwitch flag is 1 and no phone is saved, AuthCodeActivity is opened with request
     * code 1, and onActivityResult finishes this screen if that returns result 0; the layout is
     * set in every case.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        // 添加手机验证的判断逻辑
        int switchState = iniFile.getInt("SmsSwitch", "switch", 0);
        if (switchState == 1) {
            String appPhone = app.spUtils.getString("phone");
            if (TextUtils.isEmpty(appPhone)) {
                Intent intent = new Intent(this, AuthCodeActivity.class);
                intent.putExtra("from_which_page", 9);
                startActivityForResult(intent, 1);
            }
        }
        setContentView(R.layout.ql_activity_login_qq);
    }

    @Override
    protected void initVariables() {

    }




    @Override
    protected void handleUiMessage(Message msg) {
        // msg.what selects the reply kind; case 100 carries a further step in arg1.
        switch (msg.what) {
            // 连接服务器
            case 100:
                // Step 0 follows a fresh connect, so the fields are read again here because the
                // user could have edited them while the connection was pending.
                switch (msg.arg1) {
                    case 0://connect success
                        account = accountEdit.getText().toString().trim();
                        password = passwordEdit.getText().toString().trim();
                        tradePassword = authCodeEdit.getText().toString().trim();
                        sendLoginRequest(account, password, accountType);
                    break;
                    // On login success the chosen modes and secrets are stored on the shared
                    // account; when pwdFlag is "1" the change-password dialog must finish first,
                    // and isTradeLogin stays unset until reply 25.
                    case 1://登录成功
                        dismissLoading();
                        app.qqAccountInfo.account.authType = authType;
                        app.qqAccountInfo.account.accountType = accountType;
                        app.qqAccountInfo.account.password = password;
                        app.qqAccountInfo.account.authCode = tradePassword;
                        if("1".equals(app.qqAccountInfo.account.pwdFlag)) {
                            showChangePwdDialog();
                        } else {
                            app.isTradeLogin = true;
                            onLoginSuccess();
                            saveLoginTime();
                            this.finish();
                        }
                    break;
                    // Reply to sendQuery25; tradePassword already holds the new password set in
                    // modfiyPwd, so it becomes the saved authCode before the screen completes the
                    // login.
                    case 25:
                        showToast("认证口令修改成功，请下次使用修改后的新认证口令登录交易");
                        app.qqAccountInfo.account.authCode = tradePassword;
                        app.isTradeLogin = true;
                        onLoginSuccess();
                        saveLoginTime();
                        this.finish();
                    break;
                }
            break;

            case 102:
                // Only String payloads are handled, and only while isSubHandError is false.
                if (msg.obj instanceof String && !isSubHandError) {
                    String str = (String) msg.obj;
                    int qsdm = iniFile.getInt("login", "qsdm", 0);
                    // For broker code 34 with the device-binding message, the same login is resent
                    // with authType 1 while the loading indicator stays up; this break leaves the
                    // switch, so the captcha is not refreshed on that path.
                    if (qsdm == 34 && str.contains("您的账户已做过机器绑定")) {// 做过机器绑定,绑定设备做二次登录
                        LogUtils.error("您的账户已做过机器绑定");
                        authType = 1;
                        sendLoginRequest(account, password, accountType);
                        break;
                    }
                    dismissLoading();
                    // A server-connection failure opens the dialog that leads to choosing another
                    // server; any other text is shown only when no error dialog is already on
                    // screen.
                    if (str.contains("连接交易服务器失败")) {
                        //出现切换服务器界面
                        showErrorDialog("连接交易服务器失败!");
                    } else {
                        if (dialog3 == null || (dialog3 != null && !dialog3.isShowing())) {
                            showError((String) msg.obj);
                        }
                    }
                }
                // A new captcha is drawn after each failure, so a failed code cannot be reused on
                // the next attempt.
                refreshAuthCode();
            break;

            // Clears the trade-login flag; arg1 1 opens the server-choice error dialog, and
            // otherwise a String payload is shown as a toast.
            case 106:
                app.isTradeLogin = false;
                if (msg.arg1==1) {
                    showErrorDialog("连接交易服务器失败!");
                } else {
                    if (msg.obj instanceof String) {
                        showToast((String)msg.obj);
                    }
                }
                refreshAuthCode();
            break;

            // With the network up, the failure is treated as a server problem and offers server
            // choice; without a network only a toast appears.
            case 204:
                dismissLoading();
                if (NetworkUtils.isNetworkAvailable(appContext)) {
                    showErrorDialog("连接交易服务器失败!");
                } else {
                    Toast.makeText(this, "网络连接异常,请检查网络", Toast.LENGTH_SHORT).show();
                }
                refreshAuthCode();
            break;
        }

    }

    /**
     * The inflated form is passed to modfiyPwd when the dialog reports a selection, so the three
     * fields are read from that same view.
     */
    private void showChangePwdDialog() {
        View dialogView = getLayoutInflater().inflate(R.layout.ql_dialog_command_pwd, null);
        OptionDialog optionDialog = new OptionDialog(this);
        optionDialog.setTitle("修改口令");
        optionDialog.setCustomView(dialogView, new OptionDialog.OnItemSelectListener() {
            @Override
            public void onItemSelect(String item, int position) {
                modfiyPwd(dialogView);
            }
        });
        optionDialog.show();
    }

    /**
     * Validates in order old, new and confirm, stopping at the first empty field or at a mismatch
     * between new and confirm; modify type 4 is sent and the reply arrives as case 25 of
     * handleUiMessage.
     */
    public void modfiyPwd(View dialogView) {
        EditText etPwd = (EditText) dialogView.findViewById(R.id.et_pwd);
        EditText etNewPwd = (EditText) dialogView.findViewById(R.id.et_newPwd);
        EditText etConfirmPwd = (EditText) dialogView.findViewById(R.id.et_confirmPwd);
        String oldPassword = etPwd.getText().toString().trim();
        if (TextUtils.isEmpty(oldPassword)) {
            showToast("请输入原密码");
            return;
        }
        String newPassword = etNewPwd.getText().toString().trim();
        if (TextUtils.isEmpty(newPassword)) {
            showToast("请输入新密码");
            return;
        }
        String secPassword = etConfirmPwd.getText().toString().trim();
        if (TextUtils.isEmpty(secPassword)) {
            showToast("请输入确认密码");
            return;
        }
        if(!TextUtils.equals(newPassword, secPassword)) {
            showToast("新密码与确认密码不一致,请重新输入");
            return;
        }
        // Set before the request so case 25 can store the new password as authCode once the server
        // accepts it.
        tradePassword = newPassword;
        sendPwdRequest(oldPassword, newPassword, 4);
    }

    private void sendPwdRequest(String oldPass, String newPass, int type) {
        // Pointing the network handler at this screen makes the reply reach handleUiMessage; the
        // login password stored after login success is sent alongside the old and new values.
        app.mTradeqqNet.setHandler(handler);
        ModifyPwdRequest request = new ModifyPwdRequest();
        request.fundAccount = app.qqAccountInfo.account.fundAccount;
        request.password = app.qqAccountInfo.account.password;
        request.oldPwd = oldPass;
        request.newPwd = newPass;
        request.modifyType = type;
        app.mTradeqqNet.sendQuery25(request);
    }

    @Override
    protected void initViews() {
        fromWhichPage = getIntent().getIntExtra("from_which_page", -1);
        // Read here, before initListeners, because that method decides whether to show the captcha
        // row from this value.
        authCodeMode = iniFile.getInt("LoginAuthCode", "authcode", 0);
        titleText = (TextView)findViewById(R.id.tv_title);
        backText = (TextView) findViewById(R.id.tv_back);
        brokerNameText = (TextView) findViewById(R.id.tv_qs);
        brokerIcon = (ImageView) findViewById(R.id.iv_qsicon);
        accountEdit = (EditText) findViewById(R.id.et_user);
        passwordEdit = (EditText) findViewById(R.id.et_pwd);
        accountTypeText = (TextView) findViewById(R.id.tv_type);
        loginButton = (Button) findViewById(R.id.btn_login_trade);
        progressLayout = (LinearLayout) findViewById(R.id.layout_loginqq_on);
        progressMinuteText = (TextView) findViewById(R.id.tv_loginqq_minute);
        userIcon = (ImageView) findViewById(R.id.iv_user);
        authCodeEdit = (EditText) findViewById(R.id.et_authCode);
        authCodeIcon = (ImageView) findViewById(R.id.iv_authCode);
        authCodeLayout = (RelativeLayout) findViewById(R.id.rl_login_authcode);
        clearButton = (TextView) findViewById(R.id.tv_clear);
        accountStore = PreferenceHelper.getInstance(this);
        // Number of stored accounts; saveQqAccount scans keys QQ_Account0 through this count and
        // increments it when saving.
        app.COUNTQQ = app.spUtils.getInt("QQACCOUNTVELUE");//QQ存储过的账号数量
        checkButton = (Button) findViewById(R.id.bt_check);
        accountEdit.addTextChangedListener(accountTextWatcher);
    }

    @Override
    protected void initListeners() {

        // initApp can call showBrokerInfo, which itself ends in loadAccountConfig, so the
        // configuration may be parsed twice during setup.
        initApp();
        loadAccountConfig();

        titleText.setText(R.string.ql_option_trade_login);
        // Prefill order: the account passed in the intent, then an empty field for page 3,
        // otherwise the last saved account_qq.
        String account = getIntent().getStringExtra("account_qq_zjzh");// 从资金账号跳转
        if (TextUtils.isEmpty(account)) {
            if (fromWhichPage == 3) {
                account = "";
            } else {
                account = app.spUtils.getString("account_qq");
            }
        }
        accountEdit.setText(account);
        // Puts the cursor after the prefilled text.
        accountEdit.setSelection(accountEdit.getText().toString().trim().length());

        //设置进度条时间
        final String ProgressTimeQQ_info = app.spUtils.getString("ProgressTimeQQ_progress");
        if(!TextUtils.isEmpty(ProgressTimeQQ_info)) {
            progressMinuteText.setText(ProgressTimeQQ_info + "分钟");
            app.ProgressTimeQQ = ProgressTimeQQ_info;
        } else {
            progressMinuteText.setText(app.ProgressTimeQQ + "分钟");
        }

        //是否启动验证码
        if (authCodeMode==1) {
            authCodeLayout.setVisibility(View.VISIBLE);
            refreshAuthCode();
        } else {
            authCodeLayout.setVisibility(View.GONE);
        }

        // Saved broker addresses, narrowed to those matching the user's chosen address when there
        // are any.
        tradeAddresses = filterAddresses(app.spUtils.getStringList("addr_trade_qq"), app.spUtils.getString("select_addr_trade_qq"));
    }

    /**
     * Picks the saved security mode, or the first option's code when none is saved, and shapes the
     * input for it. For example, with options coded 0 and 4 and nothing saved, code 0 is chosen,
     * the captcha image and the selector button are shown, and the input is numeric. With a single
     * option the selector button is hidden for code 0. The chosen code becomes authType; with no
     * options nothing changes.
     */
    private void refreshAuthCodeUi() {
        if (authTypes.size()>0){
            int authCode = app.spUtils.getInt("auth_code_qq", -1);
            if (authCode == -1) {
                authCode = authTypes.get(0).code;
            }
            if(authTypes.size() != 1) {
                for (int i = 0; i < authTypes.size(); i++) {
                    // If the saved code matches no option, the button text stays as it was, but
                    // authType still takes the saved code.
                    if (authTypes.get(i).code == authCode) {
                        checkButton.setText(authTypes.get(i).label);
                        break;
                    }
                }
                if (authCode == 0) {
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                    authCodeIcon.setVisibility(View.VISIBLE);
                    checkButton.setVisibility(View.VISIBLE);
                    authCodeEdit.setHint("请输入验证码");
                } else {
                    authCodeIcon.setVisibility(View.GONE);
                    checkButton.setVisibility(View.VISIBLE);
                    // The numeric-password variation masks the typed digits.
                    authCodeEdit.setInputType(InputType.TYPE_NUMBER_VARIATION_PASSWORD | InputType.TYPE_CLASS_NUMBER);
                    authCodeEdit.setHint("请输入口令验证码");
                    authCodeEdit.setText("");
                }
            } else {
                // With one option there is nothing to choose, so for captcha mode the selector
                // button is hidden.
                if(authTypes.get(0).code == 0) {
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                    checkButton.setVisibility(View.GONE);
                    authCodeIcon.setVisibility(View.VISIBLE);
                    authCodeEdit.setHint("请输入验证码");

                } else {
                    authCodeIcon.setVisibility(View.GONE);
                    checkButton.setVisibility(View.VISIBLE);
                    authCodeEdit.setInputType(InputType.TYPE_NUMBER_VARIATION_PASSWORD | InputType.TYPE_CLASS_NUMBER);
                    authCodeEdit.setHint("请口令验证码");
                    authCodeEdit.setText("");
                    checkButton.setText(authTypes.get(0).label);
                }
            }
            authType = authCode;
        }
    }

    @Override
    protected void initEvents() {
        backText.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        progressLayout.setOnClickListener(this);
        userIcon.setOnClickListener(this);
        authCodeIcon.setOnClickListener(this);
        findViewById(R.id.iv_accType).setOnClickListener(this);
        checkButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
    }

    /**
     * Stores the moment of a completed login under login_time_qq in the "yyyy-MM-dd HH:mm:ss"
     * format.
     */
    private void saveLoginTime() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());
        String curTime = formatter.format(curDate);
        LogUtils.error("当前时间：" + curTime);
        app.spUtils.putString("login_time_qq", "" + curTime);
    }

    @Override
    public void onClick(View view) {
        // One listener serves every clickable view in this screen, so the branches below are
        // chosen by view id.
        int id = view.getId();
        if (id==R.id.btn_login_trade) {
            account = accountEdit.getText().toString().trim();
            password = passwordEdit.getText().toString().trim();

            // Checks run in order account, password, captcha; the first failure shows its message
            // and stops the login.
            if (TextUtils.isEmpty(account)) {
                Toast.makeText(this, "输入账户不能为空！", Toast.LENGTH_SHORT).show();
                return;
            } else if (TextUtils.isEmpty(password)) {
                Toast.makeText(this, "输入密码不能为空！", Toast.LENGTH_SHORT).show();
                return;
            } else if (!checkAuthCode()) {
                return;
            }
            //动态申请读取手机状态权限
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                LogUtils.info(logTag, "READ_PHONE_STATE Permission Denied");
                ActivityCompat.requestPermissions(activity, new String[]{
                        Manifest.permission.READ_PHONE_STATE
                }, 122);
            } else {
                LogUtils.info(logTag, "READ_PHONE_STATE Permission 已授权");
                app.IMEI = NetworkUtils.getDeviceCode(activity);
                connectTradeServer(tradeAddresses);
            }
        }
        else if (id==R.id.layout_loginqq_on) {
            // The selected duration is shown, saved as ProgressTimeQQ_progress and copied to
            // app.ProgressTimeQQ.
            progressPopup = new ProgressPopup(this, 0);
            progressPopup.setAnimationStyle(R.style.PopupAnimation);
            if (progressPopup.isShowing()) {
                progressPopup.dismiss();
            } else {
                progressPopup.showAtLocation(progressLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 10);
                progressPopup.isShowing();
                progressPopup.setProgressListener(new ProgressPopup.ProgressListener() {
                    @Override
                    public void onProgressSelected(String selectedProgress) {
                        progressMinuteText.setText(selectedProgress + "分钟");
                        app.spUtils.putString("ProgressTimeQQ_progress", selectedProgress);
                        app.ProgressTimeQQ = selectedProgress;
                    }
                });
            }
        }
        else if (id==R.id.tv_back) {
            // onBackAction sets a cancel result for the pages that wait for one before the screen
            // closes.
            onBackAction();
            this.finish();
        }
        else if (id==R.id.iv_user) {
            // Opens account management with request code 0; a result of 577 writes the chosen
            // account into the field in onActivityResult.
            Intent intent2 = new Intent(this, AccountManageActivity.class);
            intent2.putExtra("from_which_page_account", 13);
            startActivityForResult(intent2, 0);
        }
        else if (id==R.id.iv_authCode) {
            refreshAuthCode();
        }
        else if (id==R.id.iv_accType) {
            LogUtils.info(logTag, "点击选择账号类型" + accountTypes.size());
            // The chooser only opens when there is more than one option to pick from.
            if (accountTypes.size()>1) {
                showAccountTypeDialog(accountTypes);
            }
        }
        else if (id==R.id.bt_check) {
            if (authTypes.size()>1) {
                showAuthCodeDialog(authTypes);
            }
        }
        else if (id==R.id.tv_clear) {
            accountEdit.setText("");
        }
    }

    /**
     * Reads the account-type and security-mode lists plus the base version from the trade
     * configuration, loading it on first use. Each list is "|"-separated, and each item is
     * comma-separated with field positions read through StockUtils. Account items take code from
     * position 2 and extraCode from position 3, while security items take them the other way round
     * (code from 3, extraCode from 2). Both sparse arrays are cleared before they are rebuilt.
     */
    private void loadAccountConfig() {
        if (tradeCfg == null) {
            tradeCfg = app.getTradeCfg();
        }
        String typeString = tradeCfg.getValue("login", "帐号类型", "");
        String authTypeString = tradeCfg.getValue("login", "安全方式", "");
        app.fileVersion = tradeCfg.getValue("base", "ver", "");
        LogUtils.info(logTag, "帐号类型:" + typeString);
        LogUtils.info(logTag, "安全方式:" + authTypeString);
        // Splitting an empty string still yields one empty item, so accountTypes always gets an
        // entry at key 0 and the get(0) below has something to read.
        String[] items = typeString.split("\\|");
        int i;
        authTypes.clear();
        accountTypes.clear();
        if (items.length > 0) {
            for (i = 0; i < items.length; i++) {
                AccountType accountType = new AccountType();
                accountType.label = StockUtils.extractFieldByIndex(items[i], 1, ',');
                accountType.code = StockUtils.extractIntByIndex(items[i], 2, ',');
                accountType.extraCode = StockUtils.extractIntByIndex(items[i], 3, ',');
                accountTypes.put(i, accountType);
            }
        }
        // Uses the saved account type, falling back to the first option's code.
        int accountType = app.spUtils.getInt("account_type_qq", -1);
        if (accountType == -1) {
            accountType = accountTypes.get(0).code;
        }
        if (accountType == 7) {
            accountTypeText.setText("账户类型(客户号)");
        } else {
            accountTypeText.setText("账户类型(资金帐号)");
        }
        this.accountType = accountType;
        String[] authItems = authTypeString.split("\\|");
        if (items.length > 0) {
            for (i = 0; i < authItems.length; i++) {
                AccountType authType = new AccountType();
                authType.label = StockUtils.extractFieldByIndex(authItems[i], 1, ',');
                authType.code = StockUtils.extractIntByIndex(authItems[i], 3, ',');
                int extraCode = StockUtils.extractIntByIndex(authItems[i], 2, ',');
                authType.extraCode = extraCode;
                authTypes.put(i, authType);
            }
        }

        // The security-mode views depend on the freshly rebuilt authTypes, so they are refreshed
        // last.
        refreshAuthCodeUi();
    }

    /**
     * Preselects the option whose code equals the current accountType, falling back to index 0;
     * picking one saves it as account_type_qq, updates accountType and switches the label for code
     * 7.
     */
    private void showAccountTypeDialog(final SparseArray<AccountType> accountTypes1) {
        String[] strArray = new String[accountTypes1.size()];
        int defaultIndex = 0;
        for (int i = 0; i < accountTypes1.size(); i++) {
            if(accountTypes1.get(i).code == accountType) {
                defaultIndex = i;
            }
            strArray[i] = accountTypes1.get(i).label;
        }
        OptionDialog optionDialog = new OptionDialog(this);
        optionDialog.setItems(strArray, defaultIndex, new OptionDialog.OnItemSelectListener() {
            @Override
            public void onItemSelect(String item, int position) {
                app.spUtils.putInt("account_type_qq", accountTypes1.get(position).code);
                accountType = accountTypes1.get(position).code;
                if (accountTypes1.get(position).code == 7) {
                    accountTypeText.setText("账户类型(客户号)");
                } else {
                    accountTypeText.setText("账户类型(资金帐号)");
                }
            }
        });
        optionDialog.show();
    }

    /**
     * Preselects the current authType, falling back to index 0. Picking one saves it as
     * auth_code_qq. Code 0 shows the captcha image and draws a new captcha; any other code masks
     * and clears the field. The button text then shows the picked label.
     */
    private void showAuthCodeDialog(final SparseArray<AccountType> authTypes1) {
        String[] strArray = new String[authTypes1.size()];
        int authIndex = 0;
        for (int i = 0; i < authTypes1.size(); i++) {
            if(authTypes1.get(i).code == authType) {
                authIndex = i;
            }
            strArray[i] = authTypes1.get(i).label;
        }
        OptionDialog optionDialog = new OptionDialog(this);
        optionDialog.setItems(strArray, authIndex, new OptionDialog.OnItemSelectListener() {
            @Override
            public void onItemSelect(String item, int position) {
                app.spUtils.putInt("auth_code_qq", authTypes1.get(position).code);
                authType = authTypes1.get(position).code;
                if (authTypes1.get(position).code == 0) {
                    authCodeIcon.setVisibility(View.VISIBLE);
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                    authCodeEdit.setHint("请输入验证码");
                    refreshAuthCode();
                } else {
                    authCodeIcon.setVisibility(View.GONE);
                    authCodeEdit.setInputType(InputType.TYPE_NUMBER_VARIATION_PASSWORD | InputType.TYPE_CLASS_NUMBER);
                    authCodeEdit.setHint("请输入口令验证码");
                    authCodeEdit.setText("");
                }
                checkButton.setText(item);
            }
        });
        optionDialog.show();
    }

    /** 连接服务器
     */
    private void connectTradeServer(List<String> addresses) {
        // Cleared so that a failure on this new attempt can open the error dialog again.
        addressDialogShowing = false;
        showLoading("登录中，请稍侯...");
        // The app builds the network object from the given addresses; a null result means there
        // was nothing usable to connect to.
        app.initQqTradeNet(addresses);
        if (app.mTradeqqNet == null) {
            Toast.makeText(this, "无期权交易连接地址", Toast.LENGTH_SHORT).show();
            dismissLoading();
        } else {
            app.mTradeqqNet.setHandler(handler);
            LogUtils.info(logTag, "是否断开连接：" + app.mTradeqqNet.isConnected());
            // A fresh connect later reports case 100 step 0, which sends the login; an existing
            // connection instead goes straight to requestTradeLogin with the fixed string below.
            if (!app.mTradeqqNet.isConnected()) {//与服务器断开
                app.mTradeqqNet.connect();
            } else {
                app.mTradeqqNet.requestTradeLogin("20090514.01");
            }
        }
    }

    /*发送登录请求
     */
    public void sendLoginRequest(String acc, String password, int loginType) {
        LogUtils.info(logTag, "IMEI:" + app.IMEI);
        app.mTradeqqNet.setHandler(handler);
        LoginRequest request = new LoginRequest();
        request.loginType = loginType;
        request.clientType = 6;
        request.subType = 0;
        request.account = acc;
        request.password = password;
        request.phone = app.spUtils.getString("phone");
        request.localIp = NetworkUtils.getLocalIpAddress();
        request.macAddress = NetworkUtils.getMacAddress(this);
        request.imei = app.IMEI ;
        request.appVersion = getString(R.string.ql_version);
        request.yybCode = app.yybCode;
        String perfix = Build.MODEL;
        // Formed as the device model, a comma, then the release string.
        request.deviceModel = perfix + "," + Build.VERSION.RELEASE;
        if (authType==4) {
            request.authType = authType;
            request.authCode = authCodeEdit.getText().toString().trim();
        } else {
            request.authType = authType;
            request.authCode = "";
        }
        request.fileVersion = app.fileVersion;
        app.mTradeqqNet.sendLogin(request);
        app.spUtils.putString("qqlogin_info", new Gson().toJson(request));
    }

    /**
     * Marks the account logged in, remembers it, and then acts on the caller page. Pages 2 and 9
     * get result -1 (the platform's OK value), page 12 gets 986 and page 15 gets 985. Pages 5, 6,
     * 7, 8 and 13 open a follow-on screen. Pages 19 and 10 forward this screen's own intent,
     * extras included, to their target. The caller in handleUiMessage finishes this screen
     * afterwards.
     */
    private void onLoginSuccess() {
        app.isQQLogined = true;
        app.spUtils.putString("account_qq", account);
        saveQqAccount();

        if (fromWhichPage == 2) {
            setResult(-1);//交易登录返回登录结果
        } else if (fromWhichPage == 3) {
            this.finish();
        } else if (fromWhichPage == 7) {
            startActivity(new Intent(this, QueryHistoryOrderActivity.class));
        } else if (fromWhichPage == 5) {
            startActivity(new Intent(this, LockUnlockActivity.class));
        } else if (fromWhichPage == 8) {
            startActivity(new Intent(this, ExerciseActivity.class));
        } else if (fromWhichPage == 6) {
            startActivity(new Intent(this, BankTransferActivity.class));
        } else if (fromWhichPage == 9) {
            setResult(-1);
        } else if (fromWhichPage == 12) {
            setResult(986);
        } else if (fromWhichPage == 13) {
            Intent intent = new Intent(this, TradeActivity.class);
            intent.putExtra("trade_index", 0);
            startActivity(intent);
        } else if (fromWhichPage == 15) {
            setResult(985);
        } else if (fromWhichPage == 19) {
            Intent intent = getIntent();
            intent.setClass(this, QLPolicySelectActivity.class);
            startActivity(intent);
        } else if (fromWhichPage == 10) {
            Intent intent = getIntent();
            intent.setClass(this, RiseFallActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Result 0 is the platform's cancel value, returned only to pages 2 and 9, which wait for a
     * result.
     */
    private void onBackAction() {
        if (fromWhichPage == 2) {
            setResult(0);
        } else if (fromWhichPage == 9) {
            setResult(0);
        }
    }

    /**
     * 用来处理同一账号登录多次，到登录界面，同一账号下拉列表显示同一账号多次问题
     */
    private void saveQqAccount() {
        for (int i = 0; i < app.COUNTQQ + 1; i++) {
            if (BeanStorage.loadBean(gson, accountStore, "QQ_Account" + i) != null
                    && TextUtils.equals(BeanStorage.loadBean(gson, accountStore, "QQ_Account" + i).account, account)) {
                BeanStorage.removeBean(accountStore, "QQ_Account" + i);
                break;
            }
        }
        saveAccountInfo();
        app.spUtils.putInt("QQACCOUNTVELUE", app.COUNTQQ);
    }

    /**
     * The count is raised before saving, so each new bean lands one key past the previous highest.
     * The bean holds the account, its password and one item per shareholder account from the login
     * reply.
     */
    private void saveAccountInfo() {
        app.COUNTQQ++;
        AccountGroup bean = new AccountGroup();
        bean.account = account;
        bean.password = password;
        for (AccountInfoResponse.ShareholderAccount qqAccount : app.qqAccountInfo.shareholders) {
            AccountItem item = new AccountItem();
            item.account = qqAccount.account;
            bean.items.add(item);
        }
        BeanStorage.saveBean(bean, gson, accountStore, "QQ_Account" + app.COUNTQQ);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 is the phone-verification screen opened in initData; closing it with result 0
        // closes this screen as well. Result 577 carries an account chosen elsewhere and works for
        // any request.
        if (requestCode == 1 && resultCode == 0) {
            this.finish();
        } else if (resultCode == 577) {
            accountEdit.setText(data.getStringExtra("account_qq_zjzh"));
            accountEdit.setSelection(accountEdit.getText().toString().trim().length());
        }
    }

    /**
     * Draws a new four-digit code onto the captcha image. In a debug build with captcha mode it
     * also fills the field with the code; otherwise the field is cleared.
     */
    private void refreshAuthCode() {
        currentAuthCode = authCodeHelper.randomDigits(4);
        authCodeIcon.setBackgroundDrawable(authCodeHelper.createCaptchaImage(currentAuthCode));

        BitmapDrawable captchaBitmapDrawable = authCodeHelper.createCaptchaImage(currentAuthCode);
        captchaBitmapDrawable.getBitmap().recycle();
        if (QlMobileApp.getInstance().getIsDebug()) {
            if ( authType==0 ) {
                authCodeEdit.setText(currentAuthCode);
            }
        } else {
            authCodeEdit.setText("");
        }
    }

    /**
     * 验证登录字段
     */
    private boolean checkAuthCode() {
        if (authType==0) {
            String iput = authCodeEdit.getText().toString().trim();
            //是否开启验证码
            if (authCodeMode == 1) {
                if (iput.length() < 1) {
                    showError("请输入验证码!");
                    return false;
                } else if (!currentAuthCode.equals(iput)) {
                    showError("验证码不正确!");
                    refreshAuthCode();
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 122:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    app.IMEI = NetworkUtils.getDeviceCode(activity);
                    connectTradeServer(tradeAddresses);
                } else {
                    app.IMEI = "NoPermissionGetIMEI";
                    connectTradeServer(tradeAddresses);
                }
            break;
        }
    }

    public void initApp() {
        // Runs only when the configured qsdm is 0, which is when a broker can be chosen on this
        // screen. A saved non-zero broker code is restored and displayed; otherwise the row
        // prompts the user to choose.
        if (iniFile.getInt("login", "qsdm", -1) == 0) {
            int brokerCode = app.spUtils.getInt("brokers_code");
            if (brokerCode != 0) {
                app.mBrokersInfo = new BrokerInfo();
                app.mBrokersInfo.code = app.spUtils.getInt("brokers_code");
                app.mBrokersInfo.name = app.spUtils.getString("brokers_name");
                showBrokerInfo(app.mBrokersInfo);
            } else {
                brokerNameText.setText("请选择券商");
            }
            findViewById(R.id.iv_accType).setOnClickListener(this);
            // The broker row opens the broker chooser only while no broker is set or isGpLogin is
            // false.
            if (app.mBrokersInfo == null || !app.isGpLogin) {
                findViewById(R.id.rl_account).setOnClickListener(brokerClickListener);
            }
        }
    }

    /**
     * Main-thread sticky subscriber: a delivered broker selection is displayed, which reloads its
     * addresses and configuration, and is then saved as brokers_code and brokers_name.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(BrokerSelectEvent event) {
        BrokerInfo info = event.getBrokerInfo();
        if (info != null) {
            showBrokerInfo(info);
            app.spUtils.putInt("brokers_code", info.code);
            app.spUtils.putString("brokers_name", info.name);
        }
    }

    private View.OnClickListener brokerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.rl_account) {
                Intent intent = new Intent(appContext, QLSelectBrokersActivity.class);
                startActivity(intent);
            }
        }
    };

    /**
     * Shows the broker's name and its icon, taken from the mipmap resource "appicon_<code>" with
     * login_icon as the fallback when the lookup returns 0. It then gathers trade addresses from
     * the saved addr_list and from the bundled brokers.cfg asset. An entry is kept when it
     * contains the broker name and not "股票", and only the part before its first "|" is stored. The
     * HashSet drops duplicates across both sources, so the saved list has no defined order.
     * Finally the trade configuration is reset and the account options reloaded for the new
     * broker.
     */
    private void showBrokerInfo(BrokerInfo brokerInfo) {
        brokerNameText.setText(brokerInfo.name);
        app.mBrokersInfo = brokerInfo;
        String abc = "appicon_" + brokerInfo.code;
        int imgId = getResources().getIdentifier(abc, "mipmap", appContext.getPackageName());
        LogUtils.info(logTag, "imgId:" + imgId);
        brokerIcon.setImageResource(imgId == 0 ? R.mipmap.login_icon : imgId);
        Set<String> hashSet = new HashSet<>();
        String serverAddrList = app.spUtils.getString("addr_list");
        if (!TextUtils.isEmpty(serverAddrList)) {
            LogUtils.info(logTag, "serverAddrList=" + serverAddrList);
            int count = countOccurrences(serverAddrList, "|");
            // Entries are looked up as addr1..addrN, where N is the number of "|" characters in
            // the list; the loop stops at the first missing entry.
            for (int i = 1; i <= count; i++) {
                String serverAddr = StockUtils.extractValue(serverAddrList, "addr" + i, '=', ',');
                if (TextUtils.isEmpty(serverAddr)) {
                    break;
                }
                if (serverAddr.contains(brokerInfo.name) && (!serverAddr.contains("股票"))) {
                    LogUtils.info(logTag, "serveraddr:" + serverAddr);
                    hashSet.add(serverAddr.split("\\|")[0]);
                }
            }
        }
        IniConfig config = new IniConfig();
        String str = config.readAsset(appContext, "brokers.cfg");
        config.parse(str);
        String addrList = config.getValue("addr_list", "add", "");
        LogUtils.info(logTag, "addrList=" + addrList);
        int count = countOccurrences(addrList, "|");
        for (int i = 1; i <= count; i++) {
            String addr = StockUtils.extractValue(addrList, "addr" + i, '=', ',');
            if (TextUtils.isEmpty(addr)) {
                break;
            }
            if (addr.contains(brokerInfo.name) && (!addr.contains("股票"))) {
                LogUtils.info(logTag, "localaddr:" + addr);
                hashSet.add(addr.split("\\|")[0]);
            }
        }
        List<String> addressList = new ArrayList<>();
        addressList.addAll(hashSet);
        for (String address : addressList) {
            LogUtils.info(logTag, "Final addr--->" + address);
        }
        // The saved list also feeds showAddressDialog and the next launch's initListeners.
        app.spUtils.putList(addressList, "addr_trade_qq");
        tradeAddresses = filterAddresses(addressList, app.spUtils.getString("select_addr_trade_qq"));

        app.resetConfigurationFile();
        tradeCfg = app.getTradeCfg();
        loadAccountConfig();
    }

    /**
     * Counts matches of pattern in original, restarting each search one character after the
     * previous match start. The -2 sentinel makes the first search begin at index 0. For example,
     * "a|b|c" with "|" finds indexes 1 and 3 and returns 2; an empty string returns 0.
     */
    private int countOccurrences(String original, String pattern) {
        int count = 0;
        int index = -2;
        while (index != -1) {
            if (index == -2) {
                index = -1;
            }
            index = original.indexOf(pattern, ++index);
            if (index != -1) {
                count++;
            }
        }
        return count;
    }

    private void showErrorDialog(String err) {
        // Skipped while the server-choice list is open, so errors from a reconnect do not stack
        // over it. Any showing dialog3 is closed and replaced, and OK opens the server list.
        // Exceptions while showing are only logged.
        if (!addressDialogShowing) {
            try {
                if (dialog3 != null && dialog3.isShowing()) {
                    dialog3.cancel();
                    dialog3.dismiss();
                    dialog3 = null;
                }
                dialog3 = new DialogUtils(this, "提示", err, null, true);
                dialog3.setonClick(new IClickCallBack() {
                    @Override
                    public void onClickOk() {
                        showAddressDialog();
                        dialog3.dismiss();
                    }

                    @Override
                    public void onClickCancel() {
                        dialog3.dismiss();
                    }
                });
                dialog3.show();
            } catch (Exception e) {
                LogUtils.error(logTag+"--->DialogShow:" + e.toString());
            }
        }
    }


    /**
     * Lists the saved trade addresses, showing position 2 of each "|"-separated entry, and marks
     * and preselects the one equal to the current connection address. With no saved addresses it
     * returns without showing anything. A choice reconnects to that single address only.
     */
    private void showAddressDialog() {
        List<String> addresses = app.spUtils.getStringList("addr_trade_qq");
        String currentAddr = app.mConnectAddress.address;
        if (addresses == null || addresses.size() < 1) {
            return;
        }
        List<String> data = new ArrayList<>();
        int i = 0;
        int index = 0;

        String address1;
        for (Iterator<String> iterator = addresses.iterator(); iterator.hasNext(); ++i) {
            address1 = iterator.next();
            String address2 = StockUtils.extractFieldByIndex(address1, 2, '|');
            if (TextUtils.equals(address1, currentAddr)) {
                index = i;
                address2 = address2 + " (当前连接服务器)";
            }
            data.add(address2);
        }
        // Set while the list is open so showErrorDialog stays quiet; it is cleared after a choice,
        // and connectTradeServer clears it too.
        addressDialogShowing = true;
        ListDialog dialog = new ListDialog(this);
        dialog.setTitle("选择交易服务器");
        dialog.setItems(data, index, new ListDialog.ChoiceListener() {
            @Override
            public void onChoice(String choice, int itemIndex) {
                List<String> list = new ArrayList<>();
                list.add(addresses.get(itemIndex));
                LogUtils.info("address==选择==>" + list.get(0));
                connectTradeServer(list);
                addressDialogShowing = false;
            }
        });
        dialog.show();
    }
    /**
     * 筛选包含所选地址的交易服务器地址，无匹配时返回全部地址
     */
    private List<String> filterAddresses(List<String> addresses, String address) {
        List<String> backup = new ArrayList<>();
        if (!TextUtils.isEmpty(address)) {
            for (String addr : addresses) {
                if (addr.contains(address)) {
                    backup.add(addr);
                }
            }
        }
        if (backup.size() == 0) {
            backup = addresses;
        }
        return backup;
    }
    /**
     * True while the server-choice list is on screen; showErrorDialog checks it before opening.
     */
    private boolean addressDialogShowing;
}
