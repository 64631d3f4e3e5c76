/*
 * Holds one shared OkHttpClient and offers a connectivity check. configure must run first, or
 * getClient returns null. configure installs the SSL socket factory and trust manager from
 * ClientConfigFactory on the caller's builder and replaces any client built earlier. Both methods
 * synchronize on the class.
 */
package cn.talrolor.lib.network.net.utils;

import okhttp3.OkHttpClient;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.talrolor.lib.network.net.security.ClientConfigFactory;

public class HttpClientManager {

    protected static OkHttpClient client;

    /**
     * 配置并创建http client
     */
    public static synchronized void configure(OkHttpClient.Builder builder) {
        ClientConfigFactory.TrustConfig trustConfig = ClientConfigFactory.create(null, null, null);
        builder.sslSocketFactory(trustConfig.sslSocketFactory, trustConfig.trustManager);
        client = builder.build();
    }

    public synchronized static OkHttpClient getClient() {
        return client;

    }

    public static boolean isNetworkAvailable(Context context) {
        boolean result = false;
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            // Returns true when either the mobile or the Wi-Fi network is connected or connecting.
            // No other network type is checked, and a missing ConnectivityManager yields false.
            if ((mobileInfo != null && mobileInfo
                    .isConnectedOrConnecting())
                    ||
                    (wifiInfo != null && wifiInfo
                            .isConnectedOrConnecting())) {
                result = true;

            } else {
                result = false;
            }
        }

        return result;
    }


}
