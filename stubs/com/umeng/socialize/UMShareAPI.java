/*
 * Stand-in, not the product's code: Umeng analytics / share SDK (not served; an analytics and share
 * service). Only the members the app calls; events are written to the log, nothing is sent.
 */
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.utils.DeviceConfigInternal;

/** The share SDK's entry point; no share platform is installed, so results are ignored. */
public class UMShareAPI {

    private static UMShareAPI instance;

    public static synchronized UMShareAPI get(Context context) {
        DeviceConfigInternal.keep(context);
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
