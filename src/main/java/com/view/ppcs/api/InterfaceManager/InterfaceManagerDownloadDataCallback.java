/*
 * Each downloaded piece is passed on unchanged to the single IDownloadData given to
 * setDownloadCallback. getInstance is synchronized, so every thread gets the same shared relay.
 */
package com.view.ppcs.api.InterfaceManager;

/**
 * Hands downloaded bytes on to the one listener set (DownloadHelper).
 */
public class InterfaceManagerDownloadDataCallback implements IDownloadData {
    private IDownloadData mCallback = null;
    private static InterfaceManagerDownloadDataCallback manager = null;

    public static synchronized InterfaceManagerDownloadDataCallback getInstance() {
        if (manager == null) {
            manager = new InterfaceManagerDownloadDataCallback();
        }
        return manager;
    }

    public void setDownloadCallback(IDownloadData callback) {
        this.mCallback = callback;
    }

    @Override
    public void onDownloadData(String did, byte[] data, int size, int userData, int cmd) {
        // The local copy makes the checked listener and the called one the same. A piece that
        // arrives while none is set is lost, not buffered.
        IDownloadData callback = mCallback;
        if (callback != null) {
            callback.onDownloadData(did, data, size, userData, cmd);
        }
    }
}
