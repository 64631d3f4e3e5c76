/*
 * Wraps another OkHttp request body so that bytes are counted as they are written. Content type
 * and length come from the wrapped body. writeTo passes its output through a forwarding sink that
 * adds each chunk to a running total and reports it. NetworkTask attaches the request's listener
 * before the call is sent, so progress arrives on the thread that writes the body.
 */
package cn.talrolor.lib.network.net.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import cn.talrolor.lib.network.net.listener.RequestListener;
import cn.talrolor.lib.util.log.AppLogger;
import cn.talrolor.lib.util.model.LogCategory;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * 带请求标签的请求体: 内容交给原请求体写出, 写出时统计字节数并报告上传进度
 */
public class TaggedRequestBody extends RequestBody {

    private final RequestBody body;

    private final Object tag;

    private RequestListener progressListener;

    public TaggedRequestBody(@NonNull RequestBody body, @Nullable Object tag) {
        this.body = body;
        this.tag = tag;
    }

    /**
     * 进度在写出请求体的网络线程上回调: onProgress(已写字节, 总字节)
     */
    public void setProgressListener(@Nullable RequestListener progressListener) {
        this.progressListener = progressListener;
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return body.contentLength();
    }

    @Override
    public void writeTo(@NonNull BufferedSink sink) throws IOException {
        // When the wrapped body cannot give its length, OkHttp's contentLength returns -1, and
        // that value is passed on as the total.
        final long total = contentLength();
        // The one-element array lets the anonymous sink update the count; it starts at 0 on every
        // writeTo call, so a body that is written twice reports from zero again.
        final long[] written = {0};
        BufferedSink countingSink = Okio.buffer(new ForwardingSink(sink) {
            @Override
            public void write(@NonNull Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                // Counted only after the write succeeds, so bytes from a failed write are never
                // reported.
                written[0] += byteCount;
                if (progressListener != null) {
                    progressListener.onProgress(written[0], total);
                }
            }
        });
        body.writeTo(countingSink);
        // Flushing pushes the last buffered bytes through the counting sink, so the final progress
        // call is made and the logged total is complete.
        countingSink.flush();
        AppLogger.logFormatted(LogCategory.NETWORK, "Uploaded [%s] bytes, tag [%s]", written[0], tag);
    }
}
