package com.melnorix.mobilesncaapi.util;

/**
 * 扫码签名绑定（IO3002）请求：参数为扫码业务（serviceId / serviceType）及用户对其的签名值
 */
public class ScanBindSignRequest extends CloudSignRequest<ScanBindSignRequest.Parameter> {
    /** 扫码参数：用户名、业务编号与类型、cid、签名值 */
    public static class Parameter {
        private String userName;
        private String serviceId;
        private String serviceType;
        private int cid;
        private String signValue;

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public void setServiceId(String serviceId) {
            this.serviceId = serviceId;
        }

        public void setServiceType(String serviceType) {
            this.serviceType = serviceType;
        }

        public void setCid(int cid) {
            this.cid = cid;
        }

        public void setSignValue(String signValue) {
            this.signValue = signValue;
        }
    }
}
