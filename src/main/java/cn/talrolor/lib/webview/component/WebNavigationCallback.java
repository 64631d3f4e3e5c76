/*
 * Lets the library open pages, recognise its own web activity, read that activity's current
 * address and start login, all through code the host app supplies.
 */
package cn.talrolor.lib.webview.component;

import android.app.Activity;
import android.content.Context;

/**
 * 页面跳转回调: WebLauncher 通过它打开H5页面, 由宿主应用实现 (WebViewNode)
 */
public interface WebNavigationCallback {

    void openUrl(Context context, String url);

    void openUrl(Context context, String url, String type, String id);

    boolean isWebViewActivity(Activity activity);

    String getCurrentUrl(Activity activity);

    void gotoLogin(String type, String id);
}
