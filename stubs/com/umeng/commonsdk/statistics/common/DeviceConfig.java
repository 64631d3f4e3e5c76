/*
 * Stand-in, not the product's code: Umeng analytics / share SDK (not served; an analytics and share
 * service). Only the members the app calls; events are written to the log, nothing is sent.
 */
package com.umeng.commonsdk.statistics.common;

import android.content.Context;
import android.provider.Settings;

import com.umeng.socialize.utils.DeviceConfigInternal;

/** The device id the SDK reports: the device's ANDROID_ID. */
public class DeviceConfig {

    public static String getDeviceIdForGeneral(Context context) {
        DeviceConfigInternal.keep(context);
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
