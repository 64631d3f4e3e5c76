/*
 * Sets up the shared web view launcher when this app module is created, and supplies the callbacks
 * the launcher uses afterwards. Only in the main process, onCreate builds one WebViewConfig with
 * user agent, cookie domain, download handler, common request headers and zoom level. It passes
 * that config with a navigator to WebLauncher.init, then registers components, named JS interfaces
 * and JS method classes, and last the navigation bar factory. The nested navigator picks the
 * portrait or landscape web activity from substrings of the url and clears stored auth data for
 * login urls. The interceptor refuses scripts whose source host differs from the H5 host.
 */
package cn.talrolor.lib.webview.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;

import cn.talrolor.container.module.AppServiceContract;
import cn.talrolor.container.module.BaseAppModule;
import cn.talrolor.lib.util.activity.ActivityTracker;
import cn.talrolor.lib.util.app.AppContext;
import cn.talrolor.lib.util.log.AppLogger;
import cn.talrolor.lib.util.model.LogModule;
import cn.talrolor.lib.util.params.ContainerHelper;
import cn.talrolor.lib.util.system.SystemUtils;
import cn.talrolor.lib.util.text.StringUtils;
import cn.talrolor.lib.util.utils.AuthStorage;
import cn.talrolor.lib.util.utils.DomainManager;
import cn.talrolor.lib.webview.component.WebLauncher;
import cn.talrolor.lib.webview.component.WebNavigationCallback;
import cn.talrolor.lib.webview.component.download.DownloadListener;
import cn.talrolor.lib.webview.component.js.intercept.JsInterceptListener;
import cn.talrolor.lib.webview.component.model.WebViewConfig;
import cn.talrolor.lib.webview.component.model.ZoomLevel;
import cn.talrolor.lib.webview.core.activity.AbstractWebViewActivity;
import cn.talrolor.lib.webview.core.activity.DefaultWebViewActivity;
import cn.talrolor.lib.webview.core.activity.LandScapeActivity;
import cn.talrolor.lib.webview.core.component.ChromeClientComponent;
import cn.talrolor.lib.webview.core.component.LogComponent;
import cn.talrolor.lib.webview.core.component.WebClientComponent;
import cn.talrolor.lib.webview.core.component.WindowComponent;
import cn.talrolor.lib.webview.core.jsinterface.auth.AuthJSInterface;
import cn.talrolor.lib.webview.core.jsinterface.debug.DebugJSInterface;
import cn.talrolor.lib.webview.core.jsinterface.event.EventJSInterface;
import cn.talrolor.lib.webview.core.jsinterface.loading.LoadingJSInterface;
import cn.talrolor.lib.webview.core.jsinterface.navbar.NavbarBackButtonJSInterface;
import cn.talrolor.lib.webview.core.jsinterface.navbar.NavbarJSInterface;
import cn.talrolor.lib.webview.core.jsinterface.navbar.NavbarRightButtonJSInterface;
import cn.talrolor.lib.webview.core.jsinterface.navbar.NavbarTitleJSInterface;
import cn.talrolor.lib.webview.core.jsinterface.page.PageJSInterface;
import cn.talrolor.lib.webview.core.jsinterface.statusbar.StatusbarJSInterface;
import cn.talrolor.lib.webview.core.jsinterface.system.AppSystemJSInterface;
import cn.talrolor.lib.webview.core.jsinterface.toast.ToastJSInterface;
import cn.talrolor.lib.webview.core.jsinterface.videoplayer.VideoPlayerJSInterface;
import cn.talrolor.lib.webview.core.jsmethod.EventJSMethod;
import cn.talrolor.lib.webview.core.jsmethod.NavbarJSMethod;
import cn.talrolor.lib.webview.core.jsmethod.PageJSMethod;
import cn.talrolor.lib.webview.core.jsmethod.SystemJSMethod;
import cn.valvofen.lib.contacts.jsinterface.ContactJSInterface;
import cn.valvofen.lib.contacts.jsmethod.ContactsJsHandler;

import com.sankuai.waimai.router.annotation.RouterService;

import java.util.Map;

/**
 * Registered with the router as an AppServiceContract implementation.
 */
@RouterService(interfaces = AppServiceContract.class)
public class WebViewNode extends BaseAppModule {

    @Override
    public void onCreate(Application application, String appProcessName, boolean isMainProcess) {
        super.onCreate(application, appProcessName, isMainProcess);
        // Other processes get only the base class setup; nothing in this module configures
        // WebLauncher, registers interfaces or installs the interceptor for them.
        if (!isMainProcess) {
            return;
        }
        AppLogger.info(LogModule.WEBVIEW, "WebViewNode begin initialization");
        // Wall-clock time around the setup steps is logged in milliseconds; for example, t1 = 1000
        // and t2 = 1042 logs [42].
        long t1 = System.currentTimeMillis();

        // 配置WebView
        configWebView();
        // 注册外部调用的实现类[JS或java]
        registerComponents();
        // 配置全局导航栏
        WebLauncher.setNavigationBarFactory(new NavbarConfigProvider());

        long t2 = System.currentTimeMillis();
        AppLogger.info(LogModule.WEBVIEW,
            "WebViewNode complete initialization, it takes [%s] MS", String.valueOf((t2 - t1)));
    }

    /**
     * 配置WebView，初始化容器
     */
    private void configWebView() {
        // The config is built once here, and every step before build() adds to this same builder.
        WebViewConfig.Builder configBuilder = new WebViewConfig.Builder();

        String userAgent = DomainManager.getUserAgent();
        String cookieDomain = DomainManager.getCookieDomain();

        configBuilder.setUserAgent(userAgent)
            .setCookieDomain(cookieDomain)
            .setDownloadListener(new DownloadHandler());

        // 设置公用参数
        setCookies(configBuilder);

        // Zoom is chosen from the screen density at the moment the module is created.
        setDefaultZoom(configBuilder);

        // build() runs only after the headers and zoom are set, so both are part of the config
        // passed to init.
        WebViewConfig viewConfig = configBuilder.build();

        // init receives the config and the navigator together; the JS intercept listener is set
        // right after, before registerComponents runs.
        WebLauncher.init(viewConfig, new WebViewNavigator());
        WebLauncher.setJsInterceptListener(new JsInterceptor());
    }

    /**
     * 注册外部调用的类[比如:JS或java]
     */
    private void registerComponents() {
        // Four component classes are registered by class. JS interfaces follow, each under its own
        // string key, and the JS method classes come last.
        WebLauncher.registerComponent(LogComponent.class);
        WebLauncher.registerComponent(WindowComponent.class);
        WebLauncher.registerComponent(WebClientComponent.class);
        WebLauncher.registerComponent(ChromeClientComponent.class);
        // 导航栏
        WebLauncher.registerJSInterface("navbar", NavbarJSInterface.class);
        WebLauncher.registerJSInterface("navbar_title", NavbarTitleJSInterface.class);
        WebLauncher.registerJSInterface("navbar_back_button", NavbarBackButtonJSInterface.class);
        WebLauncher.registerJSInterface("navbar_right_button", NavbarRightButtonJSInterface.class);
        // 页面
        WebLauncher.registerJSInterface("page", PageJSInterface.class);
        WebLauncher.registerJSInterface("appStatusbar", StatusbarJSInterface.class);
        // 系统
        WebLauncher.registerJSInterface("appSystem", AppSystemJSInterface.class);
        // EventBus
        WebLauncher.registerJSInterface("eventBus", EventJSInterface.class);
        // Toast
        WebLauncher.registerJSInterface("toast", ToastJSInterface.class);
        // 权限
        WebLauncher.registerJSInterface("auth", AuthJSInterface.class);
        // 视频
        WebLauncher.registerJSInterface("appVideoPlayer", VideoPlayerJSInterface.class);
        // 调试
        WebLauncher.registerJSInterface("appDebug", DebugJSInterface.class);
        // 加载中
        WebLauncher.registerJSInterface("appLoading", LoadingJSInterface.class);
        // 通讯录
        WebLauncher.registerJSInterface("appContacts", ContactJSInterface.class);

        // 注册JS调用的方法
        WebLauncher.registerJSMethod(NavbarJSMethod.class);
        WebLauncher.registerJSMethod(PageJSMethod.class);
        WebLauncher.registerJSMethod(SystemJSMethod.class);
        WebLauncher.registerJSMethod(EventJSMethod.class);
        WebLauncher.registerJSMethod(ContactsJsHandler.class);

    }

    private void setCookies(WebViewConfig.Builder builder) {
        // Each entry of the common parameter map becomes a request header with the same key and
        // value; nothing is stored as a cookie in this method, and an empty map adds no headers.
        Map<String, String> cookies = ContainerHelper.getCommonParams(AppContext.getContext());
        for (Map.Entry<String, String> entry : cookies.entrySet()) {
            builder.putHeader(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Picks a zoom level by exact match on the top activity's densityDpi: high, xhigh and TV give
     * FAR, low gives CLOSE, and medium or any other value gives MEDIUM. For example, a 480 dpi
     * screen matches none of the listed values and gets MEDIUM. With no top activity the metrics
     * come from the application context's resources.
     */
    private void setDefaultZoom(WebViewConfig.Builder builder) {
        DisplayMetrics metric2 = new DisplayMetrics();

        Activity activity = ActivityTracker.getInstance().getCurrentActivity();
        if (activity != null) {
            // getMetrics fills the local DisplayMetrics in place from the top activity's default
            // display.
            activity.getWindowManager().getDefaultDisplay().getMetrics(metric2);
        } else {
            // setTo copies the resource metrics into the local object rather than holding the
            // resources' own instance.
            metric2.setTo(AppContext.getContext().getResources().getDisplayMetrics());
        }
        int density = metric2.densityDpi;
        if (density == DisplayMetrics.DENSITY_HIGH) {
            builder.setDefaultZoom(ZoomLevel.FAR);
        } else if (density == DisplayMetrics.DENSITY_MEDIUM) {
            builder.setDefaultZoom(ZoomLevel.MEDIUM);
        } else if (density == DisplayMetrics.DENSITY_LOW) {
            builder.setDefaultZoom(ZoomLevel.CLOSE);
        } else if (density == DisplayMetrics.DENSITY_XHIGH) {
            builder.setDefaultZoom(ZoomLevel.FAR);
        } else if (density == DisplayMetrics.DENSITY_TV) {
            builder.setDefaultZoom(ZoomLevel.FAR);
        } else {
            builder.setDefaultZoom(ZoomLevel.MEDIUM);
        }
    }

    /**
     * 启动WebView页面; 登录页会清除已保存的登录信息并使用底部弹出动画
     */
    private static void goLoginPage(String url, Context activity, Intent intent) {
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
        // is not an Activity, so the flag is added only in that case.
        if (!(activity instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        // Login is detected by a plain substring test on the whole url, so a query value
        // containing login also matches. The type and id extras are then set to login, replacing
        // any values put earlier.
        if (url.contains("login")) {
            intent.putExtra("type", "login");
            intent.putExtra("id", "login");
            // Token, user info, login flag and user id are cleared to empty strings before the
            // page starts.
            AuthStorage.setAuthToken("");
            AuthStorage.setUserInfo("");
            AuthStorage.setLogin("");
            AuthStorage.setUserId("");
            activity.startActivity(intent);
            // The bottom-in and bottom-out transition can only be applied through an Activity, so
            // other contexts start with the default animation.
            if (activity instanceof Activity) {
                ((Activity) activity).overridePendingTransition(R.anim.anim_bottom_in, R.anim.anim_bottom_out);
            }
        } else {
            activity.startActivity(intent);
        }

    }

    private static class WebViewNavigator implements WebNavigationCallback {

        @Override
        public void openUrl(Context context, String url) {
            // The context argument is not used; the intent is built from and started by the
            // tracker's current context. Any exception thrown inside is printed and swallowed, so
            // the caller gets no failure signal.
            try {
                Log.d("前端跳转路径url:", url);
                Context activity = ActivityTracker.getInstance().getCurrentContext();
                Intent intent;
                // The test is case-sensitive: "horizontal" in lower case or "Landscape" with a
                // capital L. For example, a url ending in ?mode=horizontal opens
                // LandScapeActivity.
                if (url.contains("horizontal") || url.contains("Landscape")) {
                    intent = new Intent(activity, LandScapeActivity.class);
                } else {
                    intent = new Intent(activity, DefaultWebViewActivity.class);
                }
                // When the parsed query map holds type = video, the intent gets extra type
                // "video". With no type entry no type extra is set here, though goLoginPage may
                // still set one for a login url.
                Map query = StringUtils.getUrlParams(url);
                if (query != null && query.get("type") != null) {
                    Log.d("拼接的参数", "" + (String) query.get("type"));
                    intent.putExtra("type", "" + (String) query.get("type"));
                }
                intent.putExtra("url", url);
                // The url extra is always set before handing off, so the started activity can read
                // it even for login pages.
                goLoginPage(url, activity, intent);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void openUrl(Context context, String url, String type, String id) {
            // Unlike the two-argument form, this overload has no try/catch. It always sets the
            // type and id extras, even when the given values are null.
            Context activity = ActivityTracker.getInstance().getCurrentContext();
            Intent intent2;
            if (url.contains("horizontal") || url.contains("Landscape")) {
                intent2 = new Intent(activity, LandScapeActivity.class);
            } else {
                intent2 = new Intent(activity, DefaultWebViewActivity.class);
            }
            intent2.putExtra("url", url);
            intent2.putExtra("type", type);
            intent2.putExtra("id", id);
            goLoginPage(url, activity, intent2);

        }

        @Override
        public boolean isWebViewActivity(Activity activity) {
            // Only instances of AbstractWebViewActivity or its subclasses count as web view pages.
            if (activity instanceof AbstractWebViewActivity) {
                return true;
            }
            return false;
        }

        @Override
        public String getCurrentUrl(Activity activity) {
            String url = null;
            // Any other activity, or null, yields a null url.
            if (activity instanceof AbstractWebViewActivity) {
                url = ((AbstractWebViewActivity) activity).getCurrentUrl();
            }
            return url;
        }

        @Override
        public void gotoLogin(String type, String id) {
            // Both branches log, close every tracked activity and open the H5 login url through
            // the registered navigation callback with the given type and id. The stored user id
            // and token are cleared only after that call returns.
            Activity activity = ActivityTracker.getInstance().getCurrentActivity();
            // 先查看当前最顶层Activity是否是WebView页面
            if (activity != null && WebLauncher.getNavigationCallback()
                .isWebViewActivity(activity)) {
                AppLogger.info(LogModule.NETWORK, "Goto login page");
                ActivityTracker.getInstance()
                    .finishAllActivities();
                WebLauncher.getNavigationCallback()
                    .openUrl(AppContext.getContext(), DomainManager.getH5LoginUrl(), type, id);
            } else {
                AppLogger.info(LogModule.NETWORK, "Goto login page");
                ActivityTracker.getInstance()
                    .finishAllActivities();
                WebLauncher.getNavigationCallback()
                    .openUrl(AppContext.getContext(), DomainManager.getH5LoginUrl(), type, id);
            }
            // 删除已经保存的userID
            AuthStorage.setUserId("");
            // 删除已经保存的token
            AuthStorage.setAuthToken("");
        }
    }

    private static class DownloadHandler implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
            long contentLength) {
            AppLogger.info(LogModule.WEBVIEW, "Download url: [%s], mimetype: [%s], contentLength: [%s]", url, mimetype,
                contentLength);

            // Every download url, whether it ends in .apk or not, is handed to SystemUtils.openUrl
            // with the same three arguments.
            if (url.endsWith(".apk")) {
                SystemUtils.openUrl(AppContext.getContext(), url, true);
            } else {
                SystemUtils.openUrl(AppContext.getContext(), url, true);
            }
        }
    }

    private static class JsInterceptor implements JsInterceptListener {

        @Override
        public boolean shouldExecute(Uri sourceUrl, String js) {
            // A script is allowed when its source url is null or has no host. Otherwise the host
            // must exactly equal the host of the H5 base url, re-read from DomainManager on each
            // call; for example, a source host cdn.a.com against an H5 host a.com is refused and
            // logged.
            if (sourceUrl != null) {
                // 获取js文件的域名
                String jsFileDomain = sourceUrl.getHost();
                String h5Domain = Uri.parse(DomainManager.getH5Url("")).getHost();
                if (jsFileDomain != null && !jsFileDomain.equals(h5Domain)) {
                    AppLogger.warn(LogModule.WEBVIEW, "JS was intercepted, sourceURL: [%s], js: [%s]", sourceUrl, js);
                    return false;
                }
            }
            return true;
        }
    }
}
