/*
 * Stand-in, not the product's code: Umeng analytics / share SDK (not served; an analytics and share
 * service). Only the members the app calls; events are written to the log, nothing is sent.
 */
package com.umeng.socialize.utils;

import android.content.Context;

/** The application context the SDK keeps from the first call that hands it one. */
public class DeviceConfigInternal {

    public static Context context;

    public static void keep(Context from) {
        if (context == null && from != null) {
            context = from.getApplicationContext();
        }
    }
}
