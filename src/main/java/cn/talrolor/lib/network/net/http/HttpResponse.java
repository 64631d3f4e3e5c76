/*
 * Adds the HTTP code and headers, which NetworkTask copies from the OkHttp response, to the
 * status, message and body. Every lookup into the body parses the JSON text again on each call, so
 * repeated getValue calls each cost a full parse.
 */
package cn.talrolor.lib.network.net.http;

import android.support.annotation.Nullable;

import cn.talrolor.lib.network.net.model.ApiResponse;
import cn.talrolor.lib.network.net.model.ResponseStatus;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import okhttp3.Headers;

/**
 * Http响应: 状态、Http状态码、响应头、响应体文本及其中的JSON值
 */
public class HttpResponse extends ApiResponse {

    /**
     * Http状态码, 无响应时为 0
     */
    public int code;

    /**
     * Null until NetworkTask copies them from a response.
     */
    public Headers headers;

    public String getBody() {
        return body;
    }

    public boolean isSuccess() {
        return status == ResponseStatus.Success;
    }

    public String getErrorMessage() {
        return message;
    }

    /**
     * 响应体JSON的 "code"; 没有时为Http状态码
     */
    public long getErrorCode() {
        Object value = getValue("code");
        // The body's "code" is used only when it parses as a number: {"code":1001} gives 1001,
        // while {"code":"1001"} or a non-JSON body falls back to the HTTP code, such as 500.
        return value instanceof Number ? ((Number) value).longValue() : code;
    }

    @Nullable
    public String getHeader(String name) {
        // Null when no headers were set, as when the request never got a response.
        return headers != null ? headers.get(name) : null;
    }

    /**
     * 响应体JSON对象中 key 的值; 响应体不是JSON对象时为 null
     */
    @Nullable
    public Object getValue(String key) {
        try {
            // Any parse failure, such as for a JSON array or plain text body, is caught and yields
            // null.
            JSONObject json = JSON.parseObject(body);
            return json != null ? json.get(key) : null;
        } catch (Exception e) {
            return null;
        }
    }
}
