/*
 * One message line: its text in meaagseInfo and its creation date as an unparsed string, both null
 * until set.
 */
package com.gardevik.appproduct.model.bean;

import android.support.annotation.Keep;

/**
 * 消息列表的一条
 */
@Keep
public class MessageHomeBean {
    private String meaagseInfo;
    private String createDate;

    public String getMeaagseInfo() {
        return meaagseInfo;
    }

    public void setMeaagseInfo(String meaagseInfo) {
        this.meaagseInfo = meaagseInfo;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }
}
