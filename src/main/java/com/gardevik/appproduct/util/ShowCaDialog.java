package com.gardevik.appproduct.util;

import android.app.Activity;
import android.app.Dialog;

import cn.talrolor.lib.util.activity.ActivityTracker;
import cn.talrolor.lib.util.dialog.CaCenterDialog;
import cn.talrolor.lib.util.log.AppLogger;
import cn.talrolor.lib.util.model.LogModule;
import cn.talrolor.lib.util.utils.AuthStorage;
import cn.talrolor.lib.util.utils.DomainManager;
import cn.talrolor.lib.webview.component.WebLauncher;

/**
 * 在当前页面弹出办理CA的选择框 (CaCenterDialog); "去办理" 打开中控的CA页面, 如首页的CA入口
 */
public class ShowCaDialog {
    private static final ShowCaDialog INSTANCE = new ShowCaDialog();

    private ShowCaDialog() {
    }

    public static ShowCaDialog getInstance() {
        return INSTANCE;
    }

    /**
     * 可在任何线程调用 (H5 页面经 JS 桥调用), 弹框在主线程显示
     *
     * @param source 调用来源, 如 "web" (H5页面)
     */
    public void showCaCenterDialog(String source) {
        final Activity activity = ActivityTracker.getInstance().getCurrentActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        AppLogger.log(LogModule.HOME, "办理CA弹框, 来源 [%s]", source);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new CaCenterDialog(activity, new CaCenterDialog.ResultListener() {
                    @Override
                    public void onResult(Dialog dialog, boolean confirm) {
                        if (confirm) {
                            dialog.dismiss();
                            WebLauncher.getInstance().open(activity, DomainManager.getZKUrl() + "&type=wdca&personId=" + AuthStorage.getUserId());
                        }
                    }
                }).show();
            }
        });
    }
}
