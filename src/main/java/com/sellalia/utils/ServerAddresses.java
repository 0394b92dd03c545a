package com.sellalia.utils;

import android.text.TextUtils;

import com.sellalia.common.app.QlMobileApp;

public class ServerAddresses {
    /**
     * Each call returns a new array of host:port entries. The host can be set by qlmobile.cfg
     * [RzIp] host; the ports stay.
     */
    public static String[] getServerAddresses(){
        String[] addresses = new String[] {
                "203.0.113.10:20005",
                "203.0.113.10:30005",
        };
        String host = QlMobileApp.getInstance().getMIniFile().getValue("RzIp", "host", "");
        if (!TextUtils.isEmpty(host)) {
            for (int i = 0; i < addresses.length; i++) {
                addresses[i] = host + addresses[i].substring(addresses[i].indexOf(':'));
            }
        }
        return addresses;
    }
}
