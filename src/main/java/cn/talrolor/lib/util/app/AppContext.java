/*
 * Static holder for the application context and a main-thread Handler that is created on first
 * use. init must run at startup before getContext returns a value.
 */
package cn.talrolor.lib.util.app;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * 全局 Application Context 及主线程 Handler, 由 Application 启动时设置
 */
public class AppContext {

    private static Context context;

    private static Handler mainHandler;

    public static void init(Context appContext) {
        // Prefers the application context, so an Activity passed in is not kept alive.
        context = appContext.getApplicationContext() != null ? appContext.getApplicationContext() : appContext;
    }

    public static Context getContext() {
        return context;
    }

    /**
     * Synchronized so that concurrent first calls create only one Handler.
     */
    public static synchronized Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }
}
