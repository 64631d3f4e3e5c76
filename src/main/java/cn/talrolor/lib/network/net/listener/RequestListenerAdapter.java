/*
 * The default listener lets every request go with its headers unchanged and ignores start,
 * response and progress, so subclasses override only what they use.
 */
package cn.talrolor.lib.network.net.listener;

import android.support.annotation.NonNull;

import cn.talrolor.lib.network.net.http.HttpResponse;
import cn.talrolor.lib.network.net.request.Request;

import java.util.Map;

/**
 * 空实现的请求监听, 子类只覆写需要的方法
 */
public class RequestListenerAdapter implements RequestListener {

    @Override
    public boolean onPrepareHeaders(@NonNull Request request, @NonNull Map<String, Object> headers) {
        // True lets the request go; false would stop it from being sent.
        return true;
    }

    @Override
    public void onStart(@NonNull Request request) {
    }

    @Override
    public void onResponse(@NonNull Request request, @NonNull HttpResponse response) {
    }
}
