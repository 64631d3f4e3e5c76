/*
 * Requests groups of Android runtime permissions for a FragmentActivity and reports the outcome
 * through a PermissionCallback. Each public method fixes a permission set and a settings message,
 * then hands off to the AndPermission path or, for camera plus storage, the Dexter path. A grant
 * reports onResult(true). A denial reports onResult(false), then, when showSettings is true, shows
 * a dialog offering the app settings. That dialog later reports onSettingsOpened or onCancel, so
 * one denial can produce two callbacks in that order.
 */
package cn.talrolor.lib.permission;

import android.Manifest;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import cn.talrolor.lib.util.log.AppLogger;
import cn.talrolor.lib.util.model.LogCategory;
import cn.talrolor.lib.util.system.SystemSettingsUtil;
import cn.talrolor.lib.widget.dialog.AlertDialog;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.util.Arrays;
import java.util.List;

public class PermissionHelper {

    public static void requestContacts(final FragmentActivity activity, final PermissionCallback callback) {
        final String[] PERMISSIONS = {
                Manifest.permission.READ_CONTACTS
        };
        final String message = "在设置中开启通讯录权限";
        // showSettings is true in every public method here, so every denial is followed by the
        // settings dialog.
        boolean showSettings = true;
        requestPermissionsLegacy(activity, PERMISSIONS, message, showSettings, callback);
    }

    public static void requestStorage(final FragmentActivity activity, final PermissionCallback callback) {
        final String[] PERMISSIONS = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
        };
        final String message = "在设置中开启存储权限";
        boolean showSettings = true;
        requestPermissionsLegacy(activity, PERMISSIONS, message, showSettings, callback);
    }

    public static void requestLocationAndPhone(final FragmentActivity activity, final PermissionCallback callback) {
        final String[] PERMISSIONS = {
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_PHONE_STATE
        };
        final String message = "在设置中分享权限";
        boolean showSettings = true;
        requestPermissionsLegacy(activity, PERMISSIONS, message, showSettings, callback);
    }

    public static void requestCamera(final FragmentActivity activity, final PermissionCallback callback) {
        final String[] PERMISSIONS = {
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO
        };
        final String message = "在设置中开启相机权限";
        boolean showSettings = true;
        requestPermissionsLegacy(activity, PERMISSIONS, message, showSettings, callback);
    }

    public static void requestCalendar(final FragmentActivity activity, final PermissionCallback callback) {
        final String[] PERMISSIONS = {
                Manifest.permission.READ_CALENDAR,
                Manifest.permission.WRITE_CALENDAR
        };
        final String message = "在设置中开启日历权限";
        boolean showSettings = true;
        requestPermissionsLegacy(activity, PERMISSIONS, message, showSettings, callback);
    }


    public static void requestCameraAndStorage(final FragmentActivity activity, final PermissionCallback callback) {
        // This set includes READ_PHONE_STATE alongside the camera, audio and storage permissions.
        final String[] PERMISSIONS = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO
        };
        final String message = "请在设置中开启必要的相机/存储权限";
        boolean showSettings = true;
        // Unlike the other methods, this one uses Dexter, which counts as granted only when every
        // listed permission is granted.
        requestPermissionsWithDexter(activity, PERMISSIONS, message, showSettings, callback);
    }

    /**
     * 通过 com.yanzhenjie.permission 申请权限,被拒绝时可引导去设置页开启
     */
    private static void requestPermissionsLegacy(final FragmentActivity activity, final String[] permissions, final String message, final boolean showSettings, final PermissionCallback callback) {
        AndPermission.with(activity).runtime()
                .permission(Manifest.permission.CAMERA)
                .permission(permissions)
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        AppLogger.logFormatted(LogCategory.PERMISSION, "onGranted permissions: [%s]", permissions);
                        // AndPermission calls this action on grant, and the callback is told true.
                        callback.onResult(true);
                    }
                }).onDenied(new Action<List<String>>() {
            @Override
            public void onAction(List<String> permissions) {
                AppLogger.logFormatted(LogCategory.PERMISSION, "onDenied permissions: [%s]", permissions);
                // The denial result is delivered before the dialog opens, so callers see false
                // before any settings choice arrives.
                callback.onResult(false);
                if (showSettings) {
                    showSettingsDialog(activity, message, callback);
                }
            }
        }).start();
    }

    // 通过Dexter申请权限
    private static void requestPermissionsWithDexter(final FragmentActivity activity, final String[] permissions, final String message, final boolean showSettings, final PermissionCallback callback) {
        Dexter.withActivity(activity)
                .withPermissions(permissions)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        // All-or-nothing: a single denied permission sends the whole request to
                        // the denied branch. Both log lines print the full requested list, not
                        // only the denied entries.
                        if (report.areAllPermissionsGranted()) {

                            AppLogger.logFormatted(LogCategory.PERMISSION, "onGranted permissions: [%s]", Arrays.asList(permissions));
                            callback.onResult(true);
                        } else {
                            AppLogger.logFormatted(LogCategory.PERMISSION, "onDenied permissions: [%s]", Arrays.asList(permissions));
                            callback.onResult(false);
                            if (showSettings) {
                                showSettingsDialog(activity, message, callback);
                            }
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken permissionToken) {

                        // Continuing the token skips any rationale UI, so the system prompt
                        // appears directly.
                        permissionToken.continuePermissionRequest();
                        Log.d("获取权限进入", "权限");
                    }
                }).check();
    }


    private static void showSettingsDialog(FragmentActivity activity, String message, final PermissionCallback callback) {
        // The dialog has an empty title; "去设置" is the confirm button and "取消" the cancel button.
        AlertDialog dialog = AlertDialog.newInstance("", message, "去设置", "取消", new AlertDialog.ResultListener() {
            @Override
            public void onResult(String tag, int which, Object object) {
                // Only RESULT_CONFIRM opens app settings. Every other value, including the cancel
                // button, reports onCancel.
                if (which == AlertDialog.RESULT_CONFIRM) {
                    // After settings open, permissions are not checked again here. The caller only
                    // learns that settings were opened.
                    SystemSettingsUtil.openAppSettings(activity);
                    callback.onSettingsOpened();
                } else {
                    callback.onCancel();
                }
            }
        });
        // When the activity is finishing, or showDialog throws, no dialog appears. In either case
        // neither onSettingsOpened nor onCancel follows the earlier onResult(false).
        if (!activity.isFinishing()) {
            try {
                dialog.showDialog(activity.getSupportFragmentManager(), "alertDialog_permission");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
