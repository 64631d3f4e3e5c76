/*
 * WebView from the smtt SDK with JavaScript and DOM storage turned on. Both constructors end in
 * the two-argument one, so views inflated from a layout and views created in code get the same
 * settings.
 */
package cn.talrolor.lib.webview.tbs;

import android.content.Context;
import android.support.annotation.Keep;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

/**
 * 腾讯X5 WebView (没有X5内核时由X5 SDK退回系统WebView), 可在布局中使用; 默认启用JS和DOM存储
 */
@Keep
public class BaseWebView extends WebView {

    public BaseWebView(Context context) {
        this(context, null);
    }

    public BaseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
    }
}
