/*
 * Writes a page's creation with its address, its load start and finish at debug level, load errors
 * at warn level, and its destruction. Other callbacks keep the inherited behaviour.
 */
package cn.talrolor.lib.webview.core.component;

import android.net.Uri;
import android.support.annotation.Keep;

import cn.talrolor.lib.util.log.AppLogger;
import cn.talrolor.lib.util.model.LogModule;
import cn.talrolor.lib.webview.component.WebController;
import cn.talrolor.lib.webview.component.controller.WebView;
import cn.talrolor.lib.webview.component.jsinterface.SimpleJSInterface;

/**
 * 页面组件: 把页面的生命周期和加载事件写入日志
 */
@Keep
public class LogComponent extends SimpleJSInterface {

    @Override
    public void onControllerCreate(WebController controller, Uri uri, long eventId) {
        super.onControllerCreate(controller, uri, eventId);
        // Logs the address the page was created for, before any load has started.
        AppLogger.debug(LogModule.WEBVIEW, "Page created: [%s]", uri);
    }

    @Override
    public void onPageStarted(WebView webView, Uri url) {
        AppLogger.debug(LogModule.WEBVIEW, "Page started: [%s]", url);
    }

    @Override
    public void onPageFinished(WebView webView, Uri url) {
        AppLogger.debug(LogModule.WEBVIEW, "Page finished: [%s]", url);
    }

    @Override
    public void onPageError(WebView webView, Uri url) {
        // Warn level, so load errors still appear when debug output is filtered out.
        AppLogger.warn(LogModule.WEBVIEW, "Page error: [%s]", url);
    }

    @Override
    public void onControllerDestroy() {
        super.onControllerDestroy();
        // Logged after super so the entry marks the end of the component's teardown.
        AppLogger.debug(LogModule.WEBVIEW, "Page destroyed");
    }
}
