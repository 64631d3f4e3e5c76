package com.melnorix.mobilesncaapi;

/**
 * 证书类请求（申请、更新、延期、废止、改密）的结果回调
 */
public interface CertResultVo {
    void onCertResultVo(CertResult certResult);
}
