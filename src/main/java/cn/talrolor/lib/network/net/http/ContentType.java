/*
 * Maps each body content type to an OkHttp MediaType, parsed once when the enum loads.
 */
package cn.talrolor.lib.network.net.http;

import okhttp3.MediaType;

/**
 * 请求体的内容类型
 */
public enum ContentType {
    JSON("application/json; charset=utf-8");

    final MediaType mediaType;

    ContentType(String mediaType) {
        this.mediaType = MediaType.parse(mediaType);
    }
}
