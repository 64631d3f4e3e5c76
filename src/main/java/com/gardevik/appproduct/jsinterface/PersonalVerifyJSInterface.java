/*
 * Lets a web page open the personal verification page in a web view after camera and storage
 * permission is requested. The page URL is DomainManager.getZKUrl() plus query parameters: the
 * user id from AuthStorage, a systemType read from the stored user-info JSON, and either the
 * fields of the page's JSON or a default type of grrz.
 */
package com.gardevik.appproduct.jsinterface;

import android.support.annotation.Keep;
import android.webkit.JavascriptInterface;

import cn.talrolor.lib.permission.DefaultPermissionCallback;
import cn.talrolor.lib.permission.PermissionHelper;
import cn.talrolor.lib.util.activity.ActivityTracker;
import cn.talrolor.lib.util.log.AppLogger;
import cn.talrolor.lib.util.model.LogModule;
import cn.talrolor.lib.util.text.StringUtils;
import cn.talrolor.lib.util.utils.AuthStorage;
import cn.talrolor.lib.util.utils.DomainManager;
import cn.talrolor.lib.util.utils.JsonUtils;
import cn.talrolor.lib.util.ui.MessageDialog;
import cn.talrolor.lib.webview.component.WebLauncher;
import cn.talrolor.lib.webview.component.jsinterface.SimpleJSInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.gardevik.appproduct.model.bean.VerifyBean;

@Keep
public class PersonalVerifyJSInterface extends SimpleJSInterface {

    /**
     * 进入个人认证
     */
    @JavascriptInterface
    public void startPersonalVerify(final String parameter) {
        AppLogger.debug(LogModule.VERIFY_PERSONAL, "parameter: [%s]", parameter);
        execute(new Runnable() {
            @Override
            public void run() {
                // When canPerformClickAction rejects this key, nothing is requested or opened.
                if (!canPerformClickAction("PersonalVerifyJSInterface.startPersonalVerify")) {
                    return;
                }
                PermissionHelper.requestCameraAndStorage(getActivity(), new DefaultPermissionCallback() {
                    @Override
                    public void onResult(boolean success) {
                        super.onResult(success);
                        AppLogger.debug(LogModule.QRCODE_SCAN, "success: [%s]", success);
                        // A denial only shows a hint dialog; the page below is still opened either
                        // way.
                        if (!success) {
                            MessageDialog.show(ActivityTracker.getInstance().getCurrentActivity(), "在设置中开启相机/存储权限", false);
                        }
                        // A substring test comes before parsing. Only JSON whose type is non-empty
                        // uses the detailed URL. For example, type "x" yields
                        // "...&type=x&personId=<userId>&phone=...&cardNum=...&name=...&systemType=...".
                        // Fields are appended as-is.
                        if (parameter.contains("type")){
                            VerifyBean bean = JsonUtils.parseObject(parameter, VerifyBean.class);
                            if (bean != null && StringUtils.isNotEmpty(bean.getType())){
                                WebLauncher.getInstance().open(getActivity(), DomainManager.getZKUrl() + "&type=" + bean.getType() + "&personId=" + AuthStorage.getUserId()+"&phone="+bean.getPhone()
                                        +"&cardNum="+bean.getCardNum()+"&name="+bean.getName()+"&systemType=" + getSystemType());
                                return;
                            }
                        }
                        // Fallback for input without a usable type: a fixed type of grrz and no
                        // phone, card or name fields.
                        WebLauncher.getInstance().open(getActivity(), DomainManager.getZKUrl() + "&systemType=" + getSystemType() + "&type=grrz&personId=" + AuthStorage.getUserId());
                    }
                });
            }
        });
    }

    /**
     * Returns the "systemType" field of the stored user-info JSON. It returns "" when parsing
     * throws or yields null, and null when the key is absent.
     */
    public String getSystemType(){
        try {
            JSONObject jsonObject = JSON.parseObject(AuthStorage.getUserInfo());
            if (jsonObject != null){
                String systemType = jsonObject.getString("systemType");
                return systemType;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }
}
