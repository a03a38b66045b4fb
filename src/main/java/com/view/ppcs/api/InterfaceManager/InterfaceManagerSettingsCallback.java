/*
 * Keeps one process-wide ICmdResponse target and relays each command reply to it. The first
 * getInstance call creates the shared object, setSettingsCallback replaces the target, and
 * onCmdResponseToUI logs the JSON, then forwards did and json unchanged.
 */
package com.view.ppcs.api.InterfaceManager;

import android.util.Log;

/**
 * Settings Callback management class
 * 设置回调管理类
 */
public class InterfaceManagerSettingsCallback implements ICmdResponse {
    private ICmdResponse mCallback = null;
    private static InterfaceManagerSettingsCallback manager = null;
    public static synchronized InterfaceManagerSettingsCallback getInstance() {
        if (manager == null) {
            synchronized (InterfaceManagerSettingsCallback.class) {
                manager = new InterfaceManagerSettingsCallback();
            }
        }

        return manager;
    }

    public ICmdResponse getCallback() {
        return mCallback;
    }

    public void setSettingsCallback(ICmdResponse callback) {
        this.mCallback = callback;
    }

    @Override
    public void onCmdResponseToUI(String did, String json) {
        Log.d("cmdResponse","json: "+json);
        ICmdResponse settings=getCallback();
        // With no target registered the reply is only logged and dropped, and setting null later
        // stops forwarding the same way.
        if (settings!=null){
            settings.onCmdResponseToUI(did, json);
        }
    }
}
