package com.gardevik.appproduct.run;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashMap;
import java.util.Map;

import cn.talrolor.lib.util.utils.AuthStorage;
import cn.talrolor.lib.util.utils.DomainManager;
import cn.talrolor.lib.webview.component.WebLauncher;

/**
 * The kinds of step the start command performs, by name: this table is the one place where a kind is
 * added (the live page, the QR scanner, push and contacts add theirs here). A step is written
 * "kind:argument"; the start command takes them separated by ";;".
 */
public final class Steps {

    /** One kind of step: what it does to the running app. */
    public interface Step {
        void perform(AppHost host, String argument) throws Exception;
    }

    public static final Map<String, Step> KINDS = new LinkedHashMap<>();

    static {
        // click:<id name or text>
        KINDS.put("click", (host, argument) -> host.click(argument));
        // type:<id name or text>=<text>
        KINDS.put("type", (host, argument) -> {
            int eq = argument.indexOf('=');
            ((TextView) host.find(argument.substring(0, eq))).setText(argument.substring(eq + 1));
            host.settle();
        });
        // open:<url, or a path of the H5 site>
        KINDS.put("open", (host, argument) -> {
            WebLauncher.getInstance().open(host.top(), argument.contains("://") ? argument : DomainManager.getH5Url(argument));
            host.settle();
        });
        // js:<bridge name>.<method> <json>: as a page calls window.<name>.<method>(json), on the bridge's thread
        KINDS.put("js", (host, argument) -> {
            int space = argument.indexOf(' ');
            String call = space < 0 ? argument : argument.substring(0, space);
            callBridge(host, call.substring(0, call.indexOf('.')), call.substring(call.indexOf('.') + 1),
                    space < 0 ? null : argument.substring(space + 1));
        });
        // login:<user name>/<password>: what the H5 login page does: sign in at the backend, hand the answer to "auth"
        KINDS.put("login", (host, argument) -> {
            String[] account = argument.split("/", 2);
            JSONObject answer = host.backend.signIn(account[0], account[1], AuthStorage.getDeviceId(), "本机");
            if (answer == null) {
                throw new IllegalArgumentException("the backend knows no such account: " + argument);
            }
            callBridge(host, "auth", "login", answer.toJSONString());
        });
        // pick:<file>: answers the pending request for a file or an image with a copy of this file
        KINDS.put("pick", (host, argument) -> {
            File source = new File(argument);
            File copy = new File(host.app.getCacheDir(), source.getName());
            Files.copy(source.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
            host.answerPending(new Intent().setData(Uri.fromFile(copy)));
        });
        // back
        KINDS.put("back", (host, argument) -> {
            host.top().onBackPressed();
            host.settle();
        });
        // wait:<milliseconds, 1000 if none>
        KINDS.put("wait", (host, argument) -> host.waitFor(argument == null || argument.isEmpty() ? 1000 : Long.parseLong(argument)));
    }

    private Steps() {
    }

    public static void perform(AppHost host, String step) throws Exception {
        int colon = step.indexOf(':');
        String kind = colon < 0 ? step.trim() : step.substring(0, colon).trim();
        Step handler = KINDS.get(kind);
        if (handler == null) {
            throw new IllegalArgumentException("no step kind '" + kind + "'; the kinds are " + KINDS.keySet());
        }
        handler.perform(host, colon < 0 ? null : step.substring(colon + 1));
    }

    /** Calls a method of the JS bridge object the page's web view holds under this name, on a bridge thread. */
    public static void callBridge(AppHost host, String name, String method, String json) throws Exception {
        WebView webView = null;
        for (android.view.View window : host.windows()) {
            webView = webView != null ? webView : AppHost.findWebView(window);
        }
        if (webView == null) {
            throw new IllegalStateException("no web view is shown");
        }
        Object bridge = shadowOf(webView).getJavascriptInterface(name);
        if (bridge == null) {
            throw new IllegalStateException("the page has no bridge named " + name);
        }
        Method target = null;
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == (json == null ? 0 : 1)) {
                target = m;
            }
        }
        if (target == null) {
            throw new IllegalStateException(name + " has no method " + method);
        }
        final Method call = target;
        final Object[] failure = new Object[1];
        Thread thread = new Thread(() -> {
            try {
                call.invoke(bridge, json == null ? new Object[0] : new Object[]{json});
            } catch (Exception e) {
                failure[0] = e;
            }
        }, "JavaBridge");
        thread.start();
        thread.join();
        if (failure[0] != null) {
            throw (Exception) failure[0];
        }
        host.settle();
    }
}
