package com.lormevio.math.bean;

import java.io.Serializable;

/**
 * The extras of a pushed message without a "type" key. msgType 1 opens the main screen, 0 a web
 * page (url, or msgContent when url is empty).
 */
public class PushMessage implements Serializable {
    private int msgType;
    private String url;
    private String msgContent;

    public int getMsgType() {
        return msgType;
    }

    public String getUrl() {
        return url;
    }

    public String getMsgContent() {
        return msgContent;
    }
}
