/*
 * Drives the option trade login for a LoginView. start shows progress and calls connectTrade,
 * which builds the trade link from stored addresses and then either connects or asks for login
 * directly. Replies come back to the public handler as messages: a what of 100 with arg1 0 sends
 * the full login request, and arg1 1 ends the flow, while 102, 106 and 204 hide progress and
 * report a failure. The app field is filled only by connectTrade, so sendLoginRequest depends on
 * it having run first.
 */
package com.sellalia.login;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.pingan.paqq.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.LoginRequest;
import com.sellalia.utils.LogUtils;
import com.sellalia.utils.NetworkUtils;

public class LoginPresenter {

    private static final String logTag = LoginPresenter.class.getSimpleName();

    /**
     * Set by connectTrade, not the constructor, and stays null until then.
     */
    private QlMobileApp app = null;
    private Context context = null;
    private LoginView listener;

    public LoginPresenter(LoginView listener) {
        this.listener = listener;
        // Context is read once here and reused by sendLoginRequest for the MAC address and the
        // version string.
        this.context = this.listener.getContext();
    }

    public void start() {
        listener.showProgress();
        connectTrade();
    }

    /**
     * Bound to the Looper of the thread that constructs the presenter, so callbacks run there.
     * connectTrade and sendLoginRequest register it on the trade link before each request.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                /** 交易连接 */
                case 100:
                    if (msg.arg1 == 0) {// 链接成功
                        sendLoginRequest();
                    } else if (msg.arg1 == 1) { // 登录成功
                        listener.hideProgress();
                        listener.onLoginFinished();
                    } else if (msg.arg1 == 25) {
                    }
                    break;
                /** 连接服务器失败 */
                case 204:
                    // Like 102 and 106, this case hides the progress indicator.
                    listener.hideProgress();
                    listener.showMessage("连接服务器失败");
                    break;
                /** 出错提示 */
                case 102:
                case 106:
                    listener.hideProgress();
                    // A non-String obj, including null, leaves progress hidden with no message
                    // shown.
                    if (msg.obj instanceof String) {
                        listener.showMessage((String) msg.obj);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Rebuilds the link from the stored "addr_trade_qq" list on every call. If it ends up null,
     * the progress from start() is hidden and a message is shown.
     */
    public void connectTrade() {
        app = listener.getApp();
        app.initQqTradeNet(app.spUtils.getStringList("addr_trade_qq"));
        // 如果连交易的IP都没有则返回
        if (app.mTradeqqNet == null) {
            listener.hideProgress();
            listener.showMessage("无期权交易连接地址");
            return;
        }
        // 指定Handler
        app.mTradeqqNet.setHandler(handler);
        LogUtils.info(logTag, "是否断开连接：" + app.mTradeqqNet.isConnected());

        if (!app.mTradeqqNet.isConnected()) {// qq连接服务器
            app.mTradeqqNet.connect();
        } else { // qq直接登录
            app.mTradeqqNet.requestTradeLogin("20090514.01");
        }
    }

    // 登录
    public void sendLoginRequest() {
        LoginRequest loginRequest = listener.getLoginInfo();
        // The fields below overwrite whatever the view put into them; the view's object is filled
        // in place and then sent.
        loginRequest.clientType = 6;
        loginRequest.subType = 0;
        loginRequest.phone = app.spUtils.getString("phone");
        loginRequest.localIp = NetworkUtils.getLocalIpAddress();
        loginRequest.macAddress = NetworkUtils.getMacAddress(context);
        loginRequest.imei = app.IMEI;
        loginRequest.appVersion = context.getString(R.string.ql_version);
        loginRequest.yybCode = app.yybCode;
        loginRequest.deviceModel = Build.MODEL + "," + Build.VERSION.RELEASE;
        loginRequest.fileVersion = "20150215.01";
        // Registered again so the reply to this request reaches this presenter even if the shared
        // link's handler was changed after connectTrade.
        app.mTradeqqNet.setHandler(handler);
        app.mTradeqqNet.sendLogin(loginRequest);
    }
}
