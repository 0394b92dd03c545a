/*
 * Base activity for the app's screens: it binds the app-wide singleton and its network object,
 * then runs a fixed chain of init hooks that subclasses override. Messages posted to the public
 * handler field first pass through base handling. For what -100 and 102 that handling closes the
 * loading dialog and shows error text, then every message goes to handleUiMessage, and an arg1 243
 * record set is shown in a dialog. EventBus registration lasts only from onResume to onPause, so
 * both subscriber methods fire only in the foreground. One field each holds the message dialog and
 * the loading dialog, and onDestroy detaches the handler from the network object and closes any
 * dialog still showing.
 */
package com.sellalia.common.base;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import cn.feng.skin.manager.base.SkinBaseFragmentActivity;

import com.sellalia.common.protocol.RecordSet;
import com.sellalia.common.app.IClickCallBack;
import com.sellalia.common.app.PayloadHolder;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.receiver.NetworkStateEvent;
import com.sellalia.common.view.MessageDialogManager;
import com.sellalia.login.ReLoginManager;
import com.sellalia.main.activity.RiseFallActivity;
import com.sellalia.utils.DialogUtils;
import com.sellalia.utils.LogUtils;
import com.sellalia.utils.IniConfig;
import com.sellalia.utils.ActivityHandler;
import com.sellalia.utils.LoadingDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseActivity extends SkinBaseFragmentActivity {

    private static final String TAG = BaseActivity.class.getSimpleName();

    /**
     * Set to this in initApp; it is the window owner passed to every new loading dialog.
     */
    protected FragmentActivity activity;

    /**
     * Holds the latest message dialog; showDialog closes the one showing before replacing it, and
     * onDestroy closes it.
     */
    public DialogUtils dialog;
    public LoadingDialog loadingDialog; // 进度条

    protected QlMobileApp app;           // 应用全局
    protected IniConfig iniFile;         // 配置文件
    protected Context appContext;        // 上下文
    protected int screenWidth;           // 屏幕宽度
    protected int screenHeight;          // 屏幕高度

    protected boolean isRetrying;
    /**
     * While true, the handler still closes the loading dialog for what -100 and 102 but shows no
     * error dialog.
     */
    protected boolean isSubHandError = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initApp must come first, because every later hook may read the app, iniFile, appContext
        // and screen size fields it sets. The five hooks then run in this order, and each forwards
        // to an inner hook, so an override that skips super also skips that inner hook.
        initApp();
        initVariables();
        initData(savedInstanceState); // Bundle 保存页面参数
        initViews();
        initEvents();
        initListeners();
    }

    /**
     * EventBus接收事件
     *
     * @param payloadHolder
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onEvent(PayloadHolder payloadHolder) {
    }

    private void initApp() {
        app = QlMobileApp.getInstance();
        iniFile = app.getMIniFile();
        appContext = this.getApplicationContext();
        activity = this;
        // With no connect address on the app object the process is killed here, so no hook below
        // runs.
        if (app.mConnectAddress == null)
        {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        if (app.mHqNet == null) {
            // The network object is built lazily from the stored "addr_hq" address list; onResume
            // and onDestroy repeat the same fallback.
            app.initHqNet(app.spUtils.getStringList("addr_hq"));
        }
        initScreenSize();
    }

    /**
     * Reads the display size in pixels once during onCreate; nothing in this class refreshes the
     * fields later.
     */
    private void initScreenSize() {
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        screenWidth = metric.widthPixels;
        screenHeight = metric.heightPixels;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // EventBus throws when an object registers twice, so this check lets onResume run any
        // number of times.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Also rebuilds the network object when it exists but its hq address count is zero.
        if (app.mHqNet == null || app.mAddrNum_hq == 0) {
            app.initHqNet(app.spUtils.getStringList("addr_hq"));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Events posted while paused are not received, except the sticky NetworkStateEvent, which
        // EventBus delivers again at the next register in onResume.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * @description 接受网络变化事件
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(NetworkStateEvent networkStateEvent) {
        // Because the subscription is sticky, a resumed activity also receives the last network
        // state posted before it registered.
        LogUtils.info(TAG, "NetworkChangedReceiver--->" + networkStateEvent.getConnected());
        if (app != null) {
            if (app.isQQLogined) {
                LogUtils.info(TAG, "NetworkChangedReceiver--->" + networkStateEvent.getConnected() + "  isQqLogined:" + app.isQQLogined + "  isTradeLogin:" + app.isTradeLogin);
                // Only a connected event with both isQQLogined and isTradeLogin set leads to
                // reLogin; a disconnect is only logged.
                if (networkStateEvent.getConnected()) {
                    // 如果已接通,则重新登录
                    if (app.isTradeLogin) {
                        LogUtils.info(TAG, "NetworkChangedReceiver--->网络连接成功,重新登录");
                        ReLoginManager.getInstance().reLogin();
                    }
                }
            }
        }
    }

    protected void showToast(String text) {
        // Uses the application context, so the toast does not depend on this activity's window.
        Toast.makeText(appContext, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * @param titile  标题
     * @param content 内容
     */
    public void showDialog(String titile, String content, boolean isOutRangeCancel) {

        try {
            // A dialog that is showing is closed before the new one is built, so these calls never
            // stack dialogs; one that exists but is hidden is simply replaced.
            if (dialog != null && dialog.isShowing()) {
                dialog.cancel();
                dialog.dismiss();
                dialog = null;
            }

            dialog = new DialogUtils(this, titile, content, null, isOutRangeCancel);
            dialog.show();
            // The listener is set after show, and both buttons only dismiss. Any exception while
            // building or showing is logged and swallowed.
            dialog.setonClick(new IClickCallBack() {
                @Override
                public void onClickOk() {
                    dialog.dismiss();
                }

                @Override
                public void onClickCancel() {
                    dialog.dismiss();
                }
            });
        } catch (Exception ex) {
            LogUtils.error("BaseActivity--->DialogShow:" + ex.toString());
        }
    }

    /**
     * @param titile  标题
     * @param content 内容
     */
    public void showNotice(String titile, String content) {

        try {
            // Unlike showDialog, it builds on the application context and does not close a dialog
            // already showing; the field just points to the new one.
            dialog = new DialogUtils(getApplicationContext(), titile, content, null, true);
            dialog.show();
            dialog.setonClick(new IClickCallBack() {
                @Override
                public void onClickOk() {
                    dialog.dismiss();
                }

                @Override
                public void onClickCancel() {
                    dialog.dismiss();
                }
            });
        } catch (Exception ex) {
            LogUtils.error("BaseActivity--->DialogShow:" + ex.toString());
        }
    }

    /**
     * 显示错误提示
     */
    public void showError(String message) {
        if (!TextUtils.isEmpty(message)) {
            // The message becomes the title and the content is empty; null or empty text shows
            // nothing.
            showDialog(message, "", true);
        }
    }

    /**
     * 加载中的进度条
     */
    public void showLoading(String message) {
        // Errors while closing the old dialog are printed and ignored, but the new dialog is built
        // outside the try, so a failure there reaches the caller.
        try {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.cancel();
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        } catch (Exception ec) {
            ec.printStackTrace();
        }

        loadingDialog = new LoadingDialog(activity, message);
        loadingDialog.show();
    }

    /**
     * 加载完成或加载失败后的处理
     */
    public void dismissLoading() {
        try {
            // Closes the dialog whether it is showing or not and clears the field, so a second
            // call finds null and does nothing.
            if (loadingDialog != null) {
                loadingDialog.cancel();
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        } catch (Exception ec) {
            ec.printStackTrace();
        }
    }

    /**
     * @description 点击空白处隐藏软键盘
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch that reaches the activity while any view has focus only hides the soft keyboard
        // and returns the hide result; super sees the event only when nothing has focus.
        if (getCurrentFocus() != null)
            return ((InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        return super.onTouchEvent(event);
    }

    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        // Each call resets the configuration to platform defaults and applies it, so settings such
        // as font scale return to their defaults on every resource lookup.
        Configuration configuration = new Configuration();
        // 设置Activity的Configuration为系统默认Configuration
        configuration.setToDefaults();
        // 通过Resources更新Configuration
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return resources;
    }

    /**
     * @description 初始化. onCreate calls initVariables, initData(Bundle), initViews, initEvents and
     * initListeners; by default they call the other hook set, in the order initIntent,
     * inflateLayout (initLayout), initView, initListener, initData(), onInitFinished.
     */
    protected void initData(Bundle savedInstanceState) {
        inflateLayout(savedInstanceState);
    }

    protected void handleUiMessage(Message msg) {
        // Called by the handler after the base error handling, so handleMessage sees every
        // message, including those already shown as errors.
        handleMessage(msg);
    }

    protected void initListeners() {
        // Runs last in onCreate, so initData() and then onInitFinished execute after the view and
        // listener hooks.
        initData();
        onInitFinished();
    }

    protected void initViews() {
        initView();
    }

    protected void initEvents() {
        initListener();
    }

    protected void initVariables() {
        initIntent();
    }

    protected void initIntent() {
    }

    protected void inflateLayout(Bundle savedInstanceState) {
        initLayout(savedInstanceState);
    }

    protected void initLayout(Bundle savedInstanceState) {
    }

    protected void initView() {
    }

    protected void initData() {
    }

    protected void initListener() {
    }

    protected void onInitFinished() {
    }

    protected void handleMessage(Message msg) {
    }

    /**
     * Created when the object is constructed, before onCreate; onDestroy clears its queue and sets
     * it to null.
     */
    public ActivityHandler handler = new ActivityHandler(this) {
        @Override
        public void handleMessage(Message msg) {
            LogUtils.info(TAG, "what:" + msg.what + " arg2:" + msg.arg2 + " arg1:" + msg.arg1 + " isSubHandError:" + isSubHandError);
            switch (msg.what) {
                // what -100 always closes the loading dialog and shows a String obj as an error
                // unless isSubHandError is set.
                case -100:
                    dismissLoading();
                    if (msg.obj instanceof String && !isSubHandError) {
                        showError((String) msg.obj);
                    }
                    break;
                case 102:
                    // For what 102, arg1 == 1 skips this block, leaving the loading dialog open.
                    if (!(msg.arg1 == 1)) {
                        dismissLoading();
                        // Error text is suppressed when it contains any of three fixed texts (an
                        // unsupported function number list, an empty result set, a reply timeout)
                        // or when arg1 is 112.
                        if (msg.obj instanceof String && !isSubHandError &&
                                !((String) msg.obj).contains("不支持的功能号:[146,254]") && !((String) msg.obj).contains("结果集没有记录") &&
                                !((String) msg.obj).contains("接收委托服务器应答数据超时") && msg.arg1 != 112) {
                            // Code 213 inside a RiseFallActivity goes to showNotice, which does
                            // not close an open dialog; all other text goes through showError.
                            if (msg.arg1 == 213 && BaseActivity.this instanceof RiseFallActivity) {
                                showNotice((String) msg.obj, "");
                            } else {
                                showError((String) msg.obj);
                            }
                        }
                    }
                    break;
            }

            // For every what, arg1 values other than 0 and 1 also close the loading dialog; for
            // example what 100 with arg1 5 closes it, while arg1 0 leaves it open.
            if (!(msg.arg1 == 0 || msg.arg1 == 1))
                dismissLoading();

            // Every message then reaches the subclass hook, and an arg1 243 message carrying a
            // RecordSet is also shown through MessageDialogManager.
            if (msg != null) {
                // ui原始layout，回调子类
                handleUiMessage(msg);
                //结果集提示信息
                if (msg.arg1 == 243 && msg.obj != null && msg.obj instanceof RecordSet) {
                    MessageDialogManager.getInstance().show(BaseActivity.this, (RecordSet) msg.obj);
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (handler != null) {
            // Pending messages are dropped and the handler is removed from the network object so
            // no reply is handled after destroy; if the network object is missing it is built
            // first just to make that call.
            handler.removeCallbacksAndMessages(null);
            if (app.mHqNet != null)
                app.mHqNet.clearHandler(handler);
            else {
                app.initHqNet(app.spUtils.getStringList("addr_hq"));
                app.mHqNet.clearHandler(handler);
            }
            // Setting null makes this cleanup block run only once.
            handler = null;
        }
        try {
            // Each dialog is closed only when showing; errors while closing are printed or logged
            // and do not stop destroy.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.cancel();
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        }

        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.cancel();
                dialog.dismiss();
                dialog = null;
            }
        } catch (Exception ex) {
            LogUtils.error("BaseActivity--->DialogShow:" + ex.toString());
        }

    }
}
