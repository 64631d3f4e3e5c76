/*
 * Permission callback whose three methods do nothing, so callers override only the events they
 * need.
 */
package cn.talrolor.lib.permission;

/**
 * 可以只重写实现需要回调的方法
 */
public class DefaultPermissionCallback implements PermissionCallback {
    @Override
    public void onCancel() {

    }

    @Override
    public void onResult(boolean result) {

    }

    @Override
    public void onSettingsOpened() {

    }
}
