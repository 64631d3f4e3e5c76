/*
 * Exposes the push on/off setting to web pages. Both methods carry @JavascriptInterface so page
 * script can call them, and both delegate to the PushManager singleton.
 */
package cn.valvofen.lib.push.jsinterface;

import android.support.annotation.Keep;
import android.webkit.JavascriptInterface;

import cn.talrolor.lib.util.log.AppLogger;
import cn.talrolor.lib.util.model.LogModule;
import cn.talrolor.lib.webview.component.jsinterface.SimpleJSInterface;
import cn.valvofen.lib.push.PushManager;

/**
 * "appPush": 推送开关, 页面读取与设置
 */
@Keep
public class PushJSInterface extends SimpleJSInterface {

    @JavascriptInterface
    public boolean isPushEnabled() {
        return PushManager.getInstance().isPushEnabled();
    }

    @JavascriptInterface
    public void setPushEnabled(boolean enabled) {
        // The requested value is logged before it is applied.
        AppLogger.info(LogModule.PUSH, "setPushEnabled: [%s]", enabled);
        PushManager.getInstance().setPushEnabled(enabled);
    }
}
