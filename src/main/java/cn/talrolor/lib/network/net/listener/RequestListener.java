package cn.talrolor.lib.network.net.listener;

import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import cn.talrolor.lib.network.net.http.HttpResponse;
import cn.talrolor.lib.network.net.request.Request;

import java.util.Map;

/**
 * 请求监听. onStart 与 onResponse 在请求要求的线程上回调 (默认主线程), onProgress 在网络线程上回调
 */
public interface RequestListener {

    /**
     * 发送前调用, 可增改本请求的请求头; 返回 false 则不发送
     */
    boolean onPrepareHeaders(@NonNull Request request, @NonNull Map<String, Object> headers);

    void onStart(@NonNull Request request);

    void onResponse(@NonNull Request request, @NonNull HttpResponse response);

    /**
     * 上传或下载进度: 已传字节与总字节 (总字节未知时为 -1)
     */
    @WorkerThread
    default void onProgress(long progress, long total) {
    }
}
