package cn.talrolor.lib.webview.core.jsmethod;

import android.support.annotation.Keep;

import cn.talrolor.lib.webview.component.jsmethod.BaseJSMethod;

/**
 * 系统返回键: 页面通过 appSystem.interceptBackPressed(true) 接管后, 返回键通知页面而不再返回
 */
@Keep
public class SystemJSMethod extends BaseJSMethod {

    private volatile boolean backPressedIntercepted;

    public void setBackPressedIntercepted(boolean intercepted) {
        backPressedIntercepted = intercepted;
    }

    /**
     * @return true when the page has the back key
     */
    public boolean onBackPressed() {
        if (!backPressedIntercepted) {
            return false;
        }
        executeScript("lib.appSystem.onBackPressedCallback();");
        return true;
    }
}
