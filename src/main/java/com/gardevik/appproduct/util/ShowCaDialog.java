package com.gardevik.appproduct.util;

import android.app.Activity;

import cn.talrolor.lib.util.activity.ActivityTracker;
import cn.talrolor.lib.util.dialog.CaCenterDialog;
import cn.talrolor.lib.util.log.AppLogger;
import cn.talrolor.lib.util.model.LogModule;

/**
 * 在当前页面弹出办理CA的选择框 (CaCenterDialog)
 */
public class ShowCaDialog {
    private static final ShowCaDialog INSTANCE = new ShowCaDialog();

    private ShowCaDialog() {
    }

    public static ShowCaDialog getInstance() {
        return INSTANCE;
    }

    /**
     * @param source 调用来源, 如 "web" (H5页面)
     */
    public void showCaCenterDialog(String source) {
        Activity activity = ActivityTracker.getInstance().getCurrentActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        AppLogger.log(LogModule.HOME, "办理CA弹框, 来源 [%s]", source);
        new CaCenterDialog(activity).show();
    }
}
