/*
 * Collects a futures trading account and password, passes the login to LoginPresenter, and moves
 * the user on when the presenter calls back through the LoginView methods. The presenter is
 * created in initListeners and is registered in onResume and unregistered in onPause. initApp
 * builds LoginParams from the trimmed inputs plus the local IP, MAC and version string.
 * initScreenSize either returns RESULT_OK to a caller that passed from_which_page 2, or opens
 * QLFuturesMainActivity, and in both cases finishes this screen.
 */
package com.sellalia.futures.trade.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pingan.paqq.R;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.futures.trade.params.LoginParams;
import com.sellalia.futures.trade.presenter.LoginPresenter;
import com.sellalia.futures.trade.view.LoginView;
import com.sellalia.utils.NetworkUtils;

/**
 * 期货交易登陆界面
 */
public class QLFuturesLoginActivity extends BaseActivity implements LoginView {

    private TextView titleView;
    private EditText userInput;
    private EditText passwordInput;

    private LoginPresenter presenter = null;

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_login_qh);
    }

    @Override
    protected void initViews() {
        titleView = (TextView) findViewById(R.id.tv_title);
        userInput = (EditText) findViewById(R.id.et_user);
        passwordInput = (EditText) findViewById(R.id.et_pwd);
    }

    @Override
    protected void initListeners() {
        titleView.setText("期货交易登陆");

        // The presenter is created here rather than in a field initializer; onResume and onPause
        // call it, so it must exist before the activity resumes.
        presenter = new LoginPresenter(this);

        if (app.getIsDebug()) {// debug
            userInput.setText("100001");
            passwordInput.setText("YOUR_PASSWORD");
        }
    }

    @Override
    protected void initEvents() {
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initVariables() {

    }

    @Override
    protected void handleUiMessage(Message msg) {

    }

    /**
     * 登录期货
     */
    public void LoginFutures(View v) {
        presenter.login();
    }

    @Override
    public LoginParams initApp() {
        LoginParams params = new LoginParams();
        // Trimming turns " 100001 " into "100001"; an empty field gives "", not null.
        params.account = userInput.getText().toString().trim();
        params.password = passwordInput.getText().toString().trim();
        params.ipAddress = NetworkUtils.getLocalIpAddress();// 本机IP地址
        params.macAddress = NetworkUtils.getMacAddress(this);// 本机mac地址
        params.version = getString(R.string.ql_version);
        return params;
    }

    @Override
    public void initScreenSize() {
        // 合约页交易标签发起的登录（from_which_page 2）：返回登录结果，由合约页进入交易页
        if (getIntent().getIntExtra("from_which_page", 0) == 2) {
            setResult(RESULT_OK);
            finish();
            return;
        }
        // Any other value, including a missing extra (default 0), takes this path.
        Intent intent = new Intent(appContext, QLFuturesMainActivity.class);
        intent.putExtra("sub_index", 4);
        startActivity(intent);
        // Finishing removes the login screen, so Back from the main screen does not return to it.
        finish();
    }

    @Override
    public void showMessage(String msg) {
        showError(msg);
    }

    @Override
    public void showLoading() {
        showLoading("登录中，请稍侯...");
    }

    @Override
    public void hideLoading() {
        dismissLoading();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with unregister2 in onPause, so each registration lasts only while the activity
        // is in the foreground.
        presenter.register2();
    }

    @Override
    protected void onPause() {
        super.onPause();
        presenter.unregister2();
    }
}
