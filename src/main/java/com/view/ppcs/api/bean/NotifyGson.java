package com.view.ppcs.api.bean;

/**
 * A received notification: its time and message.
 */
public class NotifyGson {
    private String time;
    private String msg;

    public NotifyGson(String time, String msg) {
        this.time = time;
        this.msg = msg;
    }

    public String getTime() {
        return time;
    }

    public String getMsg() {
        return msg;
    }
}
