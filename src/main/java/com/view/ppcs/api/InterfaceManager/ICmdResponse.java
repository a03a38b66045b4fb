package com.view.ppcs.api.InterfaceManager;

/**
 * Receives a device's command reply: the device id and the reply's JSON text.
 */
public interface ICmdResponse {
    void onCmdResponseToUI(String did, String json);
}
