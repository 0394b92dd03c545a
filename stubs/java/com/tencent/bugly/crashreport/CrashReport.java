/*
 * Stand-in for Bugly's crash reporting (com.tencent.bugly:crashreport). The real library sends
 * crash reports to Tencent's servers, which can't be reached here, and its native part is built
 * for Android devices only; so, as with other outside services, this plain stand-in lets the
 * app's start run and reports nothing.
 */
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {

    public static void initCrashReport(Context context, String appId, boolean isDebug) {
    }
}
