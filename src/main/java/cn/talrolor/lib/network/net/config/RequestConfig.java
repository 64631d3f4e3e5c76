/*
 * Holds one request's settings in protected fields with getters; NetworkTask reads them while
 * building and sending the call. Params become query parameters only for non-POST methods. Headers
 * are applied after the auth header, so an explicit Authorization entry replaces it. The download
 * file is reported only when requestType is DownloadFile.
 */
package cn.talrolor.lib.network.net.config;

import cn.talrolor.lib.network.net.http.HttpMethod;
import cn.talrolor.lib.network.net.http.RequestType;
import cn.talrolor.lib.network.net.http.RetryStrategy;
import cn.talrolor.lib.network.net.listener.RequestListener;
import cn.talrolor.lib.util.model.LogModule;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

/**
 * 一个请求的配置, 由 Request.RequestBuilder 填写, 请求处理器 (NetworkTask) 读取
 */
public class RequestConfig {

    protected String url;
    /**
     * Defaults to GET; NetworkTask checks only the verb, so HttpGet and HttpsGet behave the same.
     */
    protected HttpMethod method = HttpMethod.HttpGet;
    protected RequestBody body;
    /**
     * GET 请求的查询参数, 上传请求的表单字段
     */
    protected final Map<String, Object> params = new LinkedHashMap<>();
    /**
     * Kept in insertion order; each entry replaces any header of the same name set earlier.
     */
    protected final Map<String, Object> headers = new LinkedHashMap<>();
    protected RequestType requestType;
    protected File uploadFile;
    protected String uploadFieldName;
    protected String mediaType = "multipart/form-data";
    protected File downloadFile;

    protected Object tag;
    protected String name;
    /**
     * 附带登录令牌 (Authorization 请求头)
     */
    protected boolean requireAuth;
    /**
     * When false, NetworkTask adds CacheControl.FORCE_NETWORK, so no cached response is used.
     */
    protected boolean cache;
    /**
     * When true, NetworkTask gives only this request a client with an extra LoggingInterceptor.
     */
    protected boolean enableLog;
    /**
     * 在主线程回调 onStart / onResponse; 为 false 时在网络线程回调
     */
    protected boolean async = true;
    protected boolean silent;
    protected boolean loading;
    protected boolean cancelable;
    protected boolean retry;
    protected int maxRetry = 3;
    protected RetryStrategy retryStrategy;
    /**
     * Besides its callbacks, this listener receives upload progress through TaggedRequestBody and
     * download progress from NetworkTask.
     */
    protected RequestListener listener;

    /**
     * Run after the app-level validator, in list order, stopping at the first failure;
     * getApiValidators returns this list itself, so callers add to it directly.
     */
    private final List<ResponseValidator> apiValidators = new ArrayList<>();

    public String getUrl() {
        return url;
    }

    public HttpMethod getMethod() {
        return method;
    }

    public RequestBody getBody() {
        return body;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public Map<String, Object> getHeaders() {
        return headers;
    }

    public File getUploadFile() {
        return uploadFile;
    }

    public String getUploadFieldName() {
        return uploadFieldName;
    }

    public File getDownloadFile() {
        // Returns the file only for download requests; for any other type it returns null and the
        // body is read as text.
        return requestType == RequestType.DownloadFile ? downloadFile : null;
    }

    public Object getTag() {
        return tag;
    }

    public String getName() {
        return name;
    }

    public boolean isRequireAuth() {
        return requireAuth;
    }

    public boolean isCache() {
        return cache;
    }

    public boolean isEnableLog() {
        return enableLog;
    }

    public boolean isSilent() {
        return silent;
    }

    public RequestListener getListener() {
        return listener;
    }

    public AppConfig getAppConfig() {
        // Every config shares the one AppConfig instance.
        return AppConfig.getInstance();
    }

    public List<ResponseValidator> getApiValidators() {
        return apiValidators;
    }

    public LogModule getLogTag() {
        // Always NETWORK, whatever the request.
        return LogModule.NETWORK;
    }
}
