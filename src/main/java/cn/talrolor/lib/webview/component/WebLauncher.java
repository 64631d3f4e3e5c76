package cn.talrolor.lib.webview.component;

import android.app.Activity;
import android.content.Context;

import cn.talrolor.lib.util.log.AppLogger;
import cn.talrolor.lib.util.model.LogModule;
import cn.talrolor.lib.webview.component.controller.WebView;
import cn.talrolor.lib.webview.component.interceptor.uri.UriInterceptorAdapter;
import cn.talrolor.lib.webview.component.js.JSMethod;
import cn.talrolor.lib.webview.component.js.intercept.JsInterceptListener;
import cn.talrolor.lib.webview.component.jsinterface.WebComponent;
import cn.talrolor.lib.webview.component.model.WebViewConfig;
import cn.talrolor.lib.widget.navigationbar.api.NavigationBarFactory;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Web容器的入口: 全局配置, 页面组件的注册表, 打开H5页面.
 * <p>
 * Modules register at start, by class (each needs a public no-arg constructor): every page then
 * makes its own instance of each, in the order registered: components (page hooks only), JS
 * interfaces (added to the page as window.&lt;name&gt;; a WebComponent also gets the hooks), JS methods
 * and plugins (URI interceptors). Registering again is harmless: a name keeps its last class, and
 * a class is kept once.
 */
public class WebLauncher {

    private static final WebLauncher INSTANCE = new WebLauncher();

    private static WebViewConfig config;
    private static WebNavigationCallback navigationCallback;
    private static NavigationBarFactory navigationBarFactory;
    private static JsInterceptListener jsInterceptListener;

    private static final Set<Class<? extends WebComponent>> components = new LinkedHashSet<>();
    private static final Map<String, Class<?>> jsInterfaces = new LinkedHashMap<>();
    private static final Set<Class<? extends JSMethod>> jsMethods = new LinkedHashSet<>();
    private static final Set<Class<? extends UriInterceptorAdapter>> plugins = new LinkedHashSet<>();
    private static final Set<String> activityNames = new HashSet<>();

    private WebLauncher() {
    }

    public static WebLauncher getInstance() {
        return INSTANCE;
    }

    public static synchronized void init(WebViewConfig webViewConfig, WebNavigationCallback callback) {
        config = webViewConfig;
        navigationCallback = callback;
    }

    /**
     * The config given to init, or the Builder's defaults before init.
     */
    public static synchronized WebViewConfig getConfig() {
        if (config == null) {
            config = new WebViewConfig.Builder().build();
        }
        return config;
    }

    public static synchronized WebNavigationCallback getNavigationCallback() {
        return navigationCallback;
    }

    public static synchronized void setNavigationBarFactory(NavigationBarFactory factory) {
        navigationBarFactory = factory;
    }

    public static synchronized NavigationBarFactory getNavigationBarFactory() {
        return navigationBarFactory;
    }

    public static synchronized void setJsInterceptListener(JsInterceptListener listener) {
        jsInterceptListener = listener;
    }

    public static synchronized JsInterceptListener getJsInterceptListener() {
        return jsInterceptListener;
    }

    public static synchronized void registerComponent(Class<? extends WebComponent> component) {
        components.add(component);
    }

    public static synchronized void registerJSInterface(String name, Class<?> jsInterface) {
        jsInterfaces.put(name, jsInterface);
    }

    public static synchronized void registerJSMethod(Class<? extends JSMethod> jsMethod) {
        jsMethods.add(jsMethod);
    }

    public static synchronized void registerPlugin(Class<? extends UriInterceptorAdapter> plugin) {
        plugins.add(plugin);
    }

    /**
     * A native screen that hosts pages (a WebViewFragment): page.close does not finish it.
     */
    public static synchronized void registerActivityName(String activityClassName) {
        activityNames.add(activityClassName);
    }

    public static synchronized boolean isRegisteredActivity(Activity activity) {
        return activity != null && activityNames.contains(activity.getClass().getName());
    }

    /**
     * Gives the page's WebView a new instance of everything registered. A class that cannot be
     * made is logged and left out.
     */
    public static void installComponents(WebView webView) {
        List<Class<? extends WebComponent>> componentClasses;
        Map<String, Class<?>> interfaceClasses;
        List<Class<? extends JSMethod>> methodClasses;
        List<Class<? extends UriInterceptorAdapter>> pluginClasses;
        synchronized (WebLauncher.class) {
            componentClasses = new ArrayList<>(components);
            interfaceClasses = new LinkedHashMap<>(jsInterfaces);
            methodClasses = new ArrayList<>(jsMethods);
            pluginClasses = new ArrayList<>(plugins);
        }
        for (Class<? extends WebComponent> c : componentClasses) {
            WebComponent component = newInstance(c);
            if (component != null) {
                webView.addComponent(component);
            }
        }
        for (Map.Entry<String, Class<?>> entry : interfaceClasses.entrySet()) {
            Object jsInterface = newInstance(entry.getValue());
            if (jsInterface != null) {
                webView.addJavascriptInterface(jsInterface, entry.getKey());
            }
        }
        for (Class<? extends JSMethod> c : methodClasses) {
            JSMethod jsMethod = newInstance(c);
            if (jsMethod != null) {
                webView.addJSMethod(jsMethod);
            }
        }
        for (Class<? extends UriInterceptorAdapter> c : pluginClasses) {
            UriInterceptorAdapter plugin = newInstance(c);
            if (plugin != null) {
                webView.addUriInterceptor(plugin);
            }
        }
    }

    private static <T> T newInstance(Class<T> c) {
        try {
            return c.getConstructor().newInstance();
        } catch (Exception e) {
            AppLogger.error(LogModule.WEBVIEW, e, "Can not create " + c.getName());
            return null;
        }
    }

    /**
     * Opens the url in a page of the container, through the navigation callback given to init.
     */
    public void open(Context context, String url) {
        WebNavigationCallback callback = getNavigationCallback();
        if (callback == null) {
            AppLogger.error(LogModule.WEBVIEW, "WebLauncher is not initialized, url: [%s]", url);
            return;
        }
        callback.openUrl(context, url);
    }

    /**
     * As open, with the page's "type" and "id" extras.
     */
    public void openWithTag(Context context, String url, String type, String id) {
        WebNavigationCallback callback = getNavigationCallback();
        if (callback == null) {
            AppLogger.error(LogModule.WEBVIEW, "WebLauncher is not initialized, url: [%s]", url);
            return;
        }
        callback.openUrl(context, url, type, id);
    }
}
