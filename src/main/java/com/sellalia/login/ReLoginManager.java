/*
 * Re-establishes the option trade login after the session is lost, without user input. reLogin
 * drops any current login and reconnects. The EventBus subscriber then waits for trade events of
 * type 1, replays the saved login request once a reconnect succeeds, and marks the app as logged
 * in on login success. The isReLogging flag ties those steps together, so only a connection made
 * by reLogin triggers the replay.
 */
package com.sellalia.login;

import com.google.gson.Gson;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.MessageEvent;
import com.sellalia.common.bean.LoginRequest;
import com.sellalia.utils.LogUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ReLoginManager {

    private QlMobileApp app = QlMobileApp.getInstance();

    private static ReLoginManager instance = null;

    private boolean isReLogging = false;

    /**
     * Created on the first call. Construction also subscribes the instance to EventBus, so events
     * are handled only after this has been called once.
     */
    public static ReLoginManager getInstance() {
        if (instance == null) {
            instance = new ReLoginManager();
        }
        return instance;
    }

    private ReLoginManager() {
        registerEventBus();
    }

    public void reLogin() {
        LogUtils.info("ReLoginForQq", "期权登陆重连");
        isReLogging = true;
        // isTradeLogin stays false from here until the subscriber sees a login success.
        if (app.isTradeLogin) {
            app.isTradeLogin = false;
            // 注销
            app.mTradeqqNet.disconnect();
        }

        if (!app.mTradeqqNet.isConnected()) {// qq连接服务器
            app.mTradeqqNet.connect();
        } else { // qq直接登录
            app.mTradeqqNet.requestTradeLogin("20090514.01");
        }
        // Reset to false after the request is issued; the subscriber sets it back to true on login
        // success.
        app.isReLoginFinish = false;
    }

    /**
     * Replays the request saved as JSON under "qqlogin_info", with the password of the current
     * login, which is not saved. If nothing is stored, Gson yields null and the replay throws a
     * NullPointerException, as building the request from that null did.
     */
    private void restoreLoginInfo() {
        String loginInfo = app.spUtils.getString("qqlogin_info");
        LoginRequest loginRequest = new Gson().fromJson(loginInfo, LoginRequest.class);
        loginRequest.password = app.qqAccountInfo.account.password;
        app.mTradeqqNet.sendLogin(loginRequest);
    }

    public void registerEventBus() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageEvent event) {
        int type = event.getType();

        int val1 = event.getWhat();
        int val2 = event.getArg1();
        event.getObj();

        switch (type) {
            case 1:
                if (val1 == 100) {// 连接
                    // A connection success without isReLogging, such as one driven by the login
                    // screen, is ignored here. The flag is cleared before the replay, so a second
                    // success event cannot replay again.
                    if (val2 == 0 && isReLogging) {// 链接成功
                        isReLogging = false;
                        LogUtils.info("ReLoginForQq", "onEvent--->type:" + type + "--->[" + val1 + "," + val2 + "]");
                        // 启动登录的流程
                        restoreLoginInfo();
                    } else if (val2 == 1) {
                        LogUtils.info("ReLoginForQq", "onEvent--->type:" + type + "--->[" + val1 + "," + val2 + "]");
                        // 登陆成功
                        isReLogging = false;
                        app.isTradeLogin = true;
                        app.isReLoginFinish = true;
                    }
                }
                break;
        }
    }

}
