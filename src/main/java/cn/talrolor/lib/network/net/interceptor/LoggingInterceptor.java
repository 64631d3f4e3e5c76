package cn.talrolor.lib.network.net.interceptor;

import a.ab;
import a.ad;
import a.v;

import android.support.annotation.WorkerThread;

import cn.talrolor.lib.util.log.AppLogger;
import cn.talrolor.lib.util.model.LogCategory;

import java.io.IOException;

/**
 * Http请求日志拦截器
 */
public class LoggingInterceptor implements v {

    @Override
    @WorkerThread
    public ad intercept(a_2 chain) throws IOException {
        long startTime = System.nanoTime();
        ab request = chain.a();
        AppLogger.logFormatted(LogCategory.NETWORK, "Sending [%s] request [%s]", request.b(), request.a());
        ad response = chain.a(request);
        // The elapsed time spans the chain.a(request) call. Nanoseconds divided by 1e6 give
        // milliseconds, e.g. 12,345,678 ns prints as "12.3ms".
        long takeTime = System.nanoTime() - startTime;
        String takeStr = String.format("%.1fms", takeTime / 1e6);

        AppLogger.logFormatted(LogCategory.NETWORK, "TakeTime Received response for [%s] in [%s] responseCode: [%s]", request.a(), takeStr, response.c() + "");
        return response;
    }
}
