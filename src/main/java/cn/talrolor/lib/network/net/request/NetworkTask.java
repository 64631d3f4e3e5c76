/*
 * Runs one HTTP call for a RequestConfig on a worker thread and reports the outcome in the given
 * HttpResponse instead of throwing. execute asks the app listener whether to intercept, builds the
 * OkHttp request with buildRequest and sends it synchronously on the shared client from client().
 * handleResponse then reads the body, or streams it into the download file, and runs the
 * validators. The current Call is kept in a volatile field, so cancel can abort it from another
 * thread.
 */
package cn.talrolor.lib.network.net.request;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import cn.talrolor.lib.network.net.config.RequestConfig;
import cn.talrolor.lib.network.net.config.RequestListener;
import cn.talrolor.lib.network.net.config.ResponseValidator;
import cn.talrolor.lib.network.net.http.HttpResponse;
import cn.talrolor.lib.network.net.interceptor.HeaderInterceptor;
import cn.talrolor.lib.network.net.interceptor.HeaderProvider;
import cn.talrolor.lib.network.net.interceptor.LoggingInterceptor;
import cn.talrolor.lib.network.net.model.ApiResponse;
import cn.talrolor.lib.network.net.model.ResponseStatus;
import cn.talrolor.lib.network.net.model.TaggedRequestBody;
import cn.talrolor.lib.network.net.utils.HttpClientManager;
import cn.talrolor.lib.network.net.utils.OkHttp3Util;
import cn.talrolor.lib.util.app.AppContext;
import cn.talrolor.lib.util.log.AppLogger;
import cn.talrolor.lib.util.params.ContainerHelper;
import cn.talrolor.lib.util.text.StringUtils;
import cn.talrolor.lib.util.utils.AuthStorage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 执行一次Http请求: 组装请求, 发送, 处理响应 (下载请求把响应体写入文件)
 */
@WorkerThread
public class NetworkTask {

    /**
     * 公共请求头 (ContainerHelper); 登录令牌只随要求认证的请求发送
     */
    private static final HeaderProvider COMMON_HEADERS = new HeaderProvider() {
        @Override
        public Map<String, String> getHeaders() {
            Context context = AppContext.getContext();
            // Before the app context is available, the provider returns null instead of headers.
            if (context == null) {
                return null;
            }
            Map<String, String> headers = ContainerHelper.getCommonParams(context);
            // Removed even if ContainerHelper supplies it, so the token is added only by
            // buildRequest.
            headers.remove("Authorization");
            // Drops every entry whose value is null, because OkHttp rejects null header values.
            headers.values().removeAll(Collections.singleton(null));
            return headers;
        }
    };

    protected final RequestConfig config;

    /**
     * Volatile because execute sets it on the worker thread while cancel may read it from another;
     * it stays null until the call is created, so a cancel before then does nothing.
     */
    private volatile Call call;

    public NetworkTask(@NonNull RequestConfig config) {
        this.config = config;
    }

    /**
     * url (GET 请求附加查询参数)、请求头、请求方法与请求体
     */
    public void buildRequest(Request.Builder requestBuilder) {
        // HttpUrl.get throws IllegalArgumentException for a malformed or non-http(s) URL; execute
        // catches it and reports NoResponse.
        HttpUrl.Builder url = HttpUrl.get(config.getUrl()).newBuilder();
        // Only the verb matters, so HttpsPost counts as POST and the scheme comes from the url.
        boolean post = "POST".equals(config.getMethod().verb);
        if (!post) {
            for (Map.Entry<String, Object> entry : config.getParams().entrySet()) {
                // HttpUrl encodes the values: params {"page":1,"q":"a b"} give ?page=1&q=a%20b.
                // For POST the params are not added here.
                url.addQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        requestBuilder.url(url.build());

        String token = AuthStorage.getAuthToken();
        // The token is read for every request but sent only when auth is required and the token is
        // non-empty.
        if (config.isRequireAuth() && StringUtils.isNotEmpty(token)) {
            requestBuilder.header("Authorization", token);
        }
        for (Map.Entry<String, Object> entry : config.getHeaders().entrySet()) {
            // header() replaces, so a config header named Authorization overrides the token set
            // above.
            requestBuilder.header(entry.getKey(), String.valueOf(entry.getValue()));
        }
        if (!config.isCache()) {
            requestBuilder.cacheControl(CacheControl.FORCE_NETWORK);
        }
        if (post) {
            RequestBody body = config.getBody();
            // OkHttp requires a body for POST, so a missing body becomes an empty one with no
            // content type; requests that are not POST keep the builder's default GET.
            requestBuilder.post(body != null ? body : RequestBody.create(null, new byte[0]));
        }
    }

    /**
     * 发送请求并把结果填入 data; 失败不抛出, 由 data.status 表示
     */
    public void execute(@NonNull HttpResponse data) {
        RequestListener appListener = config.getAppConfig().getRequestListener();
        try {
            // An intercepted request is never built or sent, but onRequestFinished still runs in
            // the finally block.
            if (appListener.shouldIntercept(config)) {
                data.status = ResponseStatus.Intercepted;
                data.message = "请求被拦截";
                return;
            }
            Request.Builder requestBuilder = new Request.Builder();
            buildRequest(requestBuilder);
            Request request = requestBuilder.build();
            // Only a TaggedRequestBody reports upload progress; a plain body is sent without it.
            if (request.body() instanceof TaggedRequestBody) {
                ((TaggedRequestBody) request.body()).setProgressListener(config.getListener());
            }
            call = client().newCall(request);
            // Synchronous on this thread; try-with-resources closes the response, and with it the
            // body, after handleResponse.
            try (Response response = call.execute()) {
                data.code = response.code();
                data.headers = response.headers();
                handleResponse(response, data);
            }
            // Reached only when a response was handled; on a caught failure the listener gets
            // onRequestFinished alone.
            appListener.onResponseReceived(config, data);
        } catch (IOException | IllegalArgumentException e) {
            AppLogger.error(config.getLogTag(), e, "Request failed: " + config.getUrl());
            data.status = ResponseStatus.NoResponse;
            // If the failure came before any response, code stays 0.
            data.message = "网络请求失败";
        } finally {
            // Runs on every outcome, including interception and both caught and uncaught failures.
            appListener.onRequestFinished(config);
        }
    }

    public void cancel() {
        // Reads the field once, so a concurrent change cannot turn it null between the check and
        // the cancel.
        Call current = call;
        if (current != null) {
            current.cancel();
        }
    }

    /**
     * 非2xx为失败 (响应体仍读入); 成功时读入响应体或写入下载文件, 再经应用级与接口级校验器校验
     */
    public void handleResponse(@NonNull Response response, @NonNull ApiResponse data) throws IOException {
        File downloadFile = config.getDownloadFile();
        // A non-2xx response such as 404 gives the message "接口请求失败 [404]" and keeps the error body
        // as text, even for downloads; no validators run.
        if (!response.isSuccessful()) {
            data.status = ResponseStatus.NoResponse;
            data.message = "接口请求失败 [" + response.code() + "]";
            data.body = response.body().string();
            return;
        }
        if (downloadFile != null) {
            // For downloads data.body stays null and the file holds the content.
            saveBody(response.body(), downloadFile);
        } else {
            data.body = response.body().string();
        }
        // Success is set before validation, so validators see it and can lower it.
        data.status = ResponseStatus.Success;

        List<ResponseValidator> validators = new ArrayList<>(config.getApiValidators());
        if (config.getAppConfig().getAppValidator() != null) {
            // The app validator is placed first, so it runs before the per-request ones; copying
            // into a new list leaves the config's own list unchanged.
            validators.add(0, config.getAppConfig().getAppValidator());
        }
        for (ResponseValidator validator : validators) {
            validator.validate(config, data);
            // Stops at the first validator that changes the status, so later validators never see
            // that response.
            if (data.status != ResponseStatus.Success) {
                return;
            }
        }
    }

    private void saveBody(ResponseBody body, File file) throws IOException {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            // If the directory still cannot be made, opening the file throws
            // FileNotFoundException, which is an IOException.
            parent.mkdirs();
        }
        cn.talrolor.lib.network.net.listener.RequestListener listener = config.getListener();
        // This is -1 when the server sends no length, and it is passed to onProgress unchanged.
        long total = body.contentLength();
        long progress = 0;
        byte[] buffer = new byte[8192];
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
            // Reads up to 8 KB at a time; if each read fills the buffer, a 20,000-byte body
            // reports progress at 8192, 16384 and 20000.
            for (int count; (count = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, count);
                progress += count;
                if (listener != null) {
                    listener.onProgress(progress, total);
                }
            }
        } catch (IOException e) {
            // A failed or cancelled download deletes the partial file before the error propagates.
            file.delete();
            throw e;
        }
    }

    /**
     * 未配置客户端时, 以 OkHttp3Util 的客户端为基础配置一个附加公共请求头的客户端
     */
    private OkHttpClient client() {
        OkHttpClient client;
        // Locking on the class keeps two tasks from both finding no client and registering the
        // common headers twice.
        synchronized (HttpClientManager.class) {
            if (HttpClientManager.getClient() == null) {
                HeaderInterceptor.addHeaderProvider(COMMON_HEADERS);
                HttpClientManager.configure(OkHttp3Util.getInstance().newBuilder().addInterceptor(new HeaderInterceptor()));
            }
            client = HttpClientManager.getClient();
        }
        // With logging on, a derived client is built for this request only; newBuilder shares the
        // base client's connection pool and settings, and other requests use the shared client
        // unchanged.
        return config.isEnableLog() ? client.newBuilder().addInterceptor(new LoggingInterceptor()).build() : client;
    }
}
