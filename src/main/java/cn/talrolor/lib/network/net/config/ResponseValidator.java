/*
 * A check on a finished response; NetworkTask runs the app validator before the per-request ones
 * and stops once status leaves Success.
 */
package cn.talrolor.lib.network.net.config;

import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import cn.talrolor.lib.network.net.model.ApiResponse;

/**
 * 响应校验器: 校验不通过时将 data.status 置为 Success 以外的状态
 */
public interface ResponseValidator {

    @WorkerThread
    void validate(@NonNull RequestConfig config, @NonNull ApiResponse data);
}
