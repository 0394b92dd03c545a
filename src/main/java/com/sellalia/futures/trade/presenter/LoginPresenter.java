/*
 * Login takes two round trips. login checks the typed account and password, shows loading and asks
 * LoginRequest to connect with the MAC address. A what 2, arg1 100, arg2 0 event then sends the
 * login with the public key from RsaKeyManager. arg2 2 with a RecordSet marks the app as logged in
 * to futures, sends a password-change request and lets the view size its screen. Events with arg1
 * 102 or 206 hide loading and report an error.
 */
package com.sellalia.futures.trade.presenter;

import android.text.TextUtils;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseEventSubscriber;
import com.sellalia.common.protocol.RecordSet;
import com.sellalia.futures.trade.params.ModifyParams;
import com.sellalia.futures.trade.params.LoginParams;
import com.sellalia.futures.trade.request.LoginRequest;
import com.sellalia.futures.trade.view.LoginView;
import com.sellalia.utils.LogUtils;
import com.sellalia.utils.RsaKeyManager;

public class LoginPresenter extends BaseEventSubscriber {
    private static final String TAG = LoginPresenter.class.getSimpleName();
    private LoginView view;
    private LoginRequest model;

    public LoginPresenter(LoginView view) {
        this.view = view;
        model = new LoginRequest();
    }

    public void login() {
        LoginParams params = view.initApp();
        // The account is checked before the password, so only the first empty field is reported
        // and nothing is sent.
        if (TextUtils.isEmpty(params.account)) {
            view.showMessage("请输入用户名");
            return;
        }
        if (TextUtils.isEmpty(params.password)) {
            view.showMessage("请输入密码");
            return;
        }
        view.showLoading();
        model.connect(params.macAddress);
    }

    @Override
    public void handleEvent(int what, int arg1, int arg2, Object object) {
        switch (what) {
            case 2:
                switch (arg1) {
                    case 100: {
                        switch (arg2) {
                            case 0:
                                // initApp is called again here, so the login carries what the view
                                // holds when the connect reply arrives, not when login was
                                // pressed.
                                LoginParams params = view.initApp();
                                params.publicKey = RsaKeyManager.getInstance().getPublicKeyString();// connect 时生成的公钥
                                model.login(params);
                                break;
                            case 2:
                                view.hideLoading();
                                // Any other object hides loading but leaves isFuturesLogin
                                // unchanged and sends nothing more.
                                if (object instanceof RecordSet) {
                                    RecordSet recordSet = (RecordSet) object;
                                    // Moves the cursor to the first record before getString(3)
                                    // reads its column.
                                    recordSet.first();

                                    String branch_no = recordSet.getString(3);  // 经纪公司代码
                                    LogUtils.info(TAG, "经纪公司代码:" + branch_no);
                                    QlMobileApp.getInstance().isFuturesLogin = true;

                                    // The ModifyParams is sent with no fields set.
                                    ModifyParams passwordParams=new ModifyParams();
                                    model.changePassword(passwordParams);

                                    view.initScreenSize();
                                }
                                break;
                        }
                        break;
                    }
                    case 102: {
                        // Any arg2 under 102 lands here, and object must be a String for the cast.
                        view.hideLoading();
                        view.showMessage((String) object);
                        break;
                    }
                    case 206: {
                        view.hideLoading();
                        view.showMessage("连接服务器失败,请稍后重试");
                        break;
                    }
                }
        }
    }
}
