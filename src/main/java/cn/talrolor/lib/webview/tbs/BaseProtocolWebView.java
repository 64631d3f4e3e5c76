/*
 * Platform WebView set up in its constructors. The one-argument form passes null attributes to the
 * two-argument form, which turns on JavaScript and DOM storage and installs a plain WebViewClient.
 */
package cn.talrolor.lib.webview.tbs;

import android.content.Context;
import android.support.annotation.Keep;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 隐私协议页面的WebView: 用户同意协议之前显示, 所以是系统WebView (不加载X5); 链接在本WebView内打开,
 * 默认启用JS和DOM存储
 */
@Keep
public class BaseProtocolWebView extends WebView {

    public BaseProtocolWebView(Context context) {
        this(context, null);
    }

    public BaseProtocolWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        // With a default WebViewClient set, clicked links load inside this view instead of being
        // handed to another app.
        setWebViewClient(new WebViewClient());
    }
}
