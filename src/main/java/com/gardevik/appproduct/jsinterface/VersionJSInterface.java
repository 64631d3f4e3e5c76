/*
 * Exposes methods that JavaScript in a WebView can call through @JavascriptInterface: version name
 * and manual update checks, the unread-version flag, the CA center dialog, stored bid status, an
 * exit event, and opening ZK or H5 pages. Values go back to JavaScript as strings, so booleans
 * come back as "true"/"false" or "0"/"1". @Keep keeps the class from being stripped by code
 * shrinking, so the names JavaScript calls stay present. Version features go through
 * VersionManager with the config name below, and each page that opens uses the activity that is
 * current when the call arrives.
 */
package com.gardevik.appproduct.jsinterface;

import android.app.Activity;
import android.support.annotation.Keep;
import android.webkit.JavascriptInterface;

import cn.talrolor.lib.util.activity.ActivityTracker;
import cn.talrolor.lib.util.app.AppContext;
import cn.talrolor.lib.util.io.PreferenceUtils;
import cn.talrolor.lib.util.log.AppLogger;
import cn.talrolor.lib.util.model.LogModule;
import cn.talrolor.lib.util.system.DevicesUtils;
import cn.talrolor.lib.util.utils.AuthStorage;
import cn.talrolor.lib.util.utils.DialogUtils;
import cn.talrolor.lib.util.utils.DomainManager;
import cn.talrolor.lib.util.utils.EnvConfigs;
import cn.talrolor.lib.version.manager.VersionManager;
import cn.talrolor.lib.webview.component.WebLauncher;
import cn.talrolor.lib.webview.component.jsinterface.SimpleJSInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.gardevik.appproduct.model.OutApplyEvent;
import com.gardevik.appproduct.util.ShowCaDialog;

import org.greenrobot.eventbus.EventBus;

@Keep
public class VersionJSInterface extends SimpleJSInterface {
    /**
     * Config name passed to VersionManager when a manual update check runs.
     */
    private static final String VERSION_CONFIG_NAME = "huijiaoyi/version.config";

    @JavascriptInterface
    public String getVersion() {
        AppLogger.debug(LogModule.WEBVIEW, "getversion");
        String version = DevicesUtils.getVersionName(ActivityTracker.getInstance().getCurrentActivity());
        return version;

    }

    @JavascriptInterface
    public void updateVersion(String string) {
        AppLogger.debug(LogModule.WEBVIEW, "getversion" + string);
        Activity activity = ActivityTracker.getInstance().getCurrentActivity();
        VersionManager.getInstance().checkUpdate(activity, VERSION_CONFIG_NAME, VersionManager.MODE_MANUAL);

    }

    /**
     * 中控弹出ca中心弹框
     */
    @JavascriptInterface
    public void selectCaDialog() {
        AppLogger.debug(LogModule.WEBVIEW, "展示选择办理ca弹框");
        ShowCaDialog.getInstance().showCaCenterDialog("web");
    }

    /**
     * 记录开标状态
     */
    @JavascriptInterface
    public void setBidDialogStatus(String bidStatus) {
        AppLogger.debug(LogModule.WEBVIEW, "赋值开标状态" + bidStatus);
        // Expects a JSON object with bidPackageCode and status, and nothing here catches parse
        // errors. The key joins userId, code and status: for user u1, code P9 and status 2,
        // "u1P92" is stored as "1".
        JSONObject jsonObject = JSON.parseObject(bidStatus);
        String bidPackageCode = jsonObject.getString("bidPackageCode");
        String status = jsonObject.getString("status");
        PreferenceUtils.putString(AppContext.getContext(), AuthStorage.getUserId() + bidPackageCode + status, "1");
    }

    /**
     * 退出申请
     */
    @JavascriptInterface
    public void outApply() {
        AppLogger.debug(LogModule.WEBVIEW, "outApply");
        // Exit handling is left to subscribers of OutApplyEvent on the default bus.
        EventBus.getDefault().post(new OutApplyEvent());
    }

    /**
     * 演示设备不支持操作提示弹框
     */
    @JavascriptInterface
    public void showModelDialog() {
        AppLogger.debug(LogModule.WEBVIEW, "showModel");
        // The dialog is shown from a Runnable passed to the inherited execute, not called directly
        // on the JavaScript calling thread.
        execute(new Runnable() {
            @Override
            public void run() {
                DialogUtils.getInstance().showDialog("", "当前演示设备不支持该操作，请使用展区演示手机进行体验。", "0");
            }
        });
    }

    /**
     * 是否显示未读版本
     */
    @JavascriptInterface
    public String canShowUnreadVersion() {
        try {
            // "0" means an unread version exists. "1" covers none, and also a null result, because
            // unboxing it throws and the catch falls through.
            Boolean flag = VersionManager.getInstance().hasUnreadVersion();
            AppLogger.debug(LogModule.WEBVIEW, "是否显示小红点" + flag);
            if (flag) {
                return "0";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "1";
    }

    /**
     * 是否是中控版本
     */
    @JavascriptInterface
    public String getIsZK() {
        boolean zkStatus = EnvConfigs.getZkStatus();
        AppLogger.debug(LogModule.WEBVIEW, "是否是中控版本" + zkStatus);
        // Gives "true" or "false".
        return zkStatus + "";
    }

    /**
     * 跳转中控
     */
    @JavascriptInterface
    public void goZkPage(String url) {
        // The result is <ZK url>&systemType=S&<url>; when getSystemType returns "", this reads
        // "systemType=&".
        String zkUrl = DomainManager.getZKUrl() + "&systemType=" + getSystemType() + "&" + url;
        AppLogger.debug(LogModule.WEBVIEW, "跳转中控页面" + url);
        WebLauncher.getInstance().open(getActivity(), zkUrl);
    }

    /**
     * 跳转h5
     */
    @JavascriptInterface
    public void goNewPage(String url) {
        // Turns the page path into a full address through DomainManager before opening it.
        String h5url = DomainManager.getH5Url(url);
        AppLogger.debug(LogModule.WEBVIEW, "跳转h5页面" + url);
        WebLauncher.getInstance().open(getActivity(), h5url);
    }

    /**
     * 记录已读版本
     */
    @JavascriptInterface
    public void updateUnreadVersion(String version) {
        try {
            AppLogger.debug(LogModule.WEBVIEW, "添加已读版本" + version);
            // Failures are printed and swallowed, so JavaScript gets no error.
            VersionManager.getInstance().addReadVersion(version);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns "" when user info cannot be parsed or parses to null, and null when the systemType
     * key is absent.
     */
    public String getSystemType() {
        try {
            JSONObject jsonObject = JSON.parseObject(AuthStorage.getUserInfo());
            if (jsonObject != null) {
                String systemType = jsonObject.getString("systemType");
                return systemType;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
