/*
 * Reads screen metrics, the status bar height and the app's version name, converts dp to pixels
 * through ScreenUtils, and lets an activity draw under a translucent status bar.
 */
package cn.talrolor.lib.util.system;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import cn.talrolor.lib.util.utils.ScreenUtils;

/**
 * 设备与窗口工具
 */
public class DevicesUtils {

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static int getScreenWidth(Context context) {
        return getDisplayMetrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return getDisplayMetrics(context).heightPixels;
    }

    public static int dp2px(Context context, float dp) {
        return ScreenUtils.dpToPx(context, dp);
    }

    public static int getStatusBarHeight(Context context) {
        // The framework's status_bar_height dimen is looked up by name; if it is not found, the id
        // is 0 and the height returned is 0.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A failed lookup gives an empty string, and ContainerHelper then sends that empty
            // string as appVersion.
            return "";
        }
    }

    /**
     * 沉浸式状态栏: 内容延伸到状态栏下 (页面自行留出 getStatusBarHeight 的高度)
     */
    public static void initWindow(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }
}
