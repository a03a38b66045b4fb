package com.view.ppcs.api.bean;

/**
 * A Wi-Fi network the device sees: its name, signal (0-100) and authentication mode.
 */
public class WifiInfo {
    private String ssid;
    private int signal;
    private int authMode;

    public String getSsid() {
        return ssid;
    }

    public int getSignal() {
        return signal;
    }

    public int getAuthMode() {
        return authMode;
    }
}
