package com.view.ppcs.api.InterfaceManager;

/**
 * Receives one media frame of a device: video, or audio when frameType is 10.
 */
public interface IVideoData {
    void onVideoData(String did, byte[] data, int size, int frameType, int fps, int time, int allTime, int userId);
}
