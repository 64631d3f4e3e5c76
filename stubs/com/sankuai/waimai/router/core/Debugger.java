/*
 * Stand-in, not the product's code: a small working replacement for WMRouter (com.sankuai.waimai.router),
 * which is not served. Only the members the app calls are here.
 */
package com.sankuai.waimai.router.core;

import android.util.Log;

import com.sankuai.waimai.router.components.DefaultLogger;

/** The router's log switches and its logger. */
public final class Debugger {

    private static DefaultLogger logger = new DefaultLogger();
    private static boolean enableLog;
    private static boolean enableDebug;

    private Debugger() {
    }

    public static void setLogger(DefaultLogger value) {
        logger = value;
    }

    public static void setEnableLog(boolean value) {
        enableLog = value;
    }

    public static void setEnableDebug(boolean value) {
        enableDebug = value;
    }

    public static boolean isEnableDebug() {
        return enableDebug;
    }

    /** Reports an error to the logger, which logs it when logging is on. */
    public static void fatal(Throwable t) {
        if (enableLog) {
            Log.e("WMRouter", "error", t);
        }
        if (logger != null) {
            logger.onError(t);
        }
    }
}
