/*
 * Lets the page write debug lines to the app log under the WEBVIEW module, wrapped as H5:
 * [message]. It also lets the page ask whether WebLauncher's config has debug mode on.
 */
package cn.talrolor.lib.webview.core.jsinterface.debug;

import android.support.annotation.Keep;
import android.webkit.JavascriptInterface;

import cn.talrolor.lib.util.log.AppLogger;
import cn.talrolor.lib.util.model.LogModule;
import cn.talrolor.lib.webview.component.WebLauncher;
import cn.talrolor.lib.webview.component.jsinterface.SimpleJSInterface;

/**
 * "appDebug": 页面写入应用日志, 调试模式
 */
@Keep
public class DebugJSInterface extends SimpleJSInterface {

    @JavascriptInterface
    public void log(String message) {
        AppLogger.debug(LogModule.WEBVIEW, "H5: [%s]", message);
    }

    @JavascriptInterface
    public boolean isDebugMode() {
        return WebLauncher.getConfig().getDebugMode();
    }
}
