package com.melnorix.mobilesncaapi.util;

/**
 * 云签平台请求的公共部分：接入方标识、随机数（流程编号）、请求时间、口令摘要 SM3(nonce_createTime_secret)，
 * 及各接口自己的参数
 */
public class CloudSignRequest<P> {
    private String appKey;
    private String userName;
    private String nonce;
    private String createTime;
    private String passwdDigest;
    private String groupType;
    private P parameter;

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setPasswdDigest(String passwdDigest) {
        this.passwdDigest = passwdDigest;
    }

    public void setGroupType(String groupType) {
        this.groupType = groupType;
    }

    public void setParameter(P parameter) {
        this.parameter = parameter;
    }
}
