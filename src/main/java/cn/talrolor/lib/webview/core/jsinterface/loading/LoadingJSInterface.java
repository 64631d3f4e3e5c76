/*
 * Lets the page show or hide its own loading view. Both calls go through setVisible, which hands
 * the change to execute and then to the controller's setLoadingVisible.
 */
package cn.talrolor.lib.webview.core.jsinterface.loading;

import android.support.annotation.Keep;
import android.webkit.JavascriptInterface;

import cn.talrolor.lib.webview.component.WebController;
import cn.talrolor.lib.webview.component.jsinterface.SimpleJSInterface;

/**
 * "appLoading": 页面的加载中视图
 */
@Keep
public class LoadingJSInterface extends SimpleJSInterface {

    @JavascriptInterface
    public void show() {
        setVisible(true);
    }

    @JavascriptInterface
    public void hide() {
        setVisible(false);
    }

    private void setVisible(final boolean visible) {
        execute(new Runnable() {
            @Override
            public void run() {
                // The controller is read when the runnable runs, so a page without one is skipped.
                WebController controller = getController();
                if (controller != null) {
                    controller.setLoadingVisible(visible);
                }
            }
        });
    }
}
