/*
 * Splash screen that starts the data load and handles its three outcomes. A signature mismatch
 * shows a dialog that can't be dismissed and whose button exits the app; a load failure offers
 * retry or exit; success opens the home page and closes this screen.
 */
package com.sellalia.common.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.pingan.paqq.R;

public class SplashActivity extends FragmentActivity{

    private QLDataLoad dataLoad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        dataLoad = QLDataLoad.getInstance(SplashActivity.this);
        // The listener is attached before init is called, so the result of the first load reaches
        // it.
        dataLoad.setOnDataLoadFinishListener(new OnDataLoadFinishListener() {

            @Override
            public void onSignFail() {
                dataLoad.DialogShow("签名与官方不一致,请卸载重装!", "", true);
                dataLoad.dialogUtils.setBtnYesTitle("确定");
                dataLoad.dialogUtils.setCanceledOnTouchOutside(false);
                dataLoad.dialogUtils.setCancelable(false);
                dataLoad.dialogUtils.setonClick(new IClickCallBack() {
                    @Override
                    public void onClickOk() {
                        QlMobileApp.getInstance().ExitApp();
                    }

                    @Override
                    public void onClickCancel() {
                    }
                });
            }

            @Override
            public void onLoadFinish() {
                dataLoad.EntrySdkHomePage();
                finish();
            }

            @Override
            public void onLoadFail(int code, String message) {
                dataLoad.DialogShow("温馨提示", message, false);
                dataLoad.dialogUtils.setBtnYesTitle("重连");
                dataLoad.dialogUtils.setBtnCancelTitle("退出");
                dataLoad.dialogUtils.setonClick(new IClickCallBack() {
                    @Override
                    public void onClickOk() {
                        // Retry runs the same load again, with this listener still attached.
                        dataLoad.init();
                    }

                    @Override
                    public void onClickCancel() {
                        QlMobileApp.getInstance().ExitApp();
                    }
                });
            }
        });
        dataLoad.init();
    }

    @Override
    protected void onDestroy() {
        if (dataLoad != null) {
            dataLoad.setDestoryOnDataLoadFinishListener();
            dataLoad = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back leaves the whole app, not just this screen, because ExitApp runs after the default
        // handling.
        QlMobileApp.getInstance().ExitApp();
    }
}
