/*
 * Wraps OkHttp's RequestBody.create so that a null content becomes an empty, zero-length body.
 */
package cn.talrolor.lib.network.net.http;

import okhttp3.RequestBody;

/**
 * 请求体工厂
 */
public class HttpBody {

    /**
     * content 为 null 时请求体为空
     */
    public static RequestBody create(ContentType contentType, String content) {
        return RequestBody.create(contentType.mediaType, content != null ? content : "");
    }
}
