package cn.talrolor.lib.network.net.utils;

import a.ab;
import a.ac;
import a.e;
import a.f;
import a.x;
import a.y;

import android.support.annotation.Keep;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

@Keep
public class OkHttp3Util {

    private static y okHttpClient;

    private OkHttp3Util() {
    }

    /**
     * Built once on the first call with three 20-second settings, then the same instance is
     * returned to every caller.
     */
    public static y getInstance() {
        //创建okHttpClient对象
        if (okHttpClient == null) {
            synchronized (OkHttp3Util.class) {
                if (okHttpClient == null) {
                    okHttpClient = new y.a_2()
                            .a(20, TimeUnit.SECONDS)
                            .c(20, TimeUnit.SECONDS)
                            .b(20, TimeUnit.SECONDS)
                            .c();
                }
            }
        }
        return okHttpClient;
    }

    public static void upLoadFile(String url, String token, HashMap<String, Object> params, f callback) {
        try {
            y okHttpClient = getInstance();

            x.a_2 requestBody = new x.a_2();
            requestBody.a(x.e);
            // A File value becomes a part named by its key and carrying the file name. Any other
            // value is sent as its toString() text, so a null value throws and the upload stops in
            // the catch below.
            for (String key : params.keySet()) {
                Object object = params.get(key);
                if (!(object instanceof File)) {
                    requestBody.a(key, object.toString());
                } else {
                    File file = (File) object;
                    requestBody.a(key, file.getName(), ac.a(null, file));
                }
            }
            x body = requestBody.a();
            ab request = new ab.a_2()
                    .a(url)
                    .a(body)
                    .b("Authorization", token)
                    .d();
            e call = okHttpClient.a(request);
            call.a(callback);
            call.b();

        } catch (Exception e) {
            e.printStackTrace();
        }


    }
}
