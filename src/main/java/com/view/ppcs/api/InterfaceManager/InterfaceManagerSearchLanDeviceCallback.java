package com.view.ppcs.api.InterfaceManager;

/**
 * Hands each device id a LAN search finds on to the one listener set (the add-device list).
 */
public class InterfaceManagerSearchLanDeviceCallback {
    private ILanDevice mCallback = null;
    private static InterfaceManagerSearchLanDeviceCallback manager = null;

    public static synchronized InterfaceManagerSearchLanDeviceCallback getInstance() {
        if (manager == null) {
            manager = new InterfaceManagerSearchLanDeviceCallback();
        }
        return manager;
    }

    public void setSearchLanDeviceCallback(ILanDevice callback) {
        this.mCallback = callback;
    }

    public interface ILanDevice {
        void onLanDeviceData(String did);
    }

    public void onLanDeviceData(String did) {
        ILanDevice callback = mCallback;
        if (callback != null) {
            callback.onLanDeviceData(did);
        }
    }
}
