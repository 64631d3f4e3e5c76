/*
 * Source of header name/value pairs that HeaderInterceptor merges into every request.
 */
package cn.talrolor.lib.network.net.interceptor;

import java.util.Map;

/**
 * 提供附加到Http请求上的请求头
 */
public interface HeaderProvider {

    Map<String, String> getHeaders();
}
