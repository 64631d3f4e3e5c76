package cn.talrolor.lib.webview;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import org.robolectric.Robolectric;

import java.lang.reflect.Method;

import cn.talrolor.lib.webview.core.R;
import cn.talrolor.lib.webview.component.WebLauncher;
import cn.talrolor.lib.webview.core.fragment.WebViewFragment;

/**
 * A page of the web container (started by the Application's WebViewNode) opened from a native screen; a test
 * calls its bridges as the page would.
 */
public final class WebPage {

    public final Activity activity;

    private String seen;

    private WebPage(Activity activity) {
        this.activity = activity;
    }

    public static WebPage open(String url) throws Exception {
        FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        WebLauncher.getInstance().open(home, url);
        Intent intent = shadowOf(home).getNextStartedActivity();
        return new WebPage(Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get());
    }

    public android.webkit.WebView webView() {
        WebViewFragment fragment = (WebViewFragment) ((FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentById(R.id.lib_webview_core_activity_fl);
        return (android.webkit.WebView) fragment.getWebView().getView().getView();
    }

    /** window.name.method(args), as the page calls it; returns what the bridge returns. */
    public Object call(String name, String method, Object... args) throws Exception {
        Object bridge = shadowOf(webView()).getJavascriptInterface(name);
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(method) && m.getParameterTypes().length == args.length) {
                Object result = m.invoke(bridge, args);
                shadowOf(Looper.getMainLooper()).idle();
                return result;
            }
        }
        throw new AssertionError("window." + name + "." + method + " not found");
    }

    /** Runs the main looper while background work goes on, until native runs a new script starting so on the page. */
    public String awaitScript(String prefix) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            String script = shadowOf(webView()).getLastEvaluatedJavascript();
            if (script != null && script != seen && script.startsWith(prefix)) {
                seen = script;
                return script;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no script " + prefix + " on the page; last: " + shadowOf(webView()).getLastEvaluatedJavascript());
    }
}
