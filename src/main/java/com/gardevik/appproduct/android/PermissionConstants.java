/*
 * Builds the MiPush receive permission name by appending a fixed suffix to the application id.
 */
package com.gardevik.appproduct.android;

public final class PermissionConstants {
    public static final class MiPushPermission {
        public static final String MIPUSH_RECEIVE_PERMISSION = BuildConfig.APPLICATION_ID + ".permission.MIPUSH_RECEIVE";
    }
}
