/*
 * OkHttp interceptor that adds extra headers to every outgoing request. Providers registered
 * through addHeaderProvider are kept in one static list that all instances share. On each
 * intercept, the list is read under its own lock and the providers' maps are merged. Each merged
 * entry is then set on a copy of the request before the chain proceeds.
 */
package cn.talrolor.lib.network.net.interceptor;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import android.support.annotation.WorkerThread;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Http请求头附加处理拦截器
 */
public class HeaderInterceptor implements Interceptor {

    private static final List<HeaderProvider> headerProviders = new ArrayList<>();

    public static void addHeaderProvider(HeaderProvider provider) {
        synchronized (headerProviders) {
            headerProviders.add(provider);
        }
    }

    /**
     * 获取设置好的Http请求头信息
     */
    private static Map<String, String> collectHeaders() {
        synchronized (headerProviders) {
            Map<String, String> result = new HashMap<>();
            for (HeaderProvider headerProvider : headerProviders) {
                Map<String, String> headers = headerProvider.getHeaders();
                if (headers != null && headers.size() > 0) {
                    // Providers are merged in registration order, so when two supply the same name
                    // the later one wins. Null or empty maps are skipped.
                    result.putAll(headers);
                }
            }
            return result;
        }
    }

    @Override
    @WorkerThread
    public Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();
        if (originalRequest != null) {
            Request.Builder newBuilder = originalRequest.newBuilder();
            for (Map.Entry<String, String> entry : collectHeaders().entrySet()) {
                // header() replaces any value already set for that name rather than adding a
                // second one.
                newBuilder.header(entry.getKey(), entry.getValue());
            }
            return chain.proceed(newBuilder.build());
        }
        return null;
    }
}
