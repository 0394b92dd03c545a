/*
 * Sets up the shared app state when the process starts. Logging is turned off before init, so
 * init's debug check starts crash reporting.
 */
package com.sellalia.common.app;

import android.app.Application;

public class QqbApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        QlMobileApp.getInstance().IsPrintLog(false);// 打印日志
        QlMobileApp.getInstance().init(this);// 初始化
        QlMobileApp.getInstance().SetOpenSdk(false);// 設置是否为沙盒模式
                                            // IsOpenSdk true 正式版，false 沙盒版
    }
}
