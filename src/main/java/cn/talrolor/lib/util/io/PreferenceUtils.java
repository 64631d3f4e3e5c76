/*
 * Static shortcuts that take a Context and forward to a new PreferenceStore on each call. They
 * read and write the same "app_preferences" file that PreferenceStore uses.
 */
package cn.talrolor.lib.util.io;

import android.content.Context;

/**
 * PreferenceStore 的静态便捷方法
 */
public class PreferenceUtils {

    public static String getString(Context context, String key, String defValue) {
        return PreferenceStore.getInstance(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        PreferenceStore.getInstance(context).putString(key, value);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return PreferenceStore.getInstance(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        PreferenceStore.getInstance(context).putBoolean(key, value);
    }
}
