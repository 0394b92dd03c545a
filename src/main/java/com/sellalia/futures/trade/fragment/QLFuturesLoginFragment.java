/*
 * Futures login page. The login button calls LoginPresenter.login. initApp gathers the account,
 * password, local IP address, MAC address and client version into LoginParams, and initScreenSize
 * opens the futures main screen. The presenter is created in initData, registered in onResume and
 * unregistered in onPause, so it is registered only while the page is resumed.
 */
package com.sellalia.futures.trade.fragment;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.pingan.paqq.R;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.futures.trade.activity.QLFuturesMainActivity;
import com.sellalia.futures.trade.params.LoginParams;
import com.sellalia.futures.trade.presenter.LoginPresenter;
import com.sellalia.futures.trade.view.LoginView;
import com.sellalia.utils.NetworkUtils;

/**
 * 期货交易登录（QLLoginForAllActivity 中的登录页），与 QLFuturesLoginActivity 同一流程
 */
public class QLFuturesLoginFragment extends BaseFragment implements LoginView {

    private EditText userInput;
    private EditText passwordInput;

    private LoginPresenter presenter = null;

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_login_qh;
    }

    @Override
    public void initViews() {
        userInput = (EditText) rootView.findViewById(R.id.et_user);
        passwordInput = (EditText) rootView.findViewById(R.id.et_pwd);
        rootView.findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // presenter is created in initData, so that must have run before the first tap.
                presenter.login();
            }
        });
    }

    @Override
    public void initData() {
        presenter = new LoginPresenter(this);
    }

    @Override
    public void handleUiMessage(Message msg) {

    }

    @Override
    public LoginParams initApp() {
        // accountType and publicKey are not set here and stay null.
        LoginParams params = new LoginParams();
        // Input is trimmed, so surrounding spaces never reach the request.
        params.account = userInput.getText().toString().trim();
        params.password = passwordInput.getText().toString().trim();
        params.ipAddress = NetworkUtils.getLocalIpAddress();// 本机IP地址
        params.macAddress = NetworkUtils.getMacAddress(context);// 本机mac地址
        params.version = getString(R.string.ql_version);
        return params;
    }

    /**
     * 登录成功：进入期货交易主界面，关闭登录界面
     */
    @Override
    public void initScreenSize() {
        Intent intent = new Intent(context, QLFuturesMainActivity.class);
        // The screen gets sub_index 4; finishing the host means back does not return to the login
        // page.
        intent.putExtra("sub_index", 4);
        startActivity(intent);
        getActivity().finish();
    }

    @Override
    public void showMessage(String message) {
        showError2(message);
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
    public void onResume() {
        super.onResume();
        // Paired with onPause so callbacks only arrive while the page is resumed.
        presenter.register2();
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.unregister2();
    }
}
