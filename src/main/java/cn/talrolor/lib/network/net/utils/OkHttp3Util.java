/*
 * Shares one lazily created OkHttpClient with 20-second connect, write and read timeouts, and
 * sends multipart uploads through it. upLoadFile turns each map entry into a form part and posts
 * the result with the token as the Authorization header. It then queues the call asynchronously
 * with the given callback. Any exception while building the request is passed to the callback's
 * onFailure instead.
 */
package cn.talrolor.lib.network.net.utils;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import android.support.annotation.Keep;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

@Keep
public class OkHttp3Util {

    /**
     * Created on the first getInstance call and reused by every later call.
     */
    private static OkHttpClient okHttpClient;

    private OkHttp3Util() {
    }

    public static OkHttpClient getInstance() {
        //创建okHttpClient对象
        if (okHttpClient == null) {
            synchronized (OkHttp3Util.class) {
                // The second null check inside the lock keeps two threads that both saw null from
                // each building a client.
                if (okHttpClient == null) {
                    okHttpClient = new OkHttpClient.Builder()
                            .connectTimeout(20, TimeUnit.SECONDS)
                            .writeTimeout(20, TimeUnit.SECONDS)
                            .readTimeout(20, TimeUnit.SECONDS)
                            .build();
                }
            }
        }
        return okHttpClient;
    }

    public static void upLoadFile(String url, String token, HashMap<String, Object> params, Callback callback) {
        try {
            OkHttpClient okHttpClient = getInstance();

            MultipartBody.Builder requestBody = new MultipartBody.Builder();
            requestBody.setType(MultipartBody.FORM);
            for (String key : params.keySet()) {
                Object object = params.get(key);
                // File values become file parts named by the file name with no media type. Other
                // values use toString, so a null value throws here and ends in onFailure.
                if (!(object instanceof File)) {
                    requestBody.addFormDataPart(key, object.toString());
                } else {
                    File file = (File) object;
                    requestBody.addFormDataPart(key, file.getName(), RequestBody.create(null, file));
                }
            }
            MultipartBody body = requestBody.build();
            Request request = new Request.Builder()
                    .url(url)
                    .post(body)
                    .addHeader("Authorization", token)
                    .build();
            Call call = okHttpClient.newCall(request);
            call.enqueue(callback);

        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                // Non-IOException errors are wrapped to fit the callback signature. The Call
                // argument is null because no call was created.
                callback.onFailure(null, e instanceof IOException ? (IOException) e : new IOException(e));
            }
        }


    }
}
