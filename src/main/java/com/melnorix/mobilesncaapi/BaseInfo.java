package com.melnorix.mobilesncaapi;

/**
 * 用户信息与应用信息共有的参数：证书容器、密钥、PIN 码、企业标识与密钥、是否弹出 PIN 框（"10" 弹出）、
 * 是否绑定云签（"10" 绑定）
 */
public abstract class BaseInfo {
    private String certContainerID;
    private String userName;
    private String keyType;
    private int keyLen;
    private String pin;
    private String companyId;
    private String secretKey;
    private String appId;
    private String isDisplayPinBox;
    private String isBindCloudSign;
    private int cid;

    public String getCertContainerID() {
        return certContainerID;
    }

    public void setCertContainerID(String certContainerID) {
        this.certContainerID = certContainerID;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getKeyType() {
        return keyType;
    }

    public void setKeyType(String keyType) {
        this.keyType = keyType;
    }

    public int getKeyLen() {
        return keyLen;
    }

    public void setKeyLen(int keyLen) {
        this.keyLen = keyLen;
    }

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getIsDisplayPinBox() {
        return isDisplayPinBox;
    }

    public void setIsDisplayPinBox(String isDisplayPinBox) {
        this.isDisplayPinBox = isDisplayPinBox;
    }

    public String getIsBindCloudSign() {
        return isBindCloudSign;
    }

    public void setIsBindCloudSign(String isBindCloudSign) {
        this.isBindCloudSign = isBindCloudSign;
    }

    public int getCid() {
        return cid;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }
}
