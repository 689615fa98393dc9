package com.evdanix.video.bean;

/**
 * Posted on the EventBus when the book shop asks the host app for something (type 8: its login).
 */
public class VideoBookEvent {
    public final int type;

    public VideoBookEvent(int type) {
        this.type = type;
    }
}
