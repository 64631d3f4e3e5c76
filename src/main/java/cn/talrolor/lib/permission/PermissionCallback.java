/*
 * Receives the outcome of a PermissionHelper request and of its follow-up settings dialog.
 */
package cn.talrolor.lib.permission;

public interface PermissionCallback {
    void onCancel();

    void onResult(boolean result);

    void onSettingsOpened();
}
