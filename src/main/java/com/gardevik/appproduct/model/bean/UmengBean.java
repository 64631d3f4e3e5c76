/*
 * Immutable pair set only by the constructor: an app name and the type string linked to it, with
 * no setters and no checks.
 */
package com.gardevik.appproduct.model.bean;

import android.support.annotation.Keep;

/**
 * 应用名称与其友盟点击事件
 */
@Keep
public class UmengBean {
    private String app_name;
    private String umeng_type;

    public UmengBean(String app_name, String umeng_type) {
        this.app_name = app_name;
        this.umeng_type = umeng_type;
    }

    public String getApp_name() {
        return app_name;
    }

    public String getUmeng_type() {
        return umeng_type;
    }
}
