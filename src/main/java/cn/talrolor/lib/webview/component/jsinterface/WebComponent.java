/*
 * Callbacks that WebView gives a page component. For each component, create comes before attach
 * and detach before destroy, and page events arrive only after every URI interceptor has seen
 * them.
 */
package cn.talrolor.lib.webview.component.jsinterface;

import android.content.Intent;
import android.net.Uri;

import cn.talrolor.lib.webview.component.WebController;
import cn.talrolor.lib.webview.component.controller.WebView;

/**
 * 页面组件: 每个页面创建一个实例, 收到页面(控制器)的生命周期、WebView的加载事件和Activity的返回结果
 */
public interface WebComponent {

    void onPageStarted(WebView webView, Uri url);

    void onPageFinished(WebView webView, Uri url);

    void onPageError(WebView webView, Uri url);

    void onControllerCreate(WebController controller, Uri uri, long eventId);

    void onControllerStart(WebController controller);

    void onControllerStop(WebController controller);

    void onControllerDestroy();

    /**
     * Called right after this component's own onControllerCreate, with the WebView that sends it
     * page events.
     */
    void onWebViewAttached(WebView webView);

    void onWebViewDetached();

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
