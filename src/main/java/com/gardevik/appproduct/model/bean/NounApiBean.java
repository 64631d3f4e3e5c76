/*
 * Flat list response: data is a list of AppDataBean entries with no further nesting, and it stays
 * null until set.
 */
package com.gardevik.appproduct.model.bean;

import android.support.annotation.Keep;
import java.util.List;

/**
 * 我的应用: /usermoreapp/getAppList
 */
@Keep
public class NounApiBean {
    private List<AppDataBean> data;

    public List<AppDataBean> getData() {
        return data;
    }

    public void setData(List<AppDataBean> data) {
        this.data = data;
    }
}
