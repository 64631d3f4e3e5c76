/*
 * Hooks for the one app-wide listener held by AppConfig. NetworkTask calls shouldIntercept first,
 * calls onResponseReceived only after a response was handled, and calls onRequestFinished in a
 * finally block.
 */
package cn.talrolor.lib.network.net.config;

import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import cn.talrolor.lib.network.net.model.ApiResponse;

/**
 * 全局请求监听 (AppConfig), 每个请求在网络线程上依次经过
 */
public interface RequestListener {

    /**
     * 返回 true 时请求不发送, 响应状态为 Intercepted
     */
    @WorkerThread
    boolean shouldIntercept(@NonNull RequestConfig request);

    @WorkerThread
    void onRequestFinished(@NonNull RequestConfig request);

    @WorkerThread
    void onResponseReceived(@NonNull RequestConfig request, @NonNull ApiResponse data);
}
