/*
 * Runs the options-trading login screen. It builds the account-type and authentication-type
 * choices from the trading config and fills the form from saved preferences. It checks the input
 * and an optional local picture captcha, connects to a trade server and sends a login request.
 * Server replies arrive in handleUiMessage: success saves the account history, stores the login
 * time, posts a sticky LoginEvent and finishes the activity, or first forces a password change
 * when the server flags it. Picking a broker rebuilds the trade address list and reloads the
 * config. initViews must bind the views before initData or any handler runs.
 */
package com.sellalia.login;

import android.Manifest;
import android.app.Activity;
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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Login fragment that shares state with the rest of the app through the app object (connection,
 * account info, prefs) and keeps its own selections in the fields below.
 */
public class QLLoginQQFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = QLLoginQQFragment.class.getSimpleName();

    private TextView minuteText;
    private LinearLayout loginOnLayout;
    private TextView accountTypeText;
    private EditText accountInput, pwdInput;
    private Button loginButton;

    public PreferenceHelper storage;
    public Gson gson = new Gson();

    private RelativeLayout authCodeLayout;
    private EditText authCodeInput;
    private Button authButton;
    private ProgressPopup progressPopup;

    private CaptchaGenerator captcha;
    private String captchaText;
    private String lastInput;

    private ImageView brokerIcon, userIcon, authCodeIcon;
    private TextView brokerNameText, clearButton;
    private IniConfig iniConfig = null;

    private int authCodeMode = -1;

    private List<String> tradeAddresses;

    /**
     * Shows the clear button only while the account field holds text; tapping it empties the
     * field, which hides the button again.
     */
    TextWatcher accountWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() > 0) {
                clearButton.setVisibility(View.VISIBLE);
            } else clearButton.setVisibility(View.GONE);
        }
    };

    /**
     * One generator serves the whole fragment; refreshCaptcha reuses it for each new image.
     */
    public QLLoginQQFragment() {
        captcha = new CaptchaGenerator();
    }

    /**
     * Last trimmed account and password, set on login click or when the connection reports ready;
     * the binding retry, saveAccountAndNotify and addAccountRecord reuse them, so they must be set
     * before any reply is handled.
     */
    private String account, password;

    /**
     * Dispatches on msg.what and then on msg.arg1; every branch that ends a login attempt hides
     * the loading view, and the error branches also draw a new captcha.
     */
    @Override
    public void handleUiMessage(Message msg) {
        switch (msg.what) {
            // Under code 100, arg1 0 means the connection is ready to log in, arg1 1 means the
            // login was accepted, and arg1 25 is the reply to the change-password request from
            // sendPwdChange.
            case 100:
                if (msg.arg1 == 0) {
                    // The fields are read again here because connecting is asynchronous, so the
                    // user may have edited them since the button was tapped.
                    account = accountInput.getText().toString().trim();
                    password = pwdInput.getText().toString().trim();
                    lastInput = authCodeInput.getText().toString().trim();
                    sendLoginRequest(account, password, accountType);
                } else if (msg.arg1 == 1) {
                    dismissLoading();
                    // The chosen types and the typed password go into the shared account info
                    // before branching, because sendPwdChange reads the password back from there.
                    app.qqAccountInfo.account.authType = authType;
                    app.qqAccountInfo.account.accountType = accountType;
                    app.qqAccountInfo.account.password = password;
                    app.qqAccountInfo.account.authCode = lastInput;
                    // When pwdFlag is "1", the user must change the password first; isTradeLogin
                    // stays false and the screen stays open until the reply under arg1 25 arrives.
                    if ("1".equals(app.qqAccountInfo.account.pwdFlag)) {
                        showChangePwdDialog();
                    } else {
                        app.isTradeLogin = true;
                        saveAccountAndNotify();
                        saveLoginTime();
                        getActivity().finish();
                    }
                } else if (msg.arg1 == 25) {// 修改认证口令响应被接收
                    showToast("认证口令修改成功，请下次使用修改后的新认证口令登录交易");
                    // lastInput was set to the new password in modfiyPwd, so the stored authCode
                    // takes the changed value.
                    app.qqAccountInfo.account.authCode = lastInput;
                    app.isTradeLogin = true;
                    saveAccountAndNotify();
                    saveLoginTime();
                    getActivity().finish();
                }
                break;
            // Code 102 carries the server's error text in msg.obj.
            case 102:
                if (msg.obj instanceof String) {
                    String errorInfo = (String) msg.obj;// 平台校验错误信息
                    // When the ini value qsdm is 34 and the error mentions a machine binding,
                    // authType is switched to 1 and the same login is sent again with the loading
                    // view still shown; any other error ends the attempt.
                    if (app.getMIniFile().getInt("login", "qsdm", 0) == 34
                            && errorInfo.contains("您的账户已做过机器绑定")) {
                        LogUtils.error("您的账户已做过机器绑定");
                        authType = 1;
                        sendLoginRequest(account, password, accountType);// 重新登录
                    } else {
                        dismissLoading();
                        if (errorInfo.contains("连接交易服务器失败")) {
                            showErrorDialog("连接交易服务器失败!");
                        } else {
                            // An error popup is skipped while dialog4 is still on screen, so two
                            // dialogs never stack.
                            if (dialog4 == null || !dialog4.isShowing()) {
                                showError2((String) msg.obj);
                            }
                        }
                    }
                }
                // The captcha is redrawn after every 102 reply, including the retry path, so the
                // user must type a new code.
                refreshCaptcha();
                break;
            // For code 106, arg1 1 is shown as a connection failure with the server chooser; any
            // other string is only toasted.
            case 106:
                dismissLoading();
                if (msg.arg1 == 1) {
                    showErrorDialog("连接交易服务器失败!");
                } else if (msg.obj instanceof String) {
                    showToast((String) msg.obj);
                }
                refreshCaptcha();
                break;
            // Code 204 tells a dead network (toast) from an unreachable server (dialog that leads
            // to the address chooser).
            case 204:
                dismissLoading();
                if (NetworkUtils.isNetworkAvailable(context)) {
                    showErrorDialog("连接交易服务器失败!");
                } else {
                    Toast.makeText(context, "网络连接异常,请检查网络", Toast.LENGTH_SHORT).show();
                }
                refreshCaptcha();
                break;
            default:
                break;
        }
    }

    /**
     * The confirm callback only runs the checks in modfiyPwd; closing the dialog is left to
     * OptionDialog.
     */
    private void showChangePwdDialog() {
        final View contentView = LayoutInflater.from(context).inflate(R.layout.ql_dialog_command_pwd, null);
        final OptionDialog mDialog = new OptionDialog(context);
        mDialog.setTitle("修改口令");
        mDialog.setCustomView(contentView, new OptionDialog.OnItemSelectListener() {
            @Override
            public void onItemSelect(String result, int position) {
                modfiyPwd(contentView);
            }
        });
        mDialog.show();
    }

    /**
     * Checks the old password, then the new one, then the confirmation, stopping at the first
     * empty field; the request goes out only when both new entries are equal.
     */
    public void modfiyPwd(View contentView) {
        EditText uPwd = (EditText) contentView.findViewById(R.id.et_pwd);
        EditText newPwd = (EditText) contentView.findViewById(R.id.et_newPwd);
        EditText newPwd2 = (EditText) contentView.findViewById(R.id.et_confirmPwd);

        String uPs = uPwd.getText().toString().trim();
        if (TextUtils.isEmpty(uPs)) {
            showToast("请输入原密码");
            return;
        }

        String newPs = newPwd.getText().toString().trim();
        if (TextUtils.isEmpty(newPs)) {
            showToast("请输入新密码");
            return;
        }

        String newPs2 = newPwd2.getText().toString().trim();
        if (TextUtils.isEmpty(newPs2)) {
            showToast("请输入确认密码");
        } else {
            if (TextUtils.equals(newPs, newPs2)) {
                // lastInput is set before sending so that the success reply can store it as the
                // new authCode.
                lastInput = newPs;
                sendPwdChange(uPs, newPs, 4);
            } else showToast("新密码与确认密码不一致,请重新输入");
        }
    }

    /**
     * 修改密码
     *
     * @param pwd
     * @param newPwd
     * @param modfiyPwdType
     */
    private void sendPwdChange(String pwd, String newPwd, int modfiyPwdType) {
        // The handler is set again so the change-password reply reaches handleUiMessage on this
        // fragment.
        app.mTradeqqNet.setHandler(handler);// 设置回调
        ModifyPwdRequest request = new ModifyPwdRequest();
        request.fundAccount = app.qqAccountInfo.account.fundAccount;
        // The current password comes from the account info filled when the login was accepted, not
        // from the dialog.
        request.password = app.qqAccountInfo.account.password;
        request.oldPwd = pwd;
        request.newPwd = newPwd;
        request.modifyType = modfiyPwdType;
        app.mTradeqqNet.sendQuery25(request);
    }

    @Override
    public int getLayoutId() {
        // Besides returning the layout, this launches phone verification (request code 1) when SMS
        // checking is on and no phone is saved; onActivityResult closes the screen if that is
        // cancelled.
        if (app.getMIniFile().getInt("SmsSwitch", "switch", 0) == 1) {
            if (TextUtils.isEmpty(app.spUtils.getString("phone"))) {// 是否记录了手机号
                Intent intent = new Intent(getActivity(), AuthCodeActivity.class);
                intent.putExtra("from_which_page", 9);
                startActivityForResult(intent, 1);
            }
        }
        return R.layout.ql_activity_login_qq;
    }

    @Override
    public void initViews() {
        // The shared layout's title bar is hidden on this screen.
        View rl_title = rootView.findViewById(R.id.rl_title);
        rl_title.setVisibility(View.GONE);// 隐藏头布局的标题
        // Mode 1 shows the captcha row and makes validateAuthCode compare the typed code; any
        // other value skips both.
        authCodeMode = app.getMIniFile().getInt("LoginAuthCode", "authcode", 0);
        brokerNameText = (TextView) rootView.findViewById(R.id.tv_qs);
        brokerIcon = (ImageView) rootView.findViewById(R.id.iv_qsicon);
        accountInput = (EditText) rootView.findViewById(R.id.et_user);
        pwdInput = (EditText) rootView.findViewById(R.id.et_pwd);

        accountTypeText = (TextView) rootView.findViewById(R.id.tv_type);
        loginButton = (Button) rootView.findViewById(R.id.btn_login_trade);

        loginOnLayout = (LinearLayout) rootView.findViewById(R.id.layout_loginqq_on);
        minuteText = (TextView) rootView.findViewById(R.id.tv_loginqq_minute);

        userIcon = (ImageView) rootView.findViewById(R.id.iv_user);
        authCodeInput = (EditText) rootView.findViewById(R.id.et_authCode);
        authCodeIcon = (ImageView) rootView.findViewById(R.id.iv_authCode);
        authCodeLayout = (RelativeLayout) rootView.findViewById(R.id.rl_login_authcode);
        clearButton = (TextView) rootView.findViewById(R.id.tv_clear);

        storage = PreferenceHelper.getInstance(context);
        // COUNTQQ is the highest history slot in use; saveAccountHistory scans slots up to it and
        // addAccountRecord appends after it.
        app.COUNTQQ = app.spUtils.getInt("QQACCOUNTVELUE");
        authButton = (Button) rootView.findViewById(R.id.bt_check);// 切换认证类型按钮
        accountInput.addTextChangedListener(accountWatcher);
        // Listeners are attached only after every view above is bound, because they reference
        // those views.
        initFragment();
    }

    @Override
    public void initData() {
        // Broker setup runs first because applyBrokerInfo rewrites tradeAddresses and itself calls
        // loadAccountConfig; the second call below reloads from the same config.
        applyBrokerConfig();//更新经纪公司的信息
        loadAccountConfig();

        // This local shadows the field, so it only pre-fills the input; the field is set on login.
        String account = app.spUtils.getString("account_qq");
        if (!TextUtils.isEmpty(account)) {
            accountInput.setText(account);
            accountInput.setSelection(accountInput.getText().toString().trim().length());
        }
        // A saved duration replaces app.ProgressTimeQQ; without one, the app's current value is
        // shown unchanged.
        String ProgressTimeQQ_progress = app.spUtils.getString("ProgressTimeQQ_progress");
        if (!TextUtils.isEmpty(ProgressTimeQQ_progress)) {
            minuteText.setText(ProgressTimeQQ_progress + "分钟");// 选中时间
            app.ProgressTimeQQ = ProgressTimeQQ_progress;
        } else {
            minuteText.setText(app.ProgressTimeQQ + "分钟");
        }

        if (authCodeMode == 1) {// 登录时输入图形验证码
            authCodeLayout.setVisibility(View.VISIBLE);
            refreshCaptcha();
        } else {
            authCodeLayout.setVisibility(View.GONE);
        }

        //更新地址信息
        tradeAddresses = app.spUtils.getStringList("addr_trade_qq");
        // A saved server narrows the list: filterAddresses keeps the first entry that contains it,
        // so from [s1|A, s2|B] with "B" only s2|B remains; with no match or no saved value the
        // whole list is kept.
        String selectedAddress = app.spUtils.getString("select_addr_trade_qq");
        //过滤tradeAddress地址
        tradeAddresses = filterAddresses(tradeAddresses, selectedAddress);
    }

    /**
     * 更新验证码显示类型
     */
    private void updateAuthCodeUi() {
        // The saved choice under auth_code_qq wins, else the first configured code; with an empty
        // list nothing changes and authType keeps its old value.
        if (authTypes.size() > 0) {
            int authCodeId = app.spUtils.getInt("auth_code_qq", -1);
            if (authCodeId == -1) {
                authCodeId = authTypes.get(0).code;
            }
            // With a single option and code 0 the switch button is hidden; with a single non-zero
            // code it shows the label, but onClick opens no dialog for fewer than two options.
            if (authTypes.size()==1) {// 只有一种认证方式
                if (authTypes.get(0).code == 0) {//验证码
                    authCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                    authButton.setVisibility(View.GONE);
                    authCodeIcon.setVisibility(View.VISIBLE);
                    authCodeInput.setHint("请输入验证码");
                } else {//口令验证码
                    authCodeIcon.setVisibility(View.GONE);
                    authButton.setVisibility(View.VISIBLE);
                    authCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    authCodeInput.setHint("请口令验证码");
                    authCodeInput.setText("");
                    authButton.setText(authTypes.get(0).label);
                }
            } else {// 有多种认证方式
                // The button takes the label of the entry whose code matches; if the saved code is
                // not in the list, the text stays as it was, yet authType below still takes the
                // saved code.
                for (int i = 0; i < authTypes.size(); i++) {
                    if (authTypes.get(i).code == authCodeId) {
                        authButton.setText(authTypes.get(i).label);
                        break;
                    }
                }
                // Code 0 is the numeric picture captcha with its image; any other code hides the
                // image and makes the field a masked numeric entry.
                if (authCodeId == 0) {//验证码
                    authCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                    authCodeIcon.setVisibility(View.VISIBLE);
                    authButton.setVisibility(View.VISIBLE);
                    authCodeInput.setHint("请输入验证码");
                } else {
                    authCodeIcon.setVisibility(View.GONE);
                    authButton.setVisibility(View.VISIBLE);
                    authCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    authCodeInput.setHint("请输入口令验证码");
                    authCodeInput.setText("");
                }
            }
            // authType set here decides what validateAuthCode checks and what sendLoginRequest
            // sends.
            authType = authCodeId;
        }
    }

    /**
     * All clicks go to onClick except the broker row, which applyBrokerConfig wires to
     * brokerClickListener.
     */
    protected void initFragment() {
        loginButton.setOnClickListener(this);
        loginOnLayout.setOnClickListener(this);
        userIcon.setOnClickListener(this);
        authCodeIcon.setOnClickListener(this);
        rootView.findViewById(R.id.iv_accType).setOnClickListener(this);//切换账号类型按钮
        authButton.setOnClickListener(this);//切换认证类型按钮
        clearButton.setOnClickListener(this);
    }

    /**
     * Stores the local time as text such as 2000-01-01 09:30:00 under login_time_qq.
     */
    private void saveLoginTime() {//保存时间
        String str;
        SimpleDateFormat loginTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        str = loginTimeFormat.format(date);
        LogUtils.error("当前时间：" + str);
        app.spUtils.putString("login_time_qq", "" + str);
    }

    @Override
    public void onClick(View view) {
        // Routes each click by view id; unmatched ids do nothing.
        int i = view.getId();
        // Checks run in order: empty account, empty password, then the captcha; only when all pass
        // does the login go on.
        if (i == R.id.btn_login_trade) {//登录
            account = accountInput.getText().toString().trim();
            password = pwdInput.getText().toString().trim();
            if (TextUtils.isEmpty(account)) {
                showToast("输入账户不能为空！");
            } else if (TextUtils.isEmpty(password)) {
                showToast("输入密码不能为空！");
            } else if (validateAuthCode()) {//验证码验证
                // Reading the device code needs READ_PHONE_STATE; without it a request with code
                // 122 is made, and onRequestPermissionsResult continues the login either way.
                int hasReadPhoneStatePermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE);
                if (hasReadPhoneStatePermission != PackageManager.PERMISSION_GRANTED) {
                    LogUtils.info(TAG, "READ_PHONE_STATE Permission Denied");
                    requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 122);
                } else {
                    LogUtils.info(TAG, "READ_PHONE_STATE Permission 已授权");
                    app.IMEI = NetworkUtils.getDeviceCode(getActivity());
                    connectAndLogin(tradeAddresses);
                }
            }
        } else if (i == R.id.layout_loginqq_on) {
            // Shows a popup for picking the minute value; a pick updates the label, the saved
            // preference and app.ProgressTimeQQ together.
            progressPopup = new ProgressPopup(getActivity(), 0);
            progressPopup.setAnimationStyle(R.style.PopupAnimation);
            if (progressPopup.isShowing()) {
                progressPopup.dismiss();
            } else {
                progressPopup.showAtLocation(loginOnLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 10);
                progressPopup.isShowing();
                progressPopup.setProgressListener(new ProgressPopup.ProgressListener() {
                    @Override
                    public void onProgressSelected(String str) {
                        minuteText.setText(str + "分钟");
                        app.spUtils.putString("ProgressTimeQQ_progress", str);
                        app.ProgressTimeQQ = str;
                    }

                });
            }
        } else if (i == R.id.iv_user) {
            // The account manager returns result code 577 with the chosen account, handled in
            // onActivityResult.
            Intent intent = new Intent(getActivity(), AccountManageActivity.class);
            intent.putExtra("from_which_page_account", 13);
            startActivityForResult(intent, 0);
        } else if (i == R.id.iv_authCode) {
            refreshCaptcha();
        } else if (i == R.id.iv_accType) {
            LogUtils.info(TAG, "点击选择账号类型" + accountTypes.size());
            // The type picker opens only when there is more than one account type to choose from.
            if (accountTypes.size() > 1) {
                showAccountTypeDialog(accountTypes);//账号类型
            }

        } else if (i == R.id.bt_check) {
            // Same rule for the authentication picker: more than one option is needed.
            if (authTypes.size() > 1) {
                showAuthTypeDialog(authTypes);//认证类型
            }
        } else if (i == R.id.tv_clear) {
            accountInput.setText("");
        }
    }

    /**
     * Both maps are keyed by list position 0..n-1, filled by loadAccountConfig; the dialogs index
     * them by position and map back to the code.
     */
    private SparseArray<AccountType> accountTypes = new SparseArray<>();
    private SparseArray<AccountType> authTypes = new SparseArray<>();
    /**
     * Codes, not positions, of the current choices; they go straight into the login request.
     */
    private int accountType;
    private int authType;

    /**
     * Parses the login section of the trading config; each setting is a "|"-separated list of
     * entries whose fields are separated by ",".
     */
    private void loadAccountConfig() {
        if (iniConfig == null) {
            iniConfig = app.getTradeCfg();
        }
        String accountTypeStr = iniConfig.getValue("login", "帐号类型", "");
        String accountAuth = iniConfig.getValue("login", "安全方式", "");
        // The config's version is kept on the app and sent as fileVersion in every login request.
        app.fileVersion = iniConfig.getValue("base", "ver", "");
        LogUtils.info(TAG, "帐号类型:" + accountTypeStr);
        LogUtils.info(TAG, "安全方式:" + accountAuth);

        // split on an empty setting still yields one empty entry, so accountTypes always has a
        // position 0 for the fallback below.
        String[] account = accountTypeStr.split("\\|");
        accountTypes.clear();
        if (account.length > 0) {
            for (int i = 0; i < account.length; i++) {// 储存账号类型
                AccountType ac = new AccountType();
                ac.label = StockUtils.extractFieldByIndex(account[i], 1, ',');// 标签字符串
                ac.code = StockUtils.extractIntByIndex(account[i], 2, ',');// 标签编号
                ac.extra = StockUtils.extractIntByIndex(account[i], 3, ',');
                accountTypes.put(i, ac);
            }
        }
        // The saved account type wins; otherwise the code at position 0 is used.
        int selectedAccountId = app.spUtils.getInt("account_type_qq", -1);
        if (selectedAccountId == -1) {
            selectedAccountId = accountTypes.get(0).code;
        }
        // Code 7 gets the customer-number label; every other code gets the fund-account label.
        if (selectedAccountId == 7) {
            accountTypeText.setText("账户类型(客户号)");
        } else {
            accountTypeText.setText("账户类型(资金帐号)");
        }
        accountType = selectedAccountId;


        // Authentication entries put the code in field 3 and the extra value in field 2, the
        // reverse of account-type entries.
        String[] authValue = accountAuth.split("\\|");
        authTypes.clear();
        if (account.length > 0) {
            for (int i = 0; i < authValue.length; i++) {
                AccountType auth = new AccountType();
                auth.label = StockUtils.extractFieldByIndex(authValue[i], 1, ',');
                auth.code = StockUtils.extractIntByIndex(authValue[i], 3, ',');
                auth.extra = StockUtils.extractIntByIndex(authValue[i], 2, ',');
                authTypes.put(i, auth);
            }
        }
        // The authentication UI is rebuilt each time the config is reloaded, for example after a
        // broker change.
        updateAuthCodeUi();
    }

    /**
     * Preselects the position whose code equals accountType, else 0; a pick is saved under
     * account_type_qq, becomes accountType and updates the label with the same code-7 rule.
     */
    private void showAccountTypeDialog(final SparseArray<AccountType> accountTypes) {
        int i = 0;
        int selected = 0;
        String[] optionsArray = new String[accountTypes.size()];
        for (i = 0; i < accountTypes.size(); i++) {// 得到下标
            if (accountTypes.get(i).code == accountType) {
                selected = i;
            }
            optionsArray[i] = accountTypes.get(i).label;
        }
        OptionDialog mdialog = new OptionDialog(getActivity());

        mdialog.setItems(optionsArray, selected, new OptionDialog.OnItemSelectListener() {
            @Override
            public void onItemSelect(String result, int position) {
                app.spUtils.putInt("account_type_qq", accountTypes.get(position).code);
                accountType = accountTypes.get(position).code;
                if (accountTypes.get(position).code == 7) {
                    accountTypeText.setText("账户类型(客户号)");
                } else accountTypeText.setText("账户类型(资金帐号)");
            }
        });
        mdialog.show();
    }

    /**
     * Preselects like the account dialog; a pick is saved under auth_code_qq and switches the
     * input: code 0 draws a fresh captcha, others clear the field for a typed code.
     */
    private void showAuthTypeDialog(final SparseArray<AccountType> authTypes) {
        int i = 0;
        int selected = 0;
        String[] optionsArray = new String[authTypes.size()];
        for (i = 0; i < authTypes.size(); i++) {// 得到下标
            if (authTypes.get(i).code == authType) {
                selected = i;
            }
            optionsArray[i] = authTypes.get(i).label;
        }
        OptionDialog mdialog = new OptionDialog(getActivity());

        mdialog.setItems(optionsArray, selected, new OptionDialog.OnItemSelectListener() {

            @Override
            public void onItemSelect(String result, int position) {
                app.spUtils.putInt("auth_code_qq", authTypes.get(position).code);//记录认证ID
                authType = authTypes.get(position).code;
                if (authTypes.get(position).code == 0) {//验证码
                    authCodeIcon.setVisibility(View.VISIBLE);
                    authCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                    authCodeInput.setHint("请输入验证码");
                    refreshCaptcha();
                } else {//口令验证
                    authCodeIcon.setVisibility(View.GONE);
                    authCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    authCodeInput.setHint("请输入口令验证码");
                    authCodeInput.setText("");
                }
                authButton.setText(result);
            }
        });
        mdialog.show();
    }

    /**
     * 开始连接和登录
     * <p>
     * 会去连接地址tradeAddresses
     */
    private void connectAndLogin(List<String> tradeAddresses) {
        // Clearing the flag lets connection errors open the server chooser again, including after
        // a server was just picked from it.
        addressDialogShowing = false;
        showLoading("登录中，请稍侯...");
        // If no trade connection object results from the given addresses, the attempt ends with a
        // toast and the loading view is hidden.
        app.initQqTradeNet(tradeAddresses);//地址,进行连接
        if (app.mTradeqqNet == null) {
            showToast("无期权交易连接地址");
            dismissLoading();
        } else {
            app.mTradeqqNet.setHandler(handler);

            LogUtils.info(TAG, "是否断开连接：" + app.mTradeqqNet.isConnected());

            // A fresh connection is only opened here; the login itself goes out when the ready
            // message (code 100, arg1 0) arrives.
            if (!app.mTradeqqNet.isConnected()) {//连接
                app.mTradeqqNet.connect();
            } else {
                app.mTradeqqNet.requestTradeLogin("20090514.01");//认证
            }
        }
    }

    /**
     * 登录
     *
     * @param account 账户号
     * @param pwd     交易密码
     * @param dataType 账户类型
     */
    public void sendLoginRequest(String account, String pwd, int dataType) {
        // Builds the login request from the arguments plus device, phone, branch and version data;
        // the reply comes back to handleUiMessage.
        LogUtils.info(TAG, "IMEI:" + app.IMEI);
        app.mTradeqqNet.setHandler(handler);// 设置回调
        LoginRequest request = new LoginRequest();
        request.accountType = dataType;
        request.clientType = 6;
        request.subType = 0;
        request.account = account;// 登录账号
        request.password = pwd;// 交易密码
        request.phone = app.spUtils.getString("phone");// 手机号
        request.localIp = NetworkUtils.getLocalIpAddress();// 手机Ip地址
        request.macAddress = NetworkUtils.getMacAddress(context);// mac地址
        request.imei = app.IMEI;// 手机设备号
        request.appVersion = getString(R.string.ql_version);
        request.yybCode = app.yybCode;// 营业部代码
        request.deviceModel = Build.MODEL + "," + Build.VERSION.RELEASE;// 手机型号
        // Only type 4 sends the typed code; for every other type, the picture captcha included,
        // the code stays local and an empty string is sent.
        if (authType == 4) {// 口令
            request.authType = authType;
            request.authCode = authCodeInput.getText().toString().trim();
        } else {
            request.authType = authType;
            request.authCode = "";
        }
        request.fileVersion = app.fileVersion;// 文件版本号
        app.mTradeqqNet.sendLogin(request);
        app.spUtils.putString("qqlogin_info", gson.toJson(request));// 断线重连时重放
    }

    /**
     * 保存交易账号并通知登录成功
     */
    private void saveAccountAndNotify() {
        // The account is saved, the history updated and the sticky event posted, in that order,
        // before the caller finishes the activity.
        app.spUtils.putString("account_qq", account);
        saveAccountHistory();
        EventBus.getDefault().postSticky(new LoginEvent(1));
    }

    /**
     * 保存账号记录
     */
    private void saveAccountHistory() {
        // Scans slots 0..COUNTQQ and removes the first one holding this account, then appends a
        // new slot; with COUNTQQ 2 and the account in slot 1, slot 1 is removed and the record
        // lands in slot 3.
        for (int k = 0; k < app.COUNTQQ + 1; k++) {
            if (BeanStorage.loadBean(gson, storage, "QQ_Account" + k) != null) {
                if (TextUtils.equals(BeanStorage.loadBean(gson, storage, "QQ_Account" + k).account, account)) {
                    BeanStorage.removeBean(storage, "QQ_Account" + k);
                    break;
                }
            }
        }
        addAccountRecord();
        // The counter is saved after addAccountRecord has raised it, so the next start resumes
        // from the new top slot.
        app.spUtils.putInt("QQACCOUNTVELUE", app.COUNTQQ);
    }

    /**
     * 增加账户记录
     */
    private void addAccountRecord() {
        // Raising the counter first means records start at slot 1 when the counter starts at 0,
        // and slots are never reused.
        app.COUNTQQ++;
        AccountGroup group = new AccountGroup();
        String account = this.account;
        String pwd = this.password;
        group.account = account;//账户密码保存
        group.password = pwd;
        // Each shareholder account from the login reply becomes an item of the group, with only
        // its account number filled.
        for (AccountInfoResponse.ShareholderAccount s : app.qqAccountInfo.shareholders) {//对应账户的集合
            String key = s.account;
            AccountItem item = new AccountItem();
            item.account = key;
            group.items.add(item);
        }
        BeanStorage.saveBean(group, gson, storage, "QQ_Account" + app.COUNTQQ);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelling the phone verification started in getLayoutId closes the screen; result 577
        // from the account manager fills and places the cursor at the end of the account field.
        if (requestCode == 1 && resultCode == Activity.RESULT_CANCELED) {
            getActivity().finish();
        } else if (resultCode == 577) {
            accountInput.setText(data.getStringExtra("account_qq_zjzh"));
            accountInput.setSelection(accountInput.getText().toString().trim().length());
        }
    }

    private void refreshCaptcha() {//刷新验证码
        // Draws four random digits as the captcha image; in debug builds the field is pre-filled
        // when authType is 0, otherwise the field is cleared.
        captchaText = captcha.randomDigits(4);
        authCodeIcon.setBackgroundDrawable(captcha.createCaptchaImage(captchaText));
        captcha.createCaptchaImage(captchaText).getBitmap().recycle();
        if (QlMobileApp.getInstance().getIsDebug()) {
            if (authType == 0) {
                authCodeInput.setText(captchaText);
            }
        } else {
            authCodeInput.setText("");
        }
    }

    private boolean validateAuthCode() {
        // Returns true at once unless authType is 0 and captcha mode is 1; then an empty entry
        // fails, and a wrong entry fails and draws a new captcha.
        if (authType == 0) {//验证码
            String authCode = authCodeInput.getText().toString().trim();
            if (authCodeMode == 1) {// 登录时输入图形验证码
                if (authCode.length() < 1) {
                    showError2("请输入验证码!");
                    return false;
                }
                if (!captchaText.equals(authCode)) {
                    showError2("验证码不正确!");
                    refreshCaptcha();
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // The login goes on whether or not the permission was granted; a refusal stores a fixed
        // placeholder as the IMEI.
        switch (requestCode) {
            case 122: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    app.IMEI = NetworkUtils.getDeviceCode(context);
                    connectAndLogin(tradeAddresses);
                } else {
                    app.IMEI = "NoPermissionGetIMEI";
                    // permission denied,
                    connectAndLogin(tradeAddresses);
                }
                return;
            }
        }
    }

    /**
     * addressDialogShowing blocks error dialogs while the server chooser is open; dialog4 is the
     * one error dialog on screen, if any.
     */
    private boolean addressDialogShowing;
    private DialogUtils dialog4;

    public void applyBrokerConfig() {//切换证券之后进行配置
        // Broker setup runs only when qsdm is 0; a missing key reads as -1 and skips it.
        if (app.getMIniFile().getInt("login", "qsdm", -1) == 0) {//添加了证券列表的时候
            // 更新该经纪公司的界面
            if (app.spUtils.getInt("brokers_code") != 0) {
                app.mBrokersInfo = new BrokerInfo();
                app.mBrokersInfo.code = app.spUtils.getInt("brokers_code");
                app.mBrokersInfo.name = app.spUtils.getString("brokers_name");
                //更新经纪公司的信息
                applyBrokerInfo(app.mBrokersInfo);
            } else {
                brokerNameText.setText("请选择券商");
            }
            rootView.findViewById(R.id.iv_accType).setOnClickListener(this);//切换账号类型按钮
            // The broker row becomes clickable only when no broker is set or isGpLogin is false.
            if (app.mBrokersInfo == null || !app.isGpLogin) {
                rootView.findViewById(R.id.rl_account).setOnClickListener(brokerClickListener);// 监听用户切换证券点击事件
            }
        }
    }

    /**
     * Applies the chosen broker before saving its code and name, so the next start rebuilds the
     * same broker in applyBrokerConfig.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BrokerSelectEvent event) {// 券商选择事件
        BrokerInfo bean = event.getBrokerInfo();
        if (bean != null) {
            //更新经纪公司的信息
            applyBrokerInfo(bean);
            app.spUtils.putInt("brokers_code", bean.code);
            app.spUtils.putString("brokers_name", bean.name);
        }
    }

    /**
     * Sets the broker name and icon, rebuilds the trade address list, then reloads the trading
     * config.
     */
    private void applyBrokerInfo(BrokerInfo mBrokersInfo) {
        brokerNameText.setText(mBrokersInfo.name);
        app.mBrokersInfo = mBrokersInfo;

        // 设置券商标志
        String appicon_name = "appicon_" + mBrokersInfo.code;
        // The icon is looked up by the name appicon_ plus the broker code; an id of 0 means no
        // such image, so the default login icon is used.
        int imgId = getResources().getIdentifier(appicon_name, "mipmap", context.getPackageName());
        LogUtils.info(TAG, "imgId:" + imgId);
        if (imgId == 0)
            imgId = R.mipmap.login_icon;
        brokerIcon.setImageResource(imgId);

        // The set drops addresses found in both the saved list and the bundled file; its order is
        // not kept in the list built below.
        HashSet<String> serverAddrSet = new HashSet<String>();//创建一个服务器的set集合
        String serverAddrList = app.spUtils.getString("addr_list");//连接地址
        if (!TextUtils.isEmpty(serverAddrList)) {
            LogUtils.info(TAG, "serverAddrList=" + serverAddrList);
            // The number of "|" marks bounds the loop over keys addr1, addr2 and so on, which
            // stops at the first key with no value; kept entries contain the broker name but not
            // the stock marker, and only their part before the first "|" is stored.
            int count = countOccurrences(serverAddrList, "|");
            for (int i = 1; i <= count; i++) {
                String serveraddr = StockUtils.extractValue(serverAddrList, "addr" + i, '=', ',');
                if (TextUtils.isEmpty(serveraddr)) break;
                if (serveraddr.contains(mBrokersInfo.name) && !serveraddr.contains("股票")) {
                    LogUtils.info(TAG, "serveraddr:" + serveraddr);
                    serverAddrSet.add(serveraddr.split("\\|")[0]);
                }
            }
        }

        // The bundled brokers.cfg asset is searched with the same rules as the saved list.
        IniConfig mBrokersIni = new IniConfig();
        mBrokersIni.parse(mBrokersIni.readAsset(context, "brokers.cfg"));
        String addrList = mBrokersIni.getValue("addr_list", "add", "");
        LogUtils.info(TAG, "addrList=" + addrList);
        //过滤掉股票地址，然后在brokers中进行查找
        int count = countOccurrences(addrList, "|");
        for (int i = 1; i <= count; i++) {//遍历经纪公司的信息
            String addr = StockUtils.extractValue(addrList, "addr" + i, '=', ',');
            if (TextUtils.isEmpty(addr)) break;
            if (addr.contains(mBrokersInfo.name) && !addr.contains("股票")) {
                LogUtils.info(TAG, "localaddr:" + addr);
                serverAddrSet.add(addr.split("\\|")[0]);
            }
        }

        List<String> servers = new ArrayList<>();
        servers.addAll(serverAddrSet);

        for (String server : servers) {
            LogUtils.info(TAG, "Final addr--->" + server);
        }
        // The list is saved before filtering, so the server chooser later offers every address,
        // not only the filtered one.
        app.spUtils.putList(servers, "addr_trade_qq");//保存连接地址，实现切换对应的连接地址。
        tradeAddresses = filterAddresses(servers, app.spUtils.getString("select_addr_trade_qq"));
        app.resetConfigurationFile();
        iniConfig = app.getTradeCfg();
        loadAccountConfig();
    }

    /**
     * Counts matches by searching again from one past the last hit; "a|b|c" with "|" finds index
     * 1, then 3, then none, giving 2, and an empty string gives 0.
     */
    private int countOccurrences(String str, String target) {
        int count = 0;
        int idx = -2;
        while (idx != -1) {
            idx = idx == -2 ? -1 : idx;
            idx = str.indexOf(target, idx + 1);
            if (idx != -1) {
                count++;
            }
        }
        return count;
    }

    /**
     * Does nothing while the server chooser is open; otherwise any older dialog is closed first.
     * OK opens the chooser, Cancel just closes, and errors while showing are only logged.
     */
    private void showErrorDialog(String content) {
        if (!addressDialogShowing) {
            try {
                if (dialog4 != null && dialog4.isShowing()) {
                    dialog4.cancel();
                    dialog4.dismiss();
                    dialog4 = null;
                }
                dialog4 = new DialogUtils(context, "提示", content, null, true);
                dialog4.setonClick(new IClickCallBack() {
                    @Override
                    public void onClickOk() {
                        showAddressDialog();
                        dialog4.dismiss();
                    }

                    @Override
                    public void onClickCancel() {
                        dialog4.dismiss();
                    }
                });
                dialog4.show();
            } catch (Exception e) {
                LogUtils.error(TAG + "--->DialogShow:" + e.toString());
            }
        }
    }

    //选择服务器地址的弹出窗口
    private void showAddressDialog() {
        // Lists each saved address by its field at index 2 split on '|', marks the one equal to
        // the current connection and preselects it; a pick reconnects using only that address.
        final List<String> addresss = app.spUtils.getStringList("addr_trade_qq");
        String currentAddr = app.mConnectAddress.address;
        if (addresss != null && addresss.size() >= 1) {

            int selected = 0;
            int i = 0;
            final List<String> addr = new ArrayList<>();
            for (String item : addresss) {
                String address = StockUtils.extractFieldByIndex(item, 2, '|');
                if (TextUtils.equals(item, currentAddr)) {
                    address += " (当前连接服务器)";
                    selected = i;
                }
                addr.add(address);
                i++;
            }
            // The flag is set before showing, so error replies that arrive meanwhile do not stack
            // dialogs; it is cleared on a pick and in connectAndLogin.
            addressDialogShowing = true;
            ListDialog ld = new ListDialog(context);
            ld.setTitle("选择交易服务器");
            ld.setItems(addr, selected, new ListDialog.ChoiceListener() {
                @Override
                public void onChoice(String str, int position) {// 选择服务器进行连接
                    final List<String> addrList = new ArrayList<String>();
                    addrList.add(addresss.get(position));
                    LogUtils.info("address==选择==>" + addrList.get(0));
                    connectAndLogin(addrList);
                    addressDialogShowing = false;
                }
            });
            ld.show();
        }
    }
    /**
     * 过滤地址
     *
     * @param list
     * @param selectOne
     * @return
     */
    private List<String> filterAddresses(List<String> list, String selectOne) {
        // Keeps only the first entry that contains selectOne; an empty selectOne or no match
        // returns the original list itself, not a copy.
        List<String> select = new ArrayList<>();
        if (!TextUtils.isEmpty(selectOne)) {
            for (String str : list) {
                if (str.contains(selectOne)) {
                    select.add(str);
                    break;
                }
            }
        }
        return select.size() == 0 ? list : select;
    }

    /**
     * One config entry: the label shown in the pickers, the code used for requests and
     * preferences, and the extra field parsed from the entry.
     */
    private class AccountType {
        public String label = "";
        public int code;
        public int extra;
    }

    /**
     * Opens the broker list screen when the broker row is tapped.
     */
    private View.OnClickListener brokerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.rl_account) {// 监听用户切换证券点击事件
                startActivity(new Intent(context, QLSelectBrokersActivity.class));
            }
        }
    };

}
