package cn.talrolor.lib.webview.component.jsmethod;

import android.support.annotation.Keep;

import cn.talrolor.lib.webview.component.controller.WebView;
import cn.talrolor.lib.webview.component.js.JSMethod;
import cn.talrolor.lib.webview.component.jsinterface.SimpleJSInterface;

/**
 * JS方法对象的基类: executeScript 在本页面上执行 lib.&lt;namespace&gt;.&lt;callback&gt;(...)
 */
@Keep
public class BaseJSMethod extends SimpleJSInterface implements JSMethod {

    /**
     * The script is String.format(script, args) when args are given. Nothing runs once the page's
     * WebView is detached or gone.
     */
    protected void executeScript(String script, Object... args) {
        WebView webView = getWebView();
        if (webView == null || isWebViewDetached()) {
            return;
        }
        webView.executeScript(args.length > 0 ? String.format(script, args) : script);
    }
}
