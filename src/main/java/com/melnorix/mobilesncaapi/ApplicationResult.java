package com.melnorix.mobilesncaapi;

/**
 * 签名请求的结果；成功时带签名证书与签名值
 */
public class ApplicationResult extends BaseResult {
    private String signData;

    public void setSignData(String signData) {
        this.signData = signData;
    }
}
