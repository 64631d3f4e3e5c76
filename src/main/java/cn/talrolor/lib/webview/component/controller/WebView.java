/*
 * Wraps one X5 BaseWebView per instance and routes its events. newWebView must come first, since
 * the other methods use the view it creates. config then applies settings, extra headers and the
 * download bridge. URI interceptors and components are kept in lists. PageClient turns navigation
 * and page callbacks into dispatchPageEvent, which notifies interceptors before components, and
 * the controller lifecycle methods forward to every component. Each loop iterates over a copy, so
 * a callback can register more entries without breaking the iteration. onControllerDestroy sets
 * destroyed, clears all lists and destroys the view; executeScript checks that flag before and
 * after switching threads.
 */
package cn.talrolor.lib.webview.component.controller;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.annotation.Keep;
import android.view.View;

import cn.talrolor.lib.util.base.ThreadUtils;
import cn.talrolor.lib.util.log.AppLogger;
import cn.talrolor.lib.util.model.LogModule;
import cn.talrolor.lib.webview.component.WebController;
import cn.talrolor.lib.webview.component.WebLauncher;
import cn.talrolor.lib.webview.component.download.DownloadListener;
import cn.talrolor.lib.webview.component.interceptor.uri.UriInterceptorAdapter;
import cn.talrolor.lib.webview.component.js.JSMethod;
import cn.talrolor.lib.webview.component.js.intercept.JsInterceptListener;
import cn.talrolor.lib.webview.component.jsinterface.WebComponent;
import cn.talrolor.lib.webview.component.model.WebViewConfig;
import cn.talrolor.lib.webview.tbs.BaseWebView;
import cn.talrolor.lib.webview.tbs.JavaScriptService;

import com.sankuai.waimai.router.annotation.RouterService;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 容器的WebView: 创建X5 WebView (BaseWebView), 应用 WebViewConfig, 把页面事件分发给页面组件和地址拦截器,
 * 在页面上执行JS. 通过Router以 "WEBVIEW_TBS" 获取 (TbsServiceLocator), 每次获取都是新的实例.
 */
@Keep
@RouterService(interfaces = WebView.class, key = "WEBVIEW_TBS")
public class WebView {

    /**
     * These codes only tell dispatchPageEvent which callback to call; any value other than started
     * or finished is treated as an error.
     */
    private static final int PAGE_STARTED = 0;
    private static final int PAGE_FINISHED = 1;
    private static final int PAGE_ERROR = 2;

    /**
     * This is null until newWebView runs, and every other method assumes it exists.
     */
    private BaseWebView webView;
    /**
     * This stays null until config is called; loadUrl then loads without extra headers.
     */
    private WebViewConfig config;
    /**
     * Set once by onControllerDestroy and never reset.
     */
    private boolean destroyed;
    /**
     * Components receive events in the order they were registered.
     */
    private final List<WebComponent> components = new ArrayList<>();
    /**
     * Every JSMethod is also added to components, so it receives the page and lifecycle events
     * too.
     */
    private final List<JSMethod> jsMethods = new ArrayList<>();
    private final List<UriInterceptorAdapter> uriInterceptors = new ArrayList<>();

    /**
     * 创建这个WebView所用的X5 WebView; 之后的调用都作用于它. 证书页面的签名接口 (JavaScriptService,
     * window.javascript.jsToOcWithPrams) 加在每个WebView上; context 须是Activity
     */
    public View newWebView(Context context) {
        webView = new BaseWebView(context);
        // The client is set before the view is returned, so page events are routed from the very
        // first load.
        webView.setWebViewClient(new PageClient());
        webView.addJavascriptInterface(new JavaScriptService(webView, context), JavaScriptService.JAVASCRIPT);
        return webView;
    }

    public BaseWebView getView() {
        return webView;
    }

    /**
     * Settings the config does not set (null) keep the WebView's own.
     */
    public void config(WebViewConfig config) {
        this.config = config;
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(config.getJavaScriptEnabled());
        settings.setDomStorageEnabled(config.getDomStorageEnabled());
        settings.setAllowFileAccess(config.getAllowFileAccess());
        settings.setAllowContentAccess(config.getAllowContentAccess());
        settings.setDatabaseEnabled(config.getDatabaseEnabled());
        settings.setGeolocationEnabled(config.getGeolocationEnabled());
        settings.setSaveFormData(config.getSaveFormData());
        settings.setSupportZoom(config.getSupportZoom());
        settings.setBuiltInZoomControls(config.getBuiltInZoomControls());
        settings.setDisplayZoomControls(config.getDisplayZoomControls());
        settings.setLoadWithOverviewMode(config.getLoadWithOverviewMode());
        settings.setUseWideViewPort(config.getUseWideViewPort());
        // A zero or negative text zoom leaves the WebView's current value.
        if (config.getTextZoom() > 0) {
            settings.setTextZoom(config.getTextZoom());
        }
        if (config.getLoadMode() != null) {
            settings.setCacheMode(config.getLoadMode().getValue());
        }
        if (config.getDefaultZoom() != null) {
            // The config's constant must share its name with an X5 constant, because valueOf
            // throws for any other name.
            settings.setDefaultZoom(WebSettings.ZoomDensity.valueOf(config.getDefaultZoom().name()));
        }
        if (config.getColumnMode() != null) {
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.valueOf(config.getColumnMode().name()));
        }
        if (config.getUserAgent() != null) {
            // The config's value is appended after a space to the current user agent rather than
            // replacing it, so each call to config appends it again.
            settings.setUserAgentString(settings.getUserAgentString() + " " + config.getUserAgent());
        }
        final DownloadListener downloadListener = config.getDownloadListener();
        if (downloadListener != null) {
            // Adapts X5's download callback to the library's listener, passing all five arguments
            // through unchanged. Without a listener in the config, any earlier one stays.
            webView.setDownloadListener(new com.tencent.smtt.sdk.DownloadListener() {
                @Override
                public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                    long contentLength) {
                    downloadListener.onDownloadStart(url, userAgent, contentDisposition, mimetype, contentLength);
                }
            });
        }
        if (config.getDebugMode()) {
            // This is a process-wide static switch. A later config with debug mode off does not
            // turn it back off.
            BaseWebView.setWebContentsDebuggingEnabled(true);
        }
    }

    public void addUriInterceptor(UriInterceptorAdapter interceptor) {
        // Interceptors are asked in the order added, and duplicates are not filtered.
        uriInterceptors.add(interceptor);
    }

    /**
     * The component gets this page's events and the controller's hooks from now on.
     */
    public void addComponent(WebComponent component) {
        // There is no duplicate check, so a component added twice receives each event twice.
        components.add(component);
    }

    /**
     * The page reaches the object as window.&lt;name&gt;; a WebComponent also gets the page's hooks.
     */
    public void addJavascriptInterface(Object jsInterface, String name) {
        webView.addJavascriptInterface(jsInterface, name);
        // The object is registered on the page, and also joins components when it is a
        // WebComponent.
        if (jsInterface instanceof WebComponent) {
            addComponent((WebComponent) jsInterface);
        }
    }

    public void addJSMethod(JSMethod jsMethod) {
        jsMethods.add(jsMethod);
        addComponent(jsMethod);
    }

    public List<JSMethod> getJSMethods() {
        // A read-only view of the live list, so it reflects later additions and the clearing on
        // destroy.
        return Collections.unmodifiableList(jsMethods);
    }

    /**
     * Loads with the config's extra headers (WebViewNode puts the common params there).
     */
    public void loadUrl(String url) {
        if (config != null) {
            webView.loadUrl(url, config.getExtraHeaders());
        } else {
            webView.loadUrl(url);
        }
    }

    public void reload() {
        webView.reload();
    }

    public String getUrl() {
        return webView.getUrl();
    }

    /**
     * @return false when there is no page to go back to
     */
    public boolean goBack() {
        // Returns false without navigating when there is no history, which lets the caller handle
        // back itself.
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    /**
     * Runs the script on the page, on the main thread, unless the registered JsInterceptListener
     * refuses it for the page's address or the WebView is destroyed.
     */
    public void executeScript(final String script) {
        // The early check avoids posting work after destroy. The second check inside covers a
        // destroy that happens between posting and running.
        if (destroyed) {
            return;
        }
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                // The listener is looked up when the script runs, so one registered later still
                // applies. A page with no address gives the listener a null Uri.
                JsInterceptListener listener = WebLauncher.getJsInterceptListener();
                String url = webView.getUrl();
                if (listener != null && !listener.shouldExecute(url != null ? Uri.parse(url) : null, script)) {
                    return;
                }
                // The null callback means the script's result is discarded.
                webView.evaluateJavascript(script, null);
            }
        });
    }

    /**
     * Hands every component the controller, then this WebView.
     */
    public void onControllerCreate(WebController controller, Uri uri, long eventId) {
        // Iterating over a copy lets a component register others during the callback; newly added
        // ones are not called in this round.
        for (WebComponent component : new ArrayList<>(components)) {
            component.onControllerCreate(controller, uri, eventId);
            // Each component gets create and then attach before the next component is handled.
            component.onWebViewAttached(this);
        }
    }

    public void onControllerStart(WebController controller) {
        for (WebComponent component : new ArrayList<>(components)) {
            component.onControllerStart(controller);
        }
    }

    public void onControllerStop(WebController controller) {
        for (WebComponent component : new ArrayList<>(components)) {
            component.onControllerStop(controller);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (WebComponent component : new ArrayList<>(components)) {
            component.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Detaches and destroys every component, then the X5 WebView; later calls do nothing.
     */
    public void onControllerDestroy() {
        // Makes a repeated call a no-op, so components are never destroyed twice.
        if (destroyed) {
            return;
        }
        destroyed = true;
        for (WebComponent component : new ArrayList<>(components)) {
            // Each component is detached before it is destroyed. The lists are cleared afterwards
            // so no further events reach them, and the X5 view is destroyed last.
            component.onWebViewDetached();
            component.onControllerDestroy();
        }
        components.clear();
        jsMethods.clear();
        uriInterceptors.clear();
        webView.destroy();
    }

    private class PageClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(com.tencent.smtt.sdk.WebView view, String url) {
            Uri uri = Uri.parse(url);
            for (UriInterceptorAdapter interceptor : new ArrayList<>(uriInterceptors)) {
                // The first interceptor that returns true stops the load and skips the rest.
                if (interceptor.shouldOverrideUrlLoading(WebView.this, uri)) {
                    return true;
                }
            }
            String scheme = uri.getScheme();
            // A missing scheme, or any scheme starting with "http" such as https, loads inside the
            // WebView.
            if (scheme == null || scheme.startsWith("http")) {
                return false;
            }
            // tel:, mailto:, app schemes: handed to the app that handles them
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // NEW_TASK lets the start succeed even when the view's context is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                view.getContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                AppLogger.warn(LogModule.WEBVIEW, "No app for url: [%s]", url);
            }
            // Returns true even when no app matched, so the WebView never tries to load such a
            // scheme itself.
            return true;
        }

        @Override
        public void onPageStarted(com.tencent.smtt.sdk.WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            dispatchPageEvent(PAGE_STARTED, url);
        }

        @Override
        public void onPageFinished(com.tencent.smtt.sdk.WebView view, String url) {
            super.onPageFinished(view, url);
            dispatchPageEvent(PAGE_FINISHED, url);
        }

        /**
         * Called for the main frame only.
         */
        @Override
        public void onReceivedError(com.tencent.smtt.sdk.WebView view, int errorCode, String description,
            String failingUrl) {
            AppLogger.warn(LogModule.WEBVIEW, "Page error [%s] [%s]: [%s]", errorCode, description, failingUrl);
            // The failing address, not the page's current address, is what interceptors and
            // components receive.
            dispatchPageEvent(PAGE_ERROR, failingUrl);
        }
    }

    /**
     * To the URI interceptors first, then the components.
     */
    private void dispatchPageEvent(int event, String url) {
        // A null address is passed on to every listener as a null Uri.
        Uri uri = url != null ? Uri.parse(url) : null;
        for (UriInterceptorAdapter interceptor : new ArrayList<>(uriInterceptors)) {
            if (event == PAGE_STARTED) {
                interceptor.onPageStarted(this, uri);
            } else if (event == PAGE_FINISHED) {
                interceptor.onPageFinished(this, uri);
            } else {
                interceptor.onPageError(this, uri);
            }
        }
        // Components are notified only after every interceptor has seen the event.
        for (WebComponent component : new ArrayList<>(components)) {
            if (event == PAGE_STARTED) {
                component.onPageStarted(this, uri);
            } else if (event == PAGE_FINISHED) {
                component.onPageFinished(this, uri);
            } else {
                component.onPageError(this, uri);
            }
        }
    }
}
