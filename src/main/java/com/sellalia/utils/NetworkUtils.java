/*
 * Static queries that read connectivity state and device identifiers from Android system services.
 */
package com.sellalia.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Iterator;

import org.apache.http.conn.util.InetAddressUtils;

/**
 * 网络工具类
 */
public class NetworkUtils {

	/**
	 * 判断当前网络是否可用
	 */
	public static boolean isNetworkAvailable(Context context) {
		// Returns false for a null context or when there is no active network.
		if (context != null) {
			ConnectivityManager manager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = manager.getActiveNetworkInfo();
			if (networkInfo != null) {
				return networkInfo.isAvailable();
			}
		}
		return false;
	}

	private static final String MAC_ADDRESS_ZERO = "00:00:00:00:00:00";

	/**
	 * 获取 Mac 地址
	 */
	public static String getMacAddress(Context context) {
		// Returns "00:00:00:00:00:00" when there is no Wi-Fi connection info, the reported address
		// is empty, or any exception occurs.
		String mac_address = MAC_ADDRESS_ZERO;
		try{
			WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = (wifi == null) ? null : wifi.getConnectionInfo();
			if (info != null) {
				if (!TextUtils.isEmpty(info.getMacAddress()))
					mac_address = info.getMacAddress();
			} else {
				mac_address = MAC_ADDRESS_ZERO;
			}

		}catch (Exception e){
			LogUtils.error(e.toString());
		}

		return mac_address;
	}

	/**
	 * 获取设备码
	 */
	public static String getDeviceCode(Context context){
		TelephonyManager telephonyManager = ((TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE));
		// The device ID is prefixed with a fixed tag.
		return "MAQA-"+telephonyManager.getDeviceId();
	}

	/**
	 * 获得本地IpV4地址
	 */
	public static String getLocalIpAddress() {
		// Returns the first non-loopback address whose text is IPv4, taking interfaces and
		// addresses in enumeration order. Returns null when none is found or an exception occurs;
		// upper-casing leaves IPv4 digits unchanged.
		try
		{
			for (Iterator<NetworkInterface> listIterator = Collections.list(NetworkInterface.getNetworkInterfaces()).iterator(); listIterator.hasNext(); )
			{
				NetworkInterface netif = listIterator.next();
				for(InetAddress addr : Collections.list(netif.getInetAddresses()))
				{
					if(!addr.isLoopbackAddress())
					{
						String ipv4 = addr.getHostAddress().toUpperCase();
						if(InetAddressUtils.isIPv4Address(ipv4))
							return ipv4;
					}
				}
			}
		}
		catch (Exception e)
		{
			LogUtils.error(e.toString());
		}
		return null;
	}
}
