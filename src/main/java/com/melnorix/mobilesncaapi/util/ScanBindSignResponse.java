package com.melnorix.mobilesncaapi.util;

/**
 * 扫码签名绑定（IO3002）应答
 */
public class ScanBindSignResponse extends BindSignNoDataResponse {
}
