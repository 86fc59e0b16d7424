/*
 * Holds the system message list: the outer class keeps the list, and SystemMessage holds one
 * entry.
 */
package com.cydara.entity;

import java.util.List;

/**
 * System messages, newest first (business/seller/recommendinfo.ashx)
 */
public class SystemMessageResult extends HttpResult {
    /**
     * This is null, not empty, when the answer has no MessageList key, so check it before
     * iterating.
     */
    private List<SystemMessage> MessageList;

    public List<SystemMessage> getMessageList() {
        return MessageList;
    }

    /** One system message */
    public static class SystemMessage {
        /**
         * MsgIndex and Time are Strings and are not parsed here.
         */
        private String MsgIndex;
        private String Title;
        private String Content;
        private String Time;

        public String getMsgIndex() {
            return MsgIndex;
        }

        public String getTitle() {
            return Title;
        }

        public String getContent() {
            return Content;
        }

        public String getTime() {
            return Time;
        }
    }
}
