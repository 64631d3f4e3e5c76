package com.melnorix.mobilesncaapi.util;

/**
 * 云签绑定（IO1953）应答
 */
public class BindCloudSignResponse extends BindSignNoDataResponse {
}
