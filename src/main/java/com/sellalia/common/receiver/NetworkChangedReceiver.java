/*
 * Waits 600 ms after each connectivity broadcast, then asks ConnectivityManager whether Wi-Fi and
 * mobile data are connected, and posts a NetworkStateEvent(true) on the default EventBus.
 * onReceive only logs the action and schedules checkNetworkState on a main-looper Handler.
 * wifiCount and mobileCount are kept on the receiver instance and shared by the checks. They turn
 * repeated "connected" results into a single event per disconnect-to-connect transition. No event
 * with false is ever posted; a lost connection only resets the matching counter.
 */
package com.sellalia.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.sellalia.utils.LogUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * 广播监听网络改变
 */
public class NetworkChangedReceiver extends BroadcastReceiver {

    private static final String TAG = NetworkChangedReceiver.class.getSimpleName();

    private ConnectivityManager connectivityManager;
    /**
     * Number of checks in a row that found Wi-Fi connected. Only the move from 0 to 1 posts an
     * event.
     */
    private int wifiCount = 0;
    private int mobileCount = 0;
    /**
     * Bound to the main looper, so every delayed check runs on the main thread whatever thread
     * delivered the broadcast.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onReceive(final Context context, Intent intent) {
        LogUtils.info(TAG, "action:" + intent.getAction());
        // 停顿一下再检测: the check runs 600 ms later on the main looper, which does not wait for it
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs after onReceive has returned, using the Context captured from that
                // broadcast.
                checkNetworkState(context);
            }
        }, 600);
    }

    /**
     * 检测网络状态，网络连上时发送事件
     */
    private boolean checkNetworkState(Context context) {
        // Any failure is only logged, and no event is posted for this broadcast.
        try {
            // Fetched again on every check and kept in the field, which no other method reads.
            connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                // 检查wifi
                NetworkInfo networkinfoWifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (networkinfoWifi != null && networkinfoWifi.isConnected()) {
                    LogUtils.info(TAG, "wifi网络连接" + "--->count:" + wifiCount);

                    wifiCount++;
                    // Example: three checks in a row see Wi-Fi up, giving counts 1, 2, 3, and only
                    // the first posts. A check that sees Wi-Fi down sets the count to 0, so the
                    // next connection posts again.
                    if (wifiCount == 1) {
                        EventBus.getDefault().post(new NetworkStateEvent(true));
                    }
                } else {
                    wifiCount = 0;
                    LogUtils.info(TAG, "wifi网络断开");
                }
                // 检查移动网络
                NetworkInfo networkInfoMobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                if (networkInfoMobile != null && networkInfoMobile.isConnected()) {
                    LogUtils.info(TAG, "移动网络连接" + "--->wifiCount:" + mobileCount);

                    mobileCount++;
                    if (mobileCount == 1) {
                        // The Wi-Fi and mobile counters are independent, so one check can post two
                        // events if both transports have just come up.
                        EventBus.getDefault().post(new NetworkStateEvent(true));
                    }
                } else {
                    mobileCount = 0;
                    LogUtils.info(TAG, "移动网络断开");
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // The caller in this file ignores the result, which is false on every path.
        return false;
    }
}
