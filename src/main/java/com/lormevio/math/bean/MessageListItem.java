/*
 * Getter-only beans filled when the message list response is parsed; readStatus alone has a
 * setter, so a row's read state can change in memory after parsing.
 */
package com.lormevio.math.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One page of the message center list, as msgCentral/messageList returns it.
 */
public class MessageListItem implements Serializable {
    private List<Item> messageList;

    /**
     * Returns the held list itself, not a copy; it is null unless the response filled it.
     */
    public List<Item> getMessageList() {
        return messageList;
    }

    /**
     * One row. readStatus is 0 while unread; id is what msgCentral/msgDetail takes.
     */
    public static class Item implements Serializable {
        private int id;
        private int msgId;
        private int readStatus;
        private String msgTypeName;
        private String msgTitle;
        private long createTime;

        public int getId() {
            return id;
        }

        public int getMsgId() {
            return msgId;
        }

        public int getReadStatus() {
            return readStatus;
        }

        /**
         * Changes only this in-memory row; nothing here sends the status to the server.
         */
        public void setReadStatus(int readStatus) {
            this.readStatus = readStatus;
        }

        public String getMsgTypeName() {
            return msgTypeName;
        }

        public String getMsgTitle() {
            return msgTitle;
        }

        public long getCreateTime() {
            return createTime;
        }
    }
}
