/*
 * Sends one configured HTTP request on a background thread and hands the result to a listener.
 * RequestBuilder fills the fields of a single Request, which inherits them from RequestConfig.
 * execute() first lets the listener approve the headers, then shows an optional loading dialog and
 * runs perform() off the caller's thread. perform() reports onStart, sends through NetworkTask (or
 * MultipartRequestHandler for uploads) in a retry loop, stores the last response, and delivers
 * onResponse. cancel() sets a volatile flag that the loop and every delivery step check, and it
 * also interrupts the task in flight.
 */
package cn.talrolor.lib.network.net.request;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import cn.talrolor.lib.network.net.config.RequestConfig;
import cn.talrolor.lib.network.net.http.HttpMethod;
import cn.talrolor.lib.network.net.http.HttpResponse;
import cn.talrolor.lib.network.net.http.RequestType;
import cn.talrolor.lib.network.net.http.RetryStrategy;
import cn.talrolor.lib.network.net.listener.RequestListener;
import cn.talrolor.lib.network.net.listener.RequestListenerAdapter;
import cn.talrolor.lib.util.activity.ActivityTracker;
import cn.talrolor.lib.util.base.ThreadUtils;

import java.io.File;

import okhttp3.RequestBody;

/**
 * Http请求: 由 RequestBuilder 创建, execute() 在后台线程发送, 结果交给 callback / listener.
 * 开启重试时, 每次响应后询问重试策略 (默认: 失败即重试), 至多重发 maxRetry 次
 */
public class Request extends RequestConfig {

    /**
     * Retries whenever the response is not a success. It is used only when retry is on and the
     * builder set no retryStrategy.
     */
    private static final RetryStrategy RETRY_ON_FAILURE = new RetryStrategy() {
        @Override
        public boolean shouldRetry(HttpResponse response) {
            return !response.isSuccess();
        }
    };

    /**
     * cancel() writes this from any thread, while the worker loop and the posted delivery
     * runnables read it. Being volatile, the new value is seen without locking.
     */
    private volatile boolean cancelled;

    /**
     * Holds the task for the current attempt and is replaced on each loop pass, so cancel()
     * interrupts only the attempt that is running.
     */
    private volatile NetworkTask task;

    private volatile HttpResponse response;

    /**
     * Touched only inside main-thread runnables, so showLoading and dismissLoading never race on
     * it.
     */
    private ProgressDialog loadingDialog;

    protected Request() {
        // Starts with a no-op listener, so execute() and perform() can call listener without a
        // null check even when the builder sets none.
        listener = new RequestListenerAdapter();
    }

    public void execute() {
        // The listener can veto the request here. If it returns false, no dialog is shown, nothing
        // is sent and no callback follows.
        if (!listener.onPrepareHeaders(this, headers)) {
            return;
        }
        showLoading();
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                perform();
            }
        });
    }

    /**
     * 取消后不再回调; 进行中的网络请求被中断
     */
    public void cancel() {
        cancelled = true;
        // Reads the field into a local once, so a new task assigned by the worker between the null
        // check and cancel() cannot cause a null call.
        NetworkTask current = task;
        if (current != null) {
            current.cancel();
        }
        dismissLoading();
    }

    /**
     * 最近一次完成的响应, 未完成时为 null
     */
    public HttpResponse getResponse() {
        return response;
    }

    public boolean isSameRequest(Request request) {
        return request == this;
    }

    @WorkerThread
    private void perform() {
        deliver(new Runnable() {
            @Override
            public void run() {
                listener.onStart(Request.this);
            }
        });
        RetryStrategy strategy = retryStrategy != null ? retryStrategy : RETRY_ON_FAILURE;
        HttpResponse result = null;
        // Counts attempts from 0. With retry on and maxRetry 2, attempts 0, 1 and 2 can run: one
        // send plus two retries. If cancel() happens before the first pass, result stays null.
        for (int attempt = 0; !cancelled; attempt++) {
            task = requestType == RequestType.UploadFile ? new MultipartRequestHandler(this) : new NetworkTask(this);
            // Each attempt gets a fresh HttpResponse, so a retry does not carry over fields from
            // the failed one.
            result = new HttpResponse();
            task.execute(result);
            // Stops when retry is off, the limit is reached, the request was cancelled, or the
            // strategy declines. With maxRetry 0, or with a successful response under the default
            // strategy, only attempt 0 runs.
            if (!retry || attempt >= maxRetry || cancelled || !strategy.shouldRetry(result)) {
                break;
            }
        }
        // Closes the dialog before anything is delivered, and also on the cancel path.
        dismissLoading();
        // A cancelled request delivers nothing and leaves getResponse() with its previous value.
        if (cancelled || result == null) {
            return;
        }
        response = result;
        final HttpResponse delivered = result;
        deliver(new Runnable() {
            @Override
            public void run() {
                // Checked again because with async the runnable is posted, and cancel() may run
                // before it executes.
                if (!cancelled) {
                    listener.onResponse(Request.this, delivered);
                }
            }
        });
    }

    private void deliver(Runnable runnable) {
        // With async set, callbacks run on the main thread. Otherwise they run on the background
        // thread that ran perform().
        if (async) {
            ThreadUtils.runOnMainThread(runnable);
        } else {
            runnable.run();
        }
    }

    private void showLoading() {
        final Activity activity = ActivityTracker.getInstance().getCurrentActivity();
        // With loading off or no tracked activity, no dialog is created, and dismissLoading later
        // finds loadingDialog null.
        if (!loading || activity == null) {
            return;
        }
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Shows an indeterminate dialog. When cancelable is set, cancelling the dialog
                // (such as with the back key) cancels the whole request through cancel().
                loadingDialog = ProgressDialog.show(activity, null, "加载中...", true, cancelable,
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                cancel();
                            }
                        });
            }
        });
    }

    private void dismissLoading() {
        if (!loading) {
            return;
        }
        // Both show and dismiss go through runOnMainThread. When both are posted they run in order
        // on the main handler, so the null check sees the dialog that showLoading created.
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
            }
        });
    }

    /**
     * Writes straight into one Request instance. build() returns that same object, so setters
     * called after build() still change it.
     */
    public static class RequestBuilder {

        private final Request request = new Request();

        public RequestBuilder url(String url) {
            request.url = url;
            return this;
        }

        public RequestBuilder method(HttpMethod method) {
            request.method = method;
            return this;
        }

        public RequestBuilder body(RequestBody body) {
            request.body = body;
            return this;
        }

        public RequestBuilder param(String key, Object value) {
            request.params.put(key, value);
            return this;
        }

        public RequestBuilder header(String name, String value) {
            request.headers.put(name, value);
            return this;
        }

        public RequestBuilder requestType(RequestType requestType) {
            request.requestType = requestType;
            return this;
        }

        public RequestBuilder uploadFile(File file) {
            request.uploadFile = file;
            return this;
        }

        /**
         * 上传文件的表单字段名; 不设置时整个请求体就是文件
         */
        public RequestBuilder fileKey(String fileKey) {
            request.uploadFieldName = fileKey;
            return this;
        }

        public RequestBuilder mediaType(String mediaType) {
            request.mediaType = mediaType;
            return this;
        }

        public RequestBuilder downloadFile(File file) {
            request.downloadFile = file;
            return this;
        }

        public RequestBuilder tag(Object tag) {
            request.tag = tag;
            return this;
        }

        public RequestBuilder name(String name) {
            request.name = name;
            return this;
        }

        public RequestBuilder requireAuth(boolean requireAuth) {
            request.requireAuth = requireAuth;
            return this;
        }

        /**
         * 为 false (默认) 时请求带 Cache-Control: no-cache
         */
        public RequestBuilder cache(boolean cache) {
            request.cache = cache;
            return this;
        }

        public RequestBuilder enableLog(boolean enableLog) {
            request.enableLog = enableLog;
            return this;
        }

        public RequestBuilder async(boolean async) {
            request.async = async;
            return this;
        }

        /**
         * 为 true 时失败不记录日志 (RequestCallback)
         */
        public RequestBuilder silent(boolean silent) {
            request.silent = silent;
            return this;
        }

        /**
         * 请求期间在当前页面显示加载框
         */
        public RequestBuilder loading(boolean loading) {
            request.loading = loading;
            return this;
        }

        /**
         * 加载框可被返回键取消, 取消即取消请求
         */
        public RequestBuilder cancelable(boolean cancelable) {
            request.cancelable = cancelable;
            return this;
        }

        public RequestBuilder retry(boolean retry) {
            request.retry = retry;
            return this;
        }

        public RequestBuilder maxRetry(int maxRetry) {
            request.maxRetry = maxRetry;
            return this;
        }

        public RequestBuilder retryStrategy(RetryStrategy retryStrategy) {
            request.retryStrategy = retryStrategy;
            return this;
        }

        public RequestBuilder callback(RequestCallback callback) {
            // A RequestCallback is a RequestListener, so this only installs it as the listener.
            return listener(callback);
        }

        public RequestBuilder listener(RequestListener listener) {
            // A null listener restores the no-op adapter, which keeps the rule that listener is
            // never null.
            request.listener = listener != null ? listener : new RequestListenerAdapter();
            return this;
        }

        public Request build() {
            return request;
        }
    }
}
