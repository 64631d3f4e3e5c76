/*
 * Turns page events into the controller's loading and error views: start hides the error and shows
 * loading, finish hides loading, and error hides loading and shows the error.
 */
package cn.talrolor.lib.webview.core.component;

import android.net.Uri;
import android.support.annotation.Keep;

import cn.talrolor.lib.webview.component.WebController;
import cn.talrolor.lib.webview.component.controller.WebView;
import cn.talrolor.lib.webview.component.jsinterface.SimpleJSInterface;

/**
 * 页面组件: 加载中视图在页面加载时显示, 加载失败视图在页面出错时显示 (点击重新加载)
 */
@Keep
public class WebClientComponent extends SimpleJSInterface {

    @Override
    public void onPageStarted(WebView webView, Uri url) {
        WebController controller = getController();
        // When no controller is set, the event is ignored.
        if (controller != null) {
            controller.setErrorVisible(false);
            controller.setLoadingVisible(true);
        }
    }

    @Override
    public void onPageFinished(WebView webView, Uri url) {
        WebController controller = getController();
        if (controller != null) {
            controller.setLoadingVisible(false);
        }
    }

    @Override
    public void onPageError(WebView webView, Uri url) {
        WebController controller = getController();
        if (controller != null) {
            controller.setLoadingVisible(false);
            // Finish changes only the loading view, so an error view shown earlier stays up if a
            // finish follows the error.
            controller.setErrorVisible(true);
        }
    }
}
