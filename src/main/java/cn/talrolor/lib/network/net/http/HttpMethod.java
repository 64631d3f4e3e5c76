package cn.talrolor.lib.network.net.http;

/**
 * 请求方法; Https 开头的与 Http 开头的发送同一个方法, 协议由 url 决定
 */
public enum HttpMethod {
    HttpGet("GET"), HttpPost("POST"), HttpsGet("GET"), HttpsPost("POST");

    public final String verb;

    HttpMethod(String verb) {
        this.verb = verb;
    }
}
