/*
 * Base fragment that turns lifecycle and visible-hint callbacks into four hooks:
 * onFirstUserVisible, onUserVisible, onFirstUserInvisible and onUserInvisible. onCreateView
 * inflates getLayoutId(), sets up the shared app, context, screen size and EventBus registration,
 * then calls initView, and onDestroy removes the EventBus registration. lazyLoad is reached from
 * onActivityCreated and from the first visible hint, and onFirstUserVisible fires on whichever of
 * those two calls arrives second. Later hints and resumes or pauses map to onUserVisible and
 * onUserInvisible. It also offers a toast, one message dialog shared by all instances, and a
 * progress dialog per instance.
 */
package com.sellalia.options.qqtrade.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.sellalia.common.app.IClickCallBack;
import com.sellalia.common.app.PayloadHolder;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.utils.DialogUtils;
import com.sellalia.utils.LoadingDialog;
import com.sellalia.utils.LogUtils;
import com.sellalia.utils.ScreenUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseLazyFragment extends Fragment {
    private static final String TAG = BaseLazyFragment.class.getSimpleName();

    /**
     * Inflated layout; stays null when getLayoutId() returns 0.
     */
    protected View rootView;
    /**
     * Set true on each resume after the first and false on every pause; the first resume returns
     * before reaching the assignment.
     */
    public boolean isResumed;

    protected int screenWidth;  //屏幕宽度
    protected int screenHeight;  //屏幕高度

    protected QlMobileApp app;
    protected Context context;
    public LoadingDialog progressDialog;
    /**
     * Static, so one dialog is shared by every instance of every subclass, and showDialog replaces
     * whatever is showing.
     */
    public static DialogUtils dialog;

    // 第一次调用lazyLoad()后置为true，第二次调用时才触发onFirstUserVisible()
    private boolean isLazyLoaded;
    /**
     * Keeps lazyLoad from firing onFirstUserVisible more than once.
     */
    private boolean isFirstUserVisibleDone;
    /**
     * These two flags separate the first visible and first hidden hint from later ones in
     * setUserVisibleHint.
     */
    private boolean isFirstVisible = true;
    private boolean isFirstInvisible = true;
    /**
     * Lets onResume ignore the resume that comes with creation; first display goes through
     * lazyLoad instead.
     */
    private boolean isFirstResume = true;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        // Layout id 0 means no own layout: initBase and initView are skipped, so app, context and
        // screen sizes stay unset and nothing registers with EventBus.
        if (getLayoutId() != 0) {
            rootView = inflater.inflate(getLayoutId(), container, false);
            // initBase runs before initView so subclasses already have app and context while
            // looking up their views.
            initBase();
            initView();
            view = rootView;
        } else {
            view = super.onCreateView(inflater, container, savedInstanceState);
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // One of the two lazyLoad calls; the other comes from the first visible hint.
        lazyLoad();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isFirstResume) {
            isFirstResume = false;
            return;
        }
        // Only a page whose visible hint is true reports onUserVisible; pages marked not visible
        // stay silent.
        if (getUserVisibleHint()) {
            onUserVisible();
        }
        isResumed = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Mirrors onResume: a pause counts as becoming invisible only while the visible hint is
        // true.
        if (getUserVisibleHint()) {
            onUserInvisible();
        }
        isResumed = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Checked first because registration happens only in initBase, which a layout id of 0
        // skips.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onEvent(PayloadHolder holder) {
    }

    /**
     * 显示toast消息
     */
    protected void showToast(String msg) {
        // Relies on the context set in initBase.
        Toast.makeText(this.context, msg, Toast.LENGTH_SHORT).show();
    }

    public void showDialog(String title, String message, boolean isShowCancel) {
        try {
            // A dialog still showing, possibly opened by another fragment instance, is closed and
            // replaced, so only one is shown at a time.
            if (dialog != null && dialog.isShowing()) {
                dialog.cancel();
                dialog.dismiss();
                dialog = null;
            }
            dialog = new DialogUtils(context, title, message, null, isShowCancel);
            dialog.show();
            // Both callbacks read the static field when clicked, so they dismiss whichever dialog
            // is current at that moment.
            dialog.setonClick(new IClickCallBack() {// 监听点击事件
                @Override
                public void onClickOk() {
                    dialog.dismiss();
                }

                @Override
                public void onClickCancel() {
                    dialog.dismiss();
                }
            });
        } catch (Exception e) {
            // A failure while building or showing the dialog is only logged; the caller gets no
            // signal.
            LogUtils.error(TAG, "DialogShow--->" + e.toString());
        }
    }

    public void showMessageDialog(String msg) {
        // Null or empty text shows nothing; otherwise the text becomes the dialog title, with an
        // empty body and a cancel button.
        if (!TextUtils.isEmpty(msg)) {
            showDialog(msg, "", true);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Example: hints false, then true, then false give onFirstUserInvisible, then the first
        // lazyLoad call (or onFirstUserVisible if onActivityCreated already called lazyLoad), then
        // onUserInvisible.
        if (isVisibleToUser) {
            if (isFirstVisible) { // 第一次可见视图的时候
                isFirstVisible = false;
                lazyLoad();
            } else { //其他的可见回调
                onUserVisible();
            }
        } else {
            if (isFirstInvisible) {
                isFirstInvisible = false;
                onFirstUserInvisible();
            } else {
                onUserInvisible();
            }
        }
    }

    /**
     * 懒加载：第一次调用只做标记，第二次调用时触发onFirstUserVisible()
     */
    public synchronized void lazyLoad() {
        // isLazyLoaded is never reset; onFirstUserVisible runs only once per instance.
        if (isLazyLoaded) {
            // Second and later calls land here; the flag lets only the first of them fire the
            // hook.
            if (!isFirstUserVisibleDone) {
                isFirstUserVisibleDone = true;
                onFirstUserVisible();
            }
        } else {
            // The first call only records that one of the two triggers has happened.
            isLazyLoaded = true;
        }
    }

    /**
     * Returning 0 skips inflation and all base setup in onCreateView.
     */
    public abstract int getLayoutId();

    public abstract void initView();

    /**
     * 第一次可见时调用
     */
    public abstract void onFirstUserVisible();

    /**
     * 再次可见时调用
     */
    public abstract void onUserVisible();

    /**
     * Default no-op, called once, on the first hidden hint.
     */
    public void onFirstUserInvisible() {

    }

    /**
     * Default no-op, called on later hidden hints and on pauses while the visible hint is true.
     */
    public void onUserInvisible() {

    }


    private void initBase() {
        app = QlMobileApp.getInstance();
        context = getActivity();
        screenWidth = ScreenUtils.getScreenWidth(getActivity());
        screenHeight = ScreenUtils.getScreenHeight(getActivity());
        // Guarded so that creating the view a second time for the same instance does not register
        // it twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public void showProgress(String desc) {
        // One progress dialog per fragment: a dialog still showing is closed before the new one
        // opens.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
            progressDialog.dismiss();
            progressDialog = null;
        }
        progressDialog = new LoadingDialog(getActivity(), desc);
        progressDialog.show();
    }
    public void dismissProgress() {
        // Does nothing when no progress dialog exists; otherwise it closes the dialog and clears
        // the field, so showProgress starts fresh.
        if (progressDialog != null) {
            progressDialog.cancel();
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
