/*
 * Lets the page change the navigation bar's back button. show, hide, setText and interceptClick
 * each look up the NavigationBar with findView inside a runnable passed to execute, and do nothing
 * when there is no bar. interceptClick replaces the button's click listener, so the chosen
 * behaviour holds until the next interceptClick call.
 */
package cn.talrolor.lib.webview.core.jsinterface.navbar;

import android.support.annotation.Keep;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.JavascriptInterface;

import cn.talrolor.lib.webview.component.jsinterface.SimpleJSInterface;
import cn.talrolor.lib.webview.core.jsmethod.NavbarJSMethod;
import cn.talrolor.lib.widget.navigationbar.api.NavigationBar;

/**
 * "navbar_back_button": 导航栏返回按钮; interceptClick(true) 后点击通知页面
 * (lib.navbar.onBackButtonClickCallback) 而不再返回
 */
@Keep
public class NavbarBackButtonJSInterface extends SimpleJSInterface {

    @JavascriptInterface
    public void show() {
        setVisible(true);
    }

    @JavascriptInterface
    public void hide() {
        setVisible(false);
    }

    @JavascriptInterface
    public void setText(final String text) {
        execute(new Runnable() {
            @Override
            public void run() {
                NavigationBar bar = findView(NavigationBar.class);
                if (bar != null) {
                    bar.getBackButton().setText(text);
                }
            }
        });
    }

    @JavascriptInterface
    public void interceptClick(final boolean intercept) {
        execute(new Runnable() {
            @Override
            public void run() {
                NavigationBar bar = findView(NavigationBar.class);
                if (bar != null) {
                    // intercept is captured when the listener is set, while the NavbarJSMethod and
                    // the activity are looked up at click time. With intercept false, or no
                    // NavbarJSMethod, a click calls the activity's onBackPressed.
                    bar.getBackButton().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NavbarJSMethod jsMethod = findJSMethod(NavbarJSMethod.class);
                            FragmentActivity activity = getActivity();
                            if (intercept && jsMethod != null) {
                                jsMethod.onBackButtonClickCallback();
                            } else if (activity != null) {
                                activity.onBackPressed();
                            }
                        }
                    });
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
                    // Uses GONE rather than INVISIBLE, so a hidden button stops taking space in
                    // the bar.
                    bar.getBackButton().setVisibility(visible ? View.VISIBLE : View.GONE);
                }
            }
        });
    }
}
