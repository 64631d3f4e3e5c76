package cn.talrolor.lib.webview.component.js.intercept;

import android.net.Uri;

/**
 * 原生执行JS前的检查: 返回false时不在该页面上执行
 */
public interface JsInterceptListener {

    /**
     * @param sourceUrl 将要执行JS的页面地址, 页面还没有地址时为null
     * @param js        将要执行的JS
     */
    boolean shouldExecute(Uri sourceUrl, String js);
}
