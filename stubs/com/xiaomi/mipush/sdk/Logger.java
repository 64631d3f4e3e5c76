/*
 * Stand-in, not the product's code: Xiaomi push SDK (not served). Only the members the app calls.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;

import com.xiaomi.a.a.a.a_2;

/** Where the push SDK writes its log. */
public class Logger {
    private static a_2 logger;

    public static void setLogger(Context context, a_2 newLogger) {
        logger = newLogger;
    }

    static void log(String content) {
        if (logger != null) {
            logger.b(content);
        }
    }
}
