/*
 * Hands a URL to whatever app handles ACTION_VIEW for it and reports whether an activity was
 * started.
 */
package cn.talrolor.lib.util.system;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * 交给系统 (浏览器等) 处理
 */
public class SystemUtils {

    /**
     * 用系统浏览器打开 url; newTask 为 true 时可从非 Activity 的 Context 打开
     */
    public static boolean openUrl(Context context, String url, boolean newTask) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            // If no app can handle the Uri, for example because its scheme is unknown, the method
            // returns false instead of passing the exception on.
            return false;
        }
    }
}
