package com.view.ppcs.api.InterfaceManager;

/**
 * A screen that shows downloads; it also takes the device's command replies.
 */
public interface IDownloadState extends ICmdResponse {
    void onDownloadState(String tag, int state, int total, int size);
}
