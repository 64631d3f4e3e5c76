/*
 * Stand-in, not the product's code: Xiaomi push SDK (not served; a push service). Only the members the
 * app calls: registering gives the app a generated registration id, kept with the push switch, and hands
 * the register result to the app's PushMessageReceiver (declared in its manifest). The push service's own
 * side is pushMessage / clickMessage (the start command and tests): a message reaches the receiver only
 * once the app has registered and while push is enabled.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;

import java.io.Serializable;
import java.util.Collections;
import java.util.UUID;

/** Registration with the push service and its on/off switch. */
public class MiPushClient {
    public static final String COMMAND_REGISTER = "register";

    private static String regId;
    private static boolean enabled;

    public static void registerPush(Context context, String appId, String appKey) {
        if (regId == null) {
            regId = UUID.randomUUID().toString().replace("-", "");
        }
        enabled = true;
        Logger.log("registerPush appId=" + appId + " regId=" + regId);
        send(context, PushMessageReceiver.KIND_COMMAND,
                new MiPushCommandMessage(COMMAND_REGISTER, 0, Collections.singletonList(regId)));
    }

    public static void enablePush(Context context) {
        enabled = true;
    }

    public static void disablePush(Context context) {
        enabled = false;
    }

    /**
     * The push service sends a message to this device: a notification (arrived) or, with pass-through 1,
     * straight to the app. False when it cannot reach the app (not registered, or push disabled).
     */
    public static boolean pushMessage(Context context, MiPushMessage message) {
        if (regId == null || !enabled) {
            return false;
        }
        send(context, message.getPassThrough() == 1 ? PushMessageReceiver.KIND_PASS_THROUGH
                : PushMessageReceiver.KIND_ARRIVED, message);
        return true;
    }

    /** The user taps the notification of a message that arrived. */
    public static void clickMessage(Context context, MiPushMessage message) {
        send(context, PushMessageReceiver.KIND_CLICKED, message);
    }

    private static void send(Context context, String kind, Serializable message) {
        Intent intent = new Intent(PushMessageReceiver.ACTION).setPackage(context.getPackageName());
        intent.putExtra(PushMessageReceiver.EXTRA_KIND, kind).putExtra(PushMessageReceiver.EXTRA_MESSAGE, message);
        context.sendBroadcast(intent);
    }
}
