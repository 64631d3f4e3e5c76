/*
 * Persists a single long timestamp under key_upload_log_tag in the app's PreferenceStore;
 * getLastUploadTime returns 0 until setLastUploadTime has stored a value.
 */
package cn.talrolor.extension.base.log;

import cn.talrolor.lib.util.app.AppContext;
import cn.talrolor.lib.util.io.PreferenceStore;

class UploadLogStore {

    private static final String TAG_KEY = "key_upload_log_tag";

    static long getLastUploadTime() {
        return PreferenceStore.getInstance(AppContext.getContext()).getLong(TAG_KEY, 0L);
    }

    static void setLastUploadTime(long lastTime) {
        PreferenceStore.getInstance(AppContext.getContext()).put(TAG_KEY, lastTime);
    }
}
