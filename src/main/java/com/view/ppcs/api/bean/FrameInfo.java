package com.view.ppcs.api.bean;

/**
 * One decoded video frame as the video screen sees it: the coded data, its picture and size, and
 * for playback the played time and the file's whole time (ms).
 */
public class FrameInfo {
    private byte[] h264Data;
    private byte[] yuvData;
    private int size;
    private int fps;
    private int time;
    private int allTime;
    private int stType;
    private int userid;
    private int width;
    private int hight;

    public void setH264Data(byte[] h264Data) {
        this.h264Data = h264Data;
    }

    public void setYuvData(byte[] yuvData) {
        this.yuvData = yuvData;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setFps(int fps) {
        this.fps = fps;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public int getAllTime() {
        return allTime;
    }

    public void setAllTime(int allTime) {
        this.allTime = allTime;
    }

    public void setStType(int stType) {
        this.stType = stType;
    }

    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHight(int hight) {
        this.hight = hight;
    }
}
