package com.melnorix.mobilesncaapi;

/**
 * 签名请求的应用信息：签名方式（"PKCS#1"）、待签内容、扫码业务的编号与类型（serviceId / serviceType）
 */
public class ApplicationInfo extends BaseInfo {
    private String signType;
    private String content;
    private String serviceId;
    private String serviceType;
    private String extend1;
    private String extend2;
    private String extend3;
    private String extend4;
    private String extend5;

    public String getSignType() {
        return signType;
    }

    public void setSignType(String signType) {
        this.signType = signType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public String getServiceType() {
        return serviceType;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public void setExtend1(String extend1) {
        this.extend1 = extend1;
    }

    public void setExtend2(String extend2) {
        this.extend2 = extend2;
    }

    public void setExtend3(String extend3) {
        this.extend3 = extend3;
    }

    public void setExtend4(String extend4) {
        this.extend4 = extend4;
    }

    public void setExtend5(String extend5) {
        this.extend5 = extend5;
    }
}
