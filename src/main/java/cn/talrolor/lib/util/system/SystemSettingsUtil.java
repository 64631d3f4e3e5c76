/*
 * Opens the system details screen of this app, addressed by a "package:<name>" Uri, where the user
 * can grant permissions.
 */
package cn.talrolor.lib.util.system;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * 系统设置页跳转
 */
public class SystemSettingsUtil {

    /**
     * 打开本应用的应用详情页 (权限在此开启)
     */
    public static void openAppSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }
}
