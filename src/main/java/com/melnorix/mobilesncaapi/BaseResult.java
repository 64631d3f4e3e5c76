package com.melnorix.mobilesncaapi;

/**
 * 证书类与签名请求结果的公共部分：结果码（字符串 codeStr，如 "0x001" 成功，或整数 ret）、信息、签名证书
 */
public abstract class BaseResult {
    private int ret;
    private String codeStr;
    private String msg;
    private String signCert;

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public String getCodeStr() {
        return codeStr;
    }

    public void setCodeStr(String codeStr) {
        this.codeStr = codeStr;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setSignCert(String signCert) {
        this.signCert = signCert;
    }
}
