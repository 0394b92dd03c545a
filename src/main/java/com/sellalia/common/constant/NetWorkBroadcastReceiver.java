/*
 * Listens for connectivity-change broadcasts and sends a new broadcast that sums up the state of
 * the Wi-Fi and mobile links. Each time it runs, it reads the current state of both links from
 * ConnectivityManager. It sends extra 100 when only mobile is connected and 101 when only Wi-Fi is
 * connected. Every other case sends extra 102 on a separate action: both connected, neither
 * connected, or either link info missing.
 */
package com.sellalia.common.constant;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 广播接收器
 */
public class NetWorkBroadcastReceiver extends BroadcastReceiver {
	/**
	 * Both states are overwritten on each matching broadcast, so they only hold the values from
	 * the last call.
	 */
	NetworkInfo.State wifiState = null;
	NetworkInfo.State mobileState = null;
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(
				ConnectivityManager.CONNECTIVITY_ACTION)) {
			// 获得ConnectivityManager对象
			ConnectivityManager connMgr = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			// 获取ConnectivityManager对象对应的NetworkInfo对象
			// 获取WIFI连接的信息
			NetworkInfo wifiInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			wifiState = wifiInfo != null ? wifiInfo.getState() : null;
			// 获取移动数据连接的信息
			NetworkInfo mobileInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			mobileState = mobileInfo != null ? mobileInfo.getState() : null;

			boolean isConnected = false;
			// Both states must be non-null; a device lacking either network type always ends up in
			// the 102 branch.
			if (wifiState != null && mobileState != null
					&& NetworkInfo.State.CONNECTED != wifiState
					&& NetworkInfo.State.CONNECTED == mobileState) {
				// 发送广播
				Intent intent2 = new Intent();
				intent2.setAction("com.android.test.receive.data");
				intent2.putExtra("data", 100);
				context.sendBroadcast(intent2);
				isConnected = true;
			} else if (wifiState != null && mobileState != null
					&& NetworkInfo.State.CONNECTED == wifiState
					&& NetworkInfo.State.CONNECTED != mobileState) {
				Intent intent2 = new Intent();
				intent2.setAction("com.android.test.receive.data");
				intent2.putExtra("data", 101);
				context.sendBroadcast(intent2);
				isConnected = true;
			}
			// Both links connected also reaches here, because neither branch above matches that
			// case.
			if (!isConnected) {
				Intent intent2 = new Intent();
				intent2.setAction("com.android.test.receive.nodata");
				intent2.putExtra("data", 102);
				context.sendBroadcast(intent2);
			}
		}
	}

}
