/*
 * Stand-in, not the product's code: Umeng analytics / share SDK (not served; an analytics and share
 * service). Only the members the app calls; events are written to the log, nothing is sent.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import com.umeng.socialize.utils.DeviceConfigInternal;

import java.util.Map;

/** Page and event counting; each call is logged under the tag "UMeng". */
public class MobclickAgent {

    private static final String TAG = "UMeng";

    public static void onResume(Context context) {
        DeviceConfigInternal.keep(context);
        Log.d(TAG, "onResume " + context.getClass().getName());
    }

    public static void onPause(Context context) {
        Log.d(TAG, "onPause " + context.getClass().getName());
    }

    public static void onEvent(Context context, String eventId) {
        Log.d(TAG, "event " + eventId);
    }

    public static void onEvent(Context context, String eventId, String label) {
        Log.d(TAG, "event " + eventId + " label " + label);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> attributes) {
        Log.d(TAG, "event " + eventId + " " + attributes);
    }
}
