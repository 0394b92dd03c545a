/*
 * Wraps android.util.Log so that a message is written only when QlMobileApp reports debug mode,
 * which is checked again on each call. All messages use the literal tag "TAG", and the
 * two-argument variants put the caller's tag inside the message instead.
 */
package com.sellalia.utils;

import android.util.Log;

import com.sellalia.common.app.QlMobileApp;

public class LogUtils {
    public static void info(String logInfo) {
        if (QlMobileApp.getInstance().getIsDebug()) {
            Log.i("TAG", logInfo);
        }
    }

    public static void debug(String logInfo) {
        if (QlMobileApp.getInstance().getIsDebug()) {
            Log.d("TAG", logInfo);
        }
    }

    public static void error(String logInfo) {
        if (QlMobileApp.getInstance().getIsDebug()) {
            Log.e("TAG", logInfo);
        }
    }

    /**
     * Example: info("DisplayUtils", "x") logs "DisplayUtils--->x" under the tag "TAG".
     */
    public static void info(String tag, String logInfo) {
        if (QlMobileApp.getInstance().getIsDebug()) {
            Log.i("TAG", tag + "--->" + logInfo);
        }
    }

    public static void debug(String tag, String logInfo) {
        if (QlMobileApp.getInstance().getIsDebug()) {
            Log.d("TAG", tag + "--->" +logInfo);
        }
    }

    public static void error(String tag, String logInfo) {
        if (QlMobileApp.getInstance().getIsDebug()) {
            Log.e("TAG", tag + "--->" + logInfo);
        }
    }

    public static void warn(String tag, String logInfo) {
        if (QlMobileApp.getInstance().getIsDebug()) {
            Log.w("TAG", tag + "--->" + logInfo);
        }
    }
}
