/*
 * Lets the page show the navigation bar's right button with a text and colour, and hide it again.
 * show parses its JSON on the calling thread and hands the rest to execute, where the
 * NavigationBar is looked up with findView. Each show call installs a new click listener. If
 * canPerformClickAction allows the "navbar_right_button" action, that listener notifies the page
 * through NavbarJSMethod.
 */
package cn.talrolor.lib.webview.core.jsinterface.navbar;

import android.support.annotation.Keep;
import android.view.View;
import android.webkit.JavascriptInterface;

import cn.talrolor.lib.util.utils.JsonUtils;
import cn.talrolor.lib.webview.component.jsinterface.SimpleJSInterface;
import cn.talrolor.lib.webview.core.jsmethod.NavbarJSMethod;
import cn.talrolor.lib.widget.navigationbar.api.NavigationBar;

import com.alibaba.fastjson.JSONObject;

/**
 * "navbar_right_button": 导航栏右侧按钮; 点击通知页面 (lib.navbar.onRightButtonClickCallback)
 */
@Keep
public class NavbarRightButtonJSInterface extends SimpleJSInterface {

    /**
     * @param json {"text": "...", "textColor": "#RRGGBB"} (textColor optional); a malformed one is ignored
     */
    @JavascriptInterface
    public void show(final String json) {
        final JSONObject parameter = JsonUtils.parseObject(json, JSONObject.class);
        // A malformed JSON is dropped before anything is scheduled.
        if (parameter == null) {
            return;
        }
        execute(new Runnable() {
            @Override
            public void run() {
                NavigationBar bar = findView(NavigationBar.class);
                if (bar == null) {
                    return;
                }
                // text and textColor are read as strings and are null when the JSON lacks them.
                bar.getRightButton().setText(parameter.getString("text"));
                bar.getRightButton().setFontColor(parameter.getString("textColor"));
                bar.getRightButton().setVisiable(true);
                bar.getRightButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!canPerformClickAction("navbar_right_button")) {
                            return;
                        }
                        // The JSMethod is looked up at click time, so a page without
                        // NavbarJSMethod ignores the click.
                        NavbarJSMethod jsMethod = findJSMethod(NavbarJSMethod.class);
                        if (jsMethod != null) {
                            jsMethod.onRightButtonClickCallback();
                        }
                    }
                });
            }
        });
    }

    @JavascriptInterface
    public void hide() {
        execute(new Runnable() {
            @Override
            public void run() {
                NavigationBar bar = findView(NavigationBar.class);
                if (bar != null) {
                    bar.getRightButton().setVisiable(false);
                }
            }
        });
    }
}
