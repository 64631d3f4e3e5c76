/*
 * Runs a lib.page callback script in the page when its controller starts, when it stops, and when
 * onLayerCancelCallback is called, so the page can react to being shown, hidden or having its
 * overlay cancelled.
 */
package cn.talrolor.lib.webview.core.jsmethod;

import android.support.annotation.Keep;

import cn.talrolor.lib.webview.component.WebController;
import cn.talrolor.lib.webview.component.jsmethod.BaseJSMethod;

/**
 * 页面显示/隐藏及遮罩层被点掉时通知页面
 */
@Keep
public class PageJSMethod extends BaseJSMethod {

    @Override
    public void onControllerStart(WebController controller) {
        // The base class handles the start first, and only then is the page told it is shown.
        super.onControllerStart(controller);
        executeScript("lib.page.onShowCallback();");
    }

    @Override
    public void onControllerStop(WebController controller) {
        super.onControllerStop(controller);
        executeScript("lib.page.onHideCallback();");
    }

    public void onLayerCancelCallback() {
        executeScript("lib.page.onLayerCancelCallback();");
    }
}
