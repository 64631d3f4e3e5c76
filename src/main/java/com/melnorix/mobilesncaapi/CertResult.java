package com.melnorix.mobilesncaapi;

/**
 * 证书类请求（申请、更新、延期、废止、改密）的结果；申请成功时带签名证书与加密证书
 */
public class CertResult extends BaseResult {
    private String encCert;

    public void setEncCert(String encCert) {
        this.encCert = encCert;
    }
}
