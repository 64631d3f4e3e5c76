/*
 * Holds the deciphering value parsed from QR code content. @Keep stops code shrinking from
 * removing or renaming the class and its members.
 */
package cn.talrolor.lib.qrcode.model;

import android.support.annotation.Keep;

/**
 * 解密二维码内容, 如 {"deciphering":"项目ID"}
 */
@Keep
public class QrDecrytionBean {
    private String deciphering;    // 解密的项目ID

    public String getDeciphering() {
        return deciphering;
    }

    public void setDeciphering(String deciphering) {
        this.deciphering = deciphering;
    }
}
