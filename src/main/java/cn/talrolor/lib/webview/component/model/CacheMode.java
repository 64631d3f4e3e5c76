/*
 * Maps two cache choices to platform WebSettings constants; WebView.config passes getValue
 * straight to the X5 settings' setCacheMode.
 */
package cn.talrolor.lib.webview.component.model;

import android.webkit.WebSettings;

/**
 * WebView缓存模式 (WebSettings.setCacheMode 的取值)
 */
public enum CacheMode {
    LOAD_DEFAULT(WebSettings.LOAD_DEFAULT),
    LOAD_NO_CACHE(WebSettings.LOAD_NO_CACHE);

    private final int value;

    CacheMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
