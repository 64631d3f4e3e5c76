/*
 * Mutable holder for four strings: name, card number, phone and type. Each is set and read through
 * its own accessor with no format or length check, so validation is left to the code that fills
 * it.
 */
package com.gardevik.appproduct.model.bean;

import android.support.annotation.Keep;

/**
 * 个人实名认证参数
 */
@Keep
public class VerifyBean {
    private String name;
    private String cardNum;
    private String phone;
    private String type;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCardNum() {
        return cardNum;
    }

    public void setCardNum(String cardNum) {
        this.cardNum = cardNum;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
