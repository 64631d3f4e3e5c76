/*
 * Calls the page's navbar click handlers by script. The right-button interface calls these on
 * every allowed click, and the back-button interface only while intercepting.
 */
package cn.talrolor.lib.webview.core.jsmethod;

import android.support.annotation.Keep;

import cn.talrolor.lib.webview.component.jsmethod.BaseJSMethod;

/**
 * 导航栏按钮的点击通知页面 (按钮由 navbar_back_button / navbar_right_button 接口设置)
 */
@Keep
public class NavbarJSMethod extends BaseJSMethod {

    public void onBackButtonClickCallback() {
        executeScript("lib.navbar.onBackButtonClickCallback();");
    }

    public void onRightButtonClickCallback() {
        executeScript("lib.navbar.onRightButtonClickCallback();");
    }
}
