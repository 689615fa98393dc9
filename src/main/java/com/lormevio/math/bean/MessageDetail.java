package com.lormevio.math.bean;

import java.io.Serializable;

/**
 * The body of msgCentral/msgDetail: one message with either a url to open or a title and content
 * to show.
 */
public class MessageDetail implements Serializable {
    private MessageItem msgDetail;

    public MessageItem getMsgDetail() {
        return msgDetail;
    }

    public static class MessageItem implements Serializable {
        private int id;
        private String url;
        private String msgTitle;
        private String msgContent;

        public int getId() {
            return id;
        }

        public String getUrl() {
            return url;
        }

        public String getMsgTitle() {
            return msgTitle;
        }

        public String getMsgContent() {
            return msgContent;
        }
    }
}
