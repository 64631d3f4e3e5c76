/*
 * Immutable request body: all five values are fixed by the constructor and there are no setters.
 * Nothing is checked, so null or empty values pass through unchanged.
 */
package com.gardevik.appproduct.model.bean;

import android.support.annotation.Keep;

/**
 * 上传推送标识: /mi-push/saveMiRegId 的请求体
 */
@Keep
public class PushRegidBean {
    private String phoneType;
    private String type;
    private String userId;
    private String brand;
    private String regId;

    /**
     * Arguments are taken by position as phoneType, type, userId, brand, regId; swapping two of
     * them still compiles.
     */
    public PushRegidBean(String phoneType, String type, String userId, String brand, String regId) {
        this.phoneType = phoneType;
        this.type = type;
        this.userId = userId;
        this.brand = brand;
        this.regId = regId;
    }

    public String getPhoneType() {
        return phoneType;
    }

    public String getType() {
        return type;
    }

    public String getUserId() {
        return userId;
    }

    public String getBrand() {
        return brand;
    }

    public String getRegId() {
        return regId;
    }
}
