/*
 * Wraps one private SharedPreferences file named "app_preferences" with typed getters and setters.
 * Each setter opens its own editor and calls apply, which updates memory at once and writes to
 * disk in the background. If a getter of one type reads a key that was saved with another type, it
 * throws ClassCastException, so each key needs one fixed type.
 */
package cn.talrolor.lib.util.io;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用的 SharedPreferences 存储
 */
public class PreferenceStore {

    private static final String PREFERENCE_NAME = "app_preferences";

    private final SharedPreferences preferences;

    private PreferenceStore(Context context) {
        // The application context keeps the store from holding on to an Activity.
        preferences = context.getApplicationContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The framework caches SharedPreferences per name, so every instance shares one store.
     */
    public static PreferenceStore getInstance(Context context) {
        return new PreferenceStore(context);
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public long getLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    /**
     * 按值的类型保存 (Boolean, Integer, Long, 其他保存为字符串)
     */
    public void put(String key, Object value) {
        SharedPreferences.Editor editor = preferences.edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            // A Float, for example, falls through to here and is stored as text, 1.5f becoming
            // "1.5"; a null value removes the key, as putString with null does.
            editor.putString(key, value == null ? null : String.valueOf(value));
        }
        editor.apply();
    }
}
