/*
 * Download states and command replies both forward to the same IDownloadState. The screen set
 * through setDownloadStateCallback therefore receives both kinds, and setting null silences both
 * at once. Calls are passed on from whatever thread makes them.
 */
package com.view.ppcs.api.InterfaceManager;

/**
 * Hands download states and replies on to the one listener set (the videos tab).
 */
public class InterfaceManagerDownloadStateCallback implements IDownloadState {
    private IDownloadState mCallback = null;
    private static InterfaceManagerDownloadStateCallback manager = null;

    public static synchronized InterfaceManagerDownloadStateCallback getInstance() {
        if (manager == null) {
            manager = new InterfaceManagerDownloadStateCallback();
        }
        return manager;
    }

    public void setDownloadStateCallback(IDownloadState callback) {
        this.mCallback = callback;
    }

    @Override
    public void onDownloadState(String tag, int state, int total, int size) {
        // Nothing is queued while no listener is set, so a state reported in that gap never
        // reaches a screen that registers later.
        IDownloadState callback = mCallback;
        if (callback != null) {
            callback.onDownloadState(tag, state, total, size);
        }
    }

    @Override
    public void onCmdResponseToUI(String did, String json) {
        IDownloadState callback = mCallback;
        if (callback != null) {
            callback.onCmdResponseToUI(did, json);
        }
    }
}
