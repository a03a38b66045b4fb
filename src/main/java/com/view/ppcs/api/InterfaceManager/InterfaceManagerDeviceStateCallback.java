/*
 * A lazily created singleton holds at most one ICmdResponse, and each reply given to
 * onCmdResponseToUI goes straight to it on the caller's thread. A later setDeviceStateCallback
 * replaces the earlier listener.
 */
package com.view.ppcs.api.InterfaceManager;

/**
 * Hands login replies and connect failures on to the one listener set (the device list).
 */
public class InterfaceManagerDeviceStateCallback implements ICmdResponse {
    private ICmdResponse mCallback = null;
    private static InterfaceManagerDeviceStateCallback manager = null;

    public static synchronized InterfaceManagerDeviceStateCallback getInstance() {
        if (manager == null) {
            manager = new InterfaceManagerDeviceStateCallback();
        }
        return manager;
    }

    public void setDeviceStateCallback(ICmdResponse callback) {
        this.mCallback = callback;
    }

    @Override
    public void onCmdResponseToUI(String did, String json) {
        // The field is read once into a local, so the null check and the call see the same
        // listener. With no listener set, the reply is dropped.
        ICmdResponse callback = mCallback;
        if (callback != null) {
            callback.onCmdResponseToUI(did, json);
        }
    }
}
