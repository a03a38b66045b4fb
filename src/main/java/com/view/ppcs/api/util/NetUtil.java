package com.view.ppcs.api.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.view.ppcs.AppApplication;
import com.view.ppcs.api.DeviceManger;

/**
 * Network state of the phone.
 */
public class NetUtil {

    /**
     * Whether the phone is on a camera's own access point: the Wi-Fi it is joined to is named
     * after a device in the list.
     */
    public static boolean isAP() {
        WifiManager wifi = (WifiManager) AppApplication.context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        String ssid = info.getSSID() == null ? "" : info.getSSID().replace("\"", "");
        return DeviceManger.getDevice(ssid) != null;
    }
}
