/*
 * OkHttp interceptor that logs each request's method and URL before sending it. Once the response
 * arrives, it logs the URL, the elapsed time and the status code under the NETWORK category.
 */
package cn.talrolor.lib.network.net.interceptor;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import android.support.annotation.WorkerThread;

import cn.talrolor.lib.util.log.AppLogger;
import cn.talrolor.lib.util.model.LogCategory;

import java.io.IOException;

/**
 * Http请求日志拦截器
 */
public class LoggingInterceptor implements Interceptor {

    @Override
    @WorkerThread
    public Response intercept(Chain chain) throws IOException {
        long startTime = System.nanoTime();
        Request request = chain.request();
        AppLogger.logFormatted(LogCategory.NETWORK, "Sending [%s] request [%s]", request.method(), request.url());
        // If proceed throws, the exception propagates and no response line is logged.
        Response response = chain.proceed(request);
        // The elapsed time spans the chain.proceed(request) call. Nanoseconds divided by 1e6 give
        // milliseconds, e.g. 12,345,678 ns prints as "12.3ms".
        long takeTime = System.nanoTime() - startTime;
        String takeStr = String.format("%.1fms", takeTime / 1e6);

        AppLogger.logFormatted(LogCategory.NETWORK, "TakeTime Received response for [%s] in [%s] responseCode: [%s]", request.url(), takeStr, response.code() + "");
        return response;
    }
}
