/*
 * Base fragment for screens hosted in the app's activities. onCreateView binds the app singleton
 * and host, registers with EventBus and creates a message handler only when the host is a
 * BaseActivity. It then inflates getLayoutId into rootView and runs initViews and initData. The
 * handler closes the loading dialog, shows error text for what -100 and filtered 102 messages,
 * passes each message to handleUiMessage and shows arg1 243 record sets in a dialog. The message
 * dialog field is static, so all instances share one reference, while each instance owns its
 * loading dialog.
 */
package com.sellalia.common.base;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cn.feng.skin.manager.base.SkinBaseFragment;

import com.sellalia.common.protocol.RecordSet;
import com.sellalia.common.app.IClickCallBack;
import com.sellalia.common.app.PayloadHolder;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.view.MessageDialogManager;
import com.sellalia.utils.DialogUtils;
import com.sellalia.utils.LogUtils;
import com.sellalia.utils.IniConfig;
import com.sellalia.utils.ActivityHandler;
import com.sellalia.utils.LoadingDialog;
import com.sellalia.utils.ScreenUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Fragment基类
 */
public abstract class BaseFragment extends SkinBaseFragment {

    private static final String TAG = BaseFragment.class.getSimpleName();

    /**
     * Static, so showDialog in any fragment closes a dialog another fragment opened, and onDetach
     * of any fragment closes whatever is showing.
     */
    public static DialogUtils dialog;

    public LoadingDialog loadingDialog; // 进度条

    protected QlMobileApp app;

    protected Context context;

    protected View rootView;    //页面布局根view

    protected int screenWidth;

    protected int screenHeight;

    protected IniConfig tradeConfig;

    /**
     * True between onResume and onPause.
     */
    public boolean isResumed;   // 页面是否处于前台

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // onCreateView runs again whenever the view is recreated; the EventBus check and the null
        // handler check keep one registration and one handler, while rootView and the views found
        // in initViews are replaced.
        initFragment();
        rootView = inflater.inflate(getLayoutId(), container, false);
        this.initViews();
        initData();
        return rootView;
    }

    private void initFragment() {
        // Each new view resets isShowToast to true, undoing a false set earlier.
        isShowToast = true;
        app = QlMobileApp.getInstance();
        // context is the host activity; toasts, dialogs and inflated rows all use it.
        context = getActivity();
        screenWidth = ScreenUtils.getScreenWidth(getActivity());
        screenHeight = ScreenUtils.getScreenHeight(getActivity());
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // With any other host the handler stays null.
        if (getActivity() instanceof BaseActivity) {
            initHandler();
        }
    }

    /**
     * @description init Handler
     */
    protected void initHandler() {
        // An existing handler is kept, so a recreated view reuses it.
        if (handler == null) {
            handler = new ActivityHandler((BaseActivity) getActivity()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // Once the fragment is detached all of the handling below is skipped,
                    // including the subclass hook.
                    if (BaseFragment.this.getActivity() != null) {
                        switch (msg.what) {
                            case -100:
                                dismissLoading();
                                // For what -100, obj is cast to String directly; null or empty
                                // text shows nothing.
                                showError2((String) msg.obj);
                                break;
                            case 102:
                                dismissLoading();
                                // arg1 232 and 26 never show an error; other codes show the text
                                // only while isShowToast is true, the text is non-empty and it
                                // contains neither the empty-result-set text nor the reply-timeout
                                // text.
                                if (!(msg.arg1 == 232 || msg.arg1 == 26)) {
                                    if (isShowToast && msg.obj instanceof String) {
                                        String errorMsg = (String) msg.obj;
                                        if (!TextUtils.isEmpty(errorMsg) &&
                                                !errorMsg.contains("结果集没有记录") && !((String) msg.obj).contains("接收委托服务器应答数据超时")) {
                                            showError2(errorMsg);
                                        }
                                    }
                                }
                                break;
                            case 106:
                                if (msg.obj != null && ((String) msg.obj).contains("接收委托服务器应答数据超时")) {
                                }
                                break;
                            case 107:
                                if (msg.obj != null && ((String) msg.obj).contains("接收委托服务器应答数据超时")) {
                                }
                                break;
                        }
                        //子类处理
                        handleUiMessage(msg);
                        //结果集提示信息
                        if (msg.arg1 == 243 && msg.obj != null && msg.obj instanceof RecordSet) {
                            // After the subclass hook runs, an arg1 243 RecordSet is shown in a
                            // dialog on the host activity.
                            MessageDialogManager.getInstance().show(BaseFragment.this.getActivity(), (RecordSet) msg.obj);
                        }
                    }
                }
            };
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        isResumed = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        isResumed = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The loading dialog is closed and EventBus unregistered only at destroy, so events keep
        // arriving while the fragment is paused.
        dismissLoading();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * EventBus接收事件
     *
     * @param payloadHolder
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onEvent(PayloadHolder payloadHolder) {
    }

    /**
     * Stays null unless the host is a BaseActivity, so subclasses reading it may find null.
     */
    protected ActivityHandler handler = null;

    /**
     * While false, what 102 errors are not shown; -100 errors are unaffected.
     */
    protected boolean isShowToast = true;
    protected void showToast(String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * @description 常规消息框
     * @param titile
     * @param content
     * @param isOutRangeCancel
     */
    public void showDialog(String titile, String content, boolean isOutRangeCancel) {
        // Only a showing dialog is closed; a failure while closing is printed, and the new dialog
        // is still built in the separate try below.
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.cancel();
                dialog.dismiss();
                dialog = null;
            }
        } catch (Exception ec) {
            ec.printStackTrace();
        }
        try {
            dialog = new DialogUtils(context, titile, content, null, isOutRangeCancel);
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
            LogUtils.error(TAG, "DialogShow--->" + ex.toString());
        }
    }

    /**
     * 调接口出错提示错误
     */
    public void showError2(String message) {
        // Text becomes the title with empty content; null or empty text shows nothing.
        if (!TextUtils.isEmpty(message)) {
            // 显示错误提示
            showDialog(message, "", true);
        }
    }

    /**
     * 加载中的进度条
     */
    public void showLoading(String message) {
        try {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.cancel();
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        } catch (Exception ec) {
            ec.printStackTrace();
        }

        // Owned by getActivity(); errors from closing the previous dialog are ignored, but errors
        // from building this one reach the caller.
        loadingDialog = new LoadingDialog(getActivity(), message);
        loadingDialog.show();
    }

    /**
     * 加载完成或加载失败后的处理
     */
    public void dismissLoading() {
        try {
            // Closes whether or not showing and clears the field, so calls after the first do
            // nothing.
            if (loadingDialog != null) {
                loadingDialog.cancel();
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        } catch (Exception ec) {
            ec.printStackTrace();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Detach closes this fragment's loading dialog and, because the field is static, any
        // message dialog showing from any fragment.
        try {
            if (loadingDialog != null) {
                loadingDialog.cancel();
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        } catch (Exception ec) {
            ec.printStackTrace();
        }

        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.cancel();
                dialog.dismiss();
                dialog = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /** By default handleUiMessage and initViews call handleMessage and initView. */
    public void handleUiMessage(Message msg) {
        // The handler calls this after its own error handling; overriding it replaces the default
        // forward to handleMessage.
        handleMessage(msg);
    }

    public void handleMessage(Message msg) {
    }

    /**
     * Layout inflated into rootView in onCreateView.
     */
    public abstract int getLayoutId();

    public void initViews() {
        initView();
    }

    public void initView() {
    }

    /**
     * Runs last in onCreateView, after initViews, with rootView set.
     */
    public abstract void initData();
}
