/*
 * Callbacks the login presenter drives: progress and message display, completion, and sources of
 * login data, context and application state.
 */
package com.sellalia.login;

import android.content.Context;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.LoginRequest;

public interface LoginView {
    void showProgress();

    void hideProgress();

    LoginRequest getLoginInfo();

    void onLoginFinished();

    void showMessage(String msg);

    Context getContext();

    QlMobileApp getApp();
}
