/*
 * All eight arguments of every media frame go unchanged to the single IVideoData set by
 * setVideoDataCallback. getInstance creates the shared relay under its class lock. Frames that
 * arrive with no listener are dropped.
 */
package com.view.ppcs.api.InterfaceManager;

/**
 * Hands the media frames that the native layer unframes on to the one listener set (a Device).
 */
public class InterfaceManagerVideoDataCallback implements IVideoData {
    private IVideoData mCallback = null;
    private static InterfaceManagerVideoDataCallback manager = null;

    public static synchronized InterfaceManagerVideoDataCallback getInstance() {
        if (manager == null) {
            manager = new InterfaceManagerVideoDataCallback();
        }
        return manager;
    }

    public void setVideoDataCallback(IVideoData callback) {
        this.mCallback = callback;
    }

    @Override
    public void onVideoData(String did, byte[] data, int size, int frameType, int fps, int time, int allTime, int userId) {
        // The local copy keeps the listener that was checked and the one that is called the same.
        IVideoData callback = mCallback;
        if (callback != null) {
            callback.onVideoData(did, data, size, frameType, fps, time, allTime, userId);
        }
    }
}
