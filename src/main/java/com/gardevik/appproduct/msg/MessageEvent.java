/*
 * Immutable payload that pairs an unread count with a raw data string, both fixed at construction.
 * toString quotes data, so a null data prints as data='null'.
 */
package com.gardevik.appproduct.msg;

/**
 * 消息数据: 未读总数与 /message/getMessageInfo 返回的 data (JSON)
 */
public class MessageEvent {
    private final int unReadCount;
    private final String data;

    public MessageEvent(int unReadCount, String data) {
        this.unReadCount = unReadCount;
        this.data = data;
    }

    public int getUnReadCount() {
        return unReadCount;
    }

    public String getData() {
        return data;
    }

    @Override
    public String toString() {
        return "MessageEvent{unReadCount=" + unReadCount + ", data='" + data + "'}";
    }
}
