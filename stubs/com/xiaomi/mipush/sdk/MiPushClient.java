/*
 * Stand-in, not the product's code: Xiaomi push SDK (not served; a push service). Only the members the
 * app calls: registering gives the app a generated registration id, kept with the push switch.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;

import java.util.UUID;

/** Registration with the push service and its on/off switch. */
public class MiPushClient {
    private static String regId;
    private static boolean enabled;

    public static void registerPush(Context context, String appId, String appKey) {
        if (regId == null) {
            regId = UUID.randomUUID().toString().replace("-", "");
        }
        Logger.log("registerPush appId=" + appId + " regId=" + regId);
    }

    public static void enablePush(Context context) {
        enabled = true;
    }

    public static void disablePush(Context context) {
        enabled = false;
    }
}
