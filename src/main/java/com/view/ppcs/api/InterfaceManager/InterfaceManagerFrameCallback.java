/*
 * Decoded frames and record-progress steps both go to the IFrameInfo set last. Each call is
 * forwarded on the calling thread; nothing here moves it to the main thread. Replacing the
 * listener redirects both kinds together.
 */
package com.view.ppcs.api.InterfaceManager;

import com.view.ppcs.api.bean.FrameInfo;

/**
 * Hands decoded frames and record progress on to the one listener set (the video screen).
 */
public class InterfaceManagerFrameCallback implements IFrameInfo {
    private IFrameInfo mCallback = null;
    private static InterfaceManagerFrameCallback manager = null;

    public static synchronized InterfaceManagerFrameCallback getInstance() {
        if (manager == null) {
            manager = new InterfaceManagerFrameCallback();
        }
        return manager;
    }

    public void setFrameCallback(IFrameInfo callback) {
        this.mCallback = callback;
    }

    @Override
    public void onVideoFrameInfo(FrameInfo frameInfo) {
        IFrameInfo callback = mCallback;
        if (callback != null) {
            callback.onVideoFrameInfo(frameInfo);
        }
    }

    @Override
    public void onVideoRecordInfo(int recordedMillis) {
        // recordedMillis is handed on as given; adding the steps up into a total is the listener's
        // job.
        IFrameInfo callback = mCallback;
        if (callback != null) {
            callback.onVideoRecordInfo(recordedMillis);
        }
    }
}
