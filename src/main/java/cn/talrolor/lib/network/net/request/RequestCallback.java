/*
 * Listener base class whose onResponse logs a warning for each failed response unless the request
 * is silent. It names the request by its name, or by its URL when no name is set. Subclasses that
 * skip super.onResponse lose this logging.
 */
package cn.talrolor.lib.network.net.request;

import android.support.annotation.NonNull;

import cn.talrolor.lib.network.net.http.HttpResponse;
import cn.talrolor.lib.network.net.listener.RequestListenerAdapter;
import cn.talrolor.lib.util.log.AppLogger;
import cn.talrolor.lib.util.model.LogModule;

/**
 * 请求结果回调, 子类覆写 onResponse 并先调用 super: 失败的请求 (silent 的除外) 在此记录日志
 */
public class RequestCallback extends RequestListenerAdapter {

    @Override
    public void onResponse(@NonNull Request request, @NonNull HttpResponse response) {
        if (!response.isSuccess() && !request.isSilent()) {
            AppLogger.warn(LogModule.NETWORK, "Request [%s] failed, code: [%s], errorMsg: [%s]",
                    request.getName() != null ? request.getName() : request.getUrl(), response.code, response.getErrorMessage());
        }
    }
}
