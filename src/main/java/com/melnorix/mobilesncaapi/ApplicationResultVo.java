package com.melnorix.mobilesncaapi;

/**
 * 应用类请求（签名）的结果回调
 */
public interface ApplicationResultVo {
    void onApplicationResultVo(ApplicationResult applicationResult);
}
