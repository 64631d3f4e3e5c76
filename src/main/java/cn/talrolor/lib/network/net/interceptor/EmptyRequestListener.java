/*
 * No-op RequestListener that never intercepts a request and ignores the finish and response
 * callbacks, so it can fill any slot that requires a listener.
 */
package cn.talrolor.lib.network.net.interceptor;

import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import cn.talrolor.lib.network.net.config.RequestConfig;
import cn.talrolor.lib.network.net.config.RequestListener;
import cn.talrolor.lib.network.net.model.ApiResponse;

public class EmptyRequestListener implements RequestListener {

    @WorkerThread
    @Override
    public boolean shouldIntercept(@NonNull RequestConfig request) {
        // Returning false lets every request go ahead unchanged.
        return false;
    }

    @WorkerThread
    @Override
    public void onRequestFinished(@NonNull RequestConfig request) {
    }

    @Override
    public void onResponseReceived(@NonNull RequestConfig request, @NonNull ApiResponse data) {
    }
}
