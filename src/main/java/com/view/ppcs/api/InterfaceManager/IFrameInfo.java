package com.view.ppcs.api.InterfaceManager;

import com.view.ppcs.api.bean.FrameInfo;

/**
 * Receives each decoded frame, and the time span each recorded frame adds (ms).
 */
public interface IFrameInfo {
    void onVideoFrameInfo(FrameInfo frameInfo);

    void onVideoRecordInfo(int recordedMillis);
}
