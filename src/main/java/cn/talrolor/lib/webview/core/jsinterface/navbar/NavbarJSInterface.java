/*
 * Lets the page show, hide or recolour the whole navigation bar view. Each call looks up the
 * NavigationBar with findView inside a runnable given to execute, and is skipped when the page has
 * no bar.
 */
package cn.talrolor.lib.webview.core.jsinterface.navbar;

import android.graphics.Color;
import android.support.annotation.Keep;
import android.view.View;
import android.webkit.JavascriptInterface;

import cn.talrolor.lib.webview.component.jsinterface.SimpleJSInterface;
import cn.talrolor.lib.widget.navigationbar.NavigationBarStyler;
import cn.talrolor.lib.widget.navigationbar.api.NavigationBar;

/**
 * "navbar": 页面的导航栏 (默认隐藏, 见 NavbarConfigProvider)
 */
@Keep
public class NavbarJSInterface extends SimpleJSInterface {

    @JavascriptInterface
    public void show() {
        setVisible(true);
    }

    @JavascriptInterface
    public void hide() {
        setVisible(false);
    }

    /**
     * @param color "#RRGGBB" or "#AARRGGBB"; anything else gives white
     */
    @JavascriptInterface
    public void setBackgroundColor(final String color) {
        execute(new Runnable() {
            @Override
            public void run() {
                NavigationBar bar = findView(NavigationBar.class);
                if (bar != null) {
                    // Colours the bar view itself and not the status bar, which
                    // StatusbarJSInterface handles. The string is parsed only when the runnable
                    // runs.
                    bar.getView().setBackgroundColor(NavigationBarStyler.parseColor(color, Color.WHITE));
                }
            }
        });
    }

    private void setVisible(final boolean visible) {
        execute(new Runnable() {
            @Override
            public void run() {
                NavigationBar bar = findView(NavigationBar.class);
                if (bar != null) {
                    // Uses GONE rather than INVISIBLE, so the hidden bar stops taking layout
                    // space.
                    bar.getView().setVisibility(visible ? View.VISIBLE : View.GONE);
                }
            }
        });
    }
}
