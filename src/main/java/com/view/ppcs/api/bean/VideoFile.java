package com.view.ppcs.api.bean;

/**
 * A recording on the device's card, as its file list gives it. time is in seconds of the device's
 * local time; pos is the download start; state is -1000 once downloaded, 1 while downloading.
 */
public class VideoFile {
    private String name;
    private String path;
    private int size;
    private int time;
    private int pos;
    private int state;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public int getPos() {
        return pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
