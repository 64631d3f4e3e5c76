/*
 * The outer data is a plain string, so nothing in this class fills the nested DataBean; a caller
 * has to parse data separately to get DataBean items.
 */
package com.gardevik.appproduct.model.bean;

import android.support.annotation.Keep;

/**
 * 直播开标状态消息, data 为消息列表的 JSON 文本
 */
@Keep
public class BidStatusBean {
    private String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    @Keep
    public static class DataBean {
        /**
         * Boxed Integer, so an absent type stays null rather than 0, and unboxing it into an int
         * without a null check throws NullPointerException.
         */
        private Integer msgType;
        private String msgTitle;
        private String msgContent;

        public Integer getMsgType() {
            return msgType;
        }

        public void setMsgType(Integer msgType) {
            this.msgType = msgType;
        }

        public String getMsgTitle() {
            return msgTitle;
        }

        public void setMsgTitle(String msgTitle) {
            this.msgTitle = msgTitle;
        }

        public String getMsgContent() {
            return msgContent;
        }

        public void setMsgContent(String msgContent) {
            this.msgContent = msgContent;
        }
    }
}
