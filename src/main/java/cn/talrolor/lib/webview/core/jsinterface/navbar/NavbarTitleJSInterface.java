/*
 * Lets the page set the navigation bar title's text and text colour. Both calls look up the
 * NavigationBar with findView inside a runnable passed to execute, and skip pages without a bar.
 */
package cn.talrolor.lib.webview.core.jsinterface.navbar;

import android.support.annotation.Keep;
import android.webkit.JavascriptInterface;

import cn.talrolor.lib.webview.component.jsinterface.SimpleJSInterface;
import cn.talrolor.lib.widget.navigationbar.NavigationBarStyler;
import cn.talrolor.lib.widget.navigationbar.api.NavigationBar;

/**
 * "navbar_title": 导航栏标题
 */
@Keep
public class NavbarTitleJSInterface extends SimpleJSInterface {

    @JavascriptInterface
    public void setTitle(final String title) {
        execute(new Runnable() {
            @Override
            public void run() {
                NavigationBar bar = findView(NavigationBar.class);
                if (bar != null) {
                    bar.getTitleView().setText(title);
                }
            }
        });
    }

    /**
     * @param color "#RRGGBB" or "#AARRGGBB"; anything else leaves the colour as it is
     */
    @JavascriptInterface
    public void setTextColor(final String color) {
        execute(new Runnable() {
            @Override
            public void run() {
                NavigationBar bar = findView(NavigationBar.class);
                if (bar != null) {
                    // The fallback is the title view's colour read when the runnable runs. A bad
                    // string therefore keeps whatever colour the view shows at that moment, for
                    // example with "#12345".
                    bar.getTitleView().setTextColor(
                        NavigationBarStyler.parseColor(color, bar.getTitleView().getCurrentTextColor()));
                }
            }
        });
    }
}
