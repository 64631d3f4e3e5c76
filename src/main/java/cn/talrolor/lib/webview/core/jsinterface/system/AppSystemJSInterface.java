/*
 * Answers the page's questions about the device and app, and opens links in an outside browser
 * through SystemUtils. It also lets the page claim the back key by setting a flag on its
 * SystemJSMethod, which WebViewFragment.onBackPressed asks first.
 */
package cn.talrolor.lib.webview.core.jsinterface.system;

import android.os.Build;
import android.support.annotation.Keep;
import android.webkit.JavascriptInterface;

import cn.talrolor.lib.util.app.AppContext;
import cn.talrolor.lib.util.system.DevicesUtils;
import cn.talrolor.lib.util.system.SystemUtils;
import cn.talrolor.lib.webview.component.jsinterface.SimpleJSInterface;
import cn.talrolor.lib.webview.core.jsmethod.SystemJSMethod;

import com.alibaba.fastjson.JSONObject;

/**
 * "appSystem": 系统和应用信息, 系统浏览器, 返回键
 */
@Keep
public class AppSystemJSInterface extends SimpleJSInterface {

    /**
     * @return {"platform": "android", "osVersion", "model", "appVersion"}
     */
    @JavascriptInterface
    public String getSystemInfo() {
        // Built fresh on each call and returned as JSON text, for example
        // {"platform":"android","osVersion":"9","model":...,"appVersion":...}.
        JSONObject info = new JSONObject();
        info.put("platform", "android");
        info.put("osVersion", Build.VERSION.RELEASE);
        info.put("model", Build.MODEL);
        info.put("appVersion", DevicesUtils.getVersionName(AppContext.getContext()));
        return info.toJSONString();
    }

    @JavascriptInterface
    public boolean openBrowser(String url) {
        return SystemUtils.openUrl(AppContext.getContext(), url, true);
    }

    /**
     * true: the back key calls lib.appSystem.onBackPressedCallback() instead of going back.
     */
    @JavascriptInterface
    public void interceptBackPressed(boolean intercept) {
        // Runs on the calling thread, not through execute. With no SystemJSMethod installed the
        // call does nothing and the back key keeps its normal path.
        SystemJSMethod jsMethod = findJSMethod(SystemJSMethod.class);
        if (jsMethod != null) {
            jsMethod.setBackPressedIntercepted(intercept);
        }
    }
}
