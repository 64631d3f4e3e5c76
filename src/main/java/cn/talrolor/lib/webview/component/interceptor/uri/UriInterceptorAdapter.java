package cn.talrolor.lib.webview.component.interceptor.uri;

import android.net.Uri;

import cn.talrolor.lib.webview.component.controller.WebView;

/**
 * 页面地址拦截器: 只需重写用到的方法. 通过 WebView.addUriInterceptor 添加到一个WebView,
 * 或通过 WebLauncher.registerPlugin 添加到每个页面
 */
public class UriInterceptorAdapter {

    /**
     * @return true 表示已处理该地址, WebView不再加载它
     */
    public boolean shouldOverrideUrlLoading(WebView webView, Uri uri) {
        return false;
    }

    public void onPageStarted(WebView webView, Uri uri) {

    }

    public void onPageFinished(WebView webView, Uri uri) {

    }

    public void onPageError(WebView webView, Uri uri) {

    }
}
