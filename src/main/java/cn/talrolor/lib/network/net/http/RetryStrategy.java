package cn.talrolor.lib.network.net.http;

import android.support.annotation.WorkerThread;

/**
 * 重试策略: 开启重试的请求每次得到响应后询问, 返回 true 则重发 (至多 maxRetry 次)
 */
public interface RetryStrategy {

    @WorkerThread
    boolean shouldRetry(HttpResponse response);
}
