/*
 * Shows the page's message as a short Toast through the application context. Messages that
 * StringUtils treats as empty are dropped before anything is scheduled.
 */
package cn.talrolor.lib.webview.core.jsinterface.toast;

import android.support.annotation.Keep;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import cn.talrolor.lib.util.app.AppContext;
import cn.talrolor.lib.util.text.StringUtils;
import cn.talrolor.lib.webview.component.jsinterface.SimpleJSInterface;

/**
 * "toast": 显示一条Toast
 */
@Keep
public class ToastJSInterface extends SimpleJSInterface {

    @JavascriptInterface
    public void show(final String message) {
        if (StringUtils.isEmpty(message)) {
            return;
        }
        execute(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AppContext.getContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
