package com.melnorix.mobilesncaapi.util;

/**
 * 云签绑定（IO1953）请求：绑定参数为用户及其证书
 */
public class BindCloudSignRequest extends CloudSignRequest<BindCloudSignRequest.Parameter> {
    /** 绑定参数：用户名、cid、签名证书（publicKey）、统一社会信用代码及用户资料 */
    public static class Parameter {
        private String userName;
        private int cid;
        private String publicKey;
        private String creditCode;
        private String userRealName;
        private String userCard;
        private String userEmail;
        private String userPassword;
        private String userSex;
        private String userHead;

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public void setCid(int cid) {
            this.cid = cid;
        }

        public void setPublicKey(String publicKey) {
            this.publicKey = publicKey;
        }

        public void setCreditCode(String creditCode) {
            this.creditCode = creditCode;
        }

        public void setUserRealName(String userRealName) {
            this.userRealName = userRealName;
        }

        public void setUserCard(String userCard) {
            this.userCard = userCard;
        }

        public void setUserEmail(String userEmail) {
            this.userEmail = userEmail;
        }

        public void setUserPassword(String userPassword) {
            this.userPassword = userPassword;
        }

        public void setUserSex(String userSex) {
            this.userSex = userSex;
        }

        public void setUserHead(String userHead) {
            this.userHead = userHead;
        }
    }
}
