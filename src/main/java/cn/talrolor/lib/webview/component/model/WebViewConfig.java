/*
 * Holds the global WebView settings, built through the nested Builder. Callers chain Builder
 * setters, each returning the same Builder, then call build, which copies every Builder field into
 * a new WebViewConfig through the constructor. The config exposes only getters, so its values stay
 * as built, except that extraHeaders shares the Builder's map. Any setter left uncalled keeps its
 * Builder default, and reference fields with no default stay null. getExtraHeaders hands out a
 * fresh copy of the header map on each call.
 */
package cn.talrolor.lib.webview.component.model;

import java.util.HashMap;
import java.util.Map;

import cn.talrolor.lib.webview.component.download.DownloadListener;

/**
 * WebView全局配置
 */

public class WebViewConfig {

    /** 是否支持缩放 */
    private boolean supportZoom;
    /** Whether to allow the WebView to access file data */
    private boolean allowFileAccess;
    /** 是否使用适用于WebStorage的DOM存储API。 */
    private boolean domStorageEnabled;
    /** 是否启使用JS */
    private boolean javaScriptEnabled;
    /** 是否使用内置的缩放和缩小控制 */
    private boolean builtInZoomControls;
    /** 是否显示屏幕上的缩放控件 */
    private boolean displayZoomControls;
    /** 缩放质量百分比 */
    private int textZoom;
    /** 是否采用缩小比例的概览模式加载页面 */
    private boolean loadWithOverviewMode;
    /** 默认缩放级别 */
    private ZoomLevel defaultZoom;
    /** 是否支持使用Html的<meta>标签的viewport元标记 */
    private boolean useWideViewPort;
    /** 是否启用ContentProvider内容访问 */
    private boolean allowContentAccess;
    /** 是否启用此WebView中的数据库API */
    private boolean databaseEnabled;
    /** 是否启用地理定位 */
    private boolean geolocationEnabled;
    /** 是否保存表单数据 */
    private boolean saveFormData;
    /** 是否启用下拉刷新 */
    private boolean pullToRefreshEnabled;
    /** 是否处于调试模式 */
    private boolean debugMode;
    /** 加载方式 */
    private CacheMode loadMode;
    /** 分栏模式 */
    private ColumnMode columnMode;
    /** 下载监听器 */
    private DownloadListener downloadListener;
    /** user-agent字符串 */
    private String userAgent;
    /** 全局额外的header字段 */
    private Map<String, String> extraHeaders;
    /** 全局Cookie的域名 */
    private String cookieDomain;
    /** 是否隐藏Container顶部的导航栏 */
    private boolean hideNavBar;
    /** 是否使用沉浸模式 */
    private boolean fullScreen;

    /**
     * Copies each Builder field one to one. extraHeaders is assigned by reference, so headers put
     * on the same Builder after build still appear in this config, and two configs built from one
     * Builder share one map. Being public, the constructor can also be called with a Builder
     * directly instead of through build.
     */
    public WebViewConfig(Builder builder) {
        supportZoom = builder.supportZoom;
        allowFileAccess = builder.allowFileAccess;
        domStorageEnabled = builder.domStorageEnabled;
        javaScriptEnabled = builder.javaScriptEnabled;
        builtInZoomControls = builder.builtInZoomControls;
        displayZoomControls = builder.displayZoomControls;
        textZoom = builder.textZoom;
        loadWithOverviewMode = builder.loadWithOverviewMode;
        defaultZoom = builder.defaultZoom;
        useWideViewPort = builder.useWideViewPort;
        allowContentAccess = builder.allowContentAccess;
        databaseEnabled = builder.databaseEnabled;
        geolocationEnabled = builder.geolocationEnabled;
        saveFormData = builder.saveFormData;
        pullToRefreshEnabled = builder.pullToRefreshEnabled;
        debugMode = builder.debugMode;
        loadMode = builder.loadMode;
        columnMode = builder.columnMode;
        downloadListener = builder.downloadListener;
        userAgent = builder.userAgent;
        extraHeaders = builder.extraHeaders;
        cookieDomain = builder.cookieDomain;
        hideNavBar = builder.hideNavBar;
        fullScreen = builder.fullScreen;
    }

    public boolean getSupportZoom() {
        return supportZoom;
    }

    public boolean getAllowFileAccess() {
        return allowFileAccess;
    }

    public boolean getDomStorageEnabled() {
        return domStorageEnabled;
    }

    public boolean getJavaScriptEnabled() {
        return javaScriptEnabled;
    }

    public boolean getBuiltInZoomControls() {
        return builtInZoomControls;
    }

    public boolean getDisplayZoomControls() {
        return displayZoomControls;
    }

    public int getTextZoom() {
        return textZoom;
    }

    public boolean getLoadWithOverviewMode() {
        return loadWithOverviewMode;
    }

    public ZoomLevel getDefaultZoom() {
        return defaultZoom;
    }

    public boolean getUseWideViewPort() {
        return useWideViewPort;
    }

    public boolean getAllowContentAccess() {
        return allowContentAccess;
    }

    public boolean getDatabaseEnabled() {
        return databaseEnabled;
    }

    public boolean getGeolocationEnabled() {
        return geolocationEnabled;
    }

    public boolean getSaveFormData() {
        return saveFormData;
    }

    public boolean getPullToRefreshEnabled() {
        return pullToRefreshEnabled;
    }

    public boolean getDebugMode() {
        return debugMode;
    }

    public CacheMode getLoadMode() {
        return loadMode;
    }

    public ColumnMode getColumnMode() {
        return columnMode;
    }

    public DownloadListener getDownloadListener() {
        return downloadListener;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public Map<String, String> getExtraHeaders() {
        // Returns a new HashMap on each call, so callers can add or remove entries without
        // changing the stored headers. extraHeaders is never null when built through the Builder,
        // since the Builder's map starts empty and is never replaced.
        return new HashMap<>(extraHeaders);
    }

    public String getCookieDomain() {
        return cookieDomain;
    }

    public boolean getHideNavBar() {
        return hideNavBar;
    }

    public boolean getFullScreen() {
        return fullScreen;
    }

    /**
     * Collects settings with defaults. Zoom, DOM storage, JavaScript, content and database access,
     * geolocation, form saving and pull to refresh start on. File access, debug mode, hidden
     * navbar and full screen start off. Every setter stores its argument without a check and
     * returns this for chaining.
     */
    public static class Builder {

        private boolean supportZoom = true;
        private boolean allowFileAccess = false;
        private boolean domStorageEnabled = true;
        private boolean javaScriptEnabled = true;
        private boolean builtInZoomControls = true;
        private boolean displayZoomControls = true;
        /**
         * Zero is the default text zoom. No check keeps it in any range, so whatever int
         * setTextZoom receives reaches the config unchanged.
         */
        private int textZoom = 0;
        private boolean loadWithOverviewMode = true;
        /**
         * Stays null unless setDefaultZoom is called, so getDefaultZoom can return null.
         */
        private ZoomLevel defaultZoom;
        private boolean useWideViewPort = true;
        private boolean allowContentAccess = true;
        private boolean databaseEnabled = true;
        private boolean geolocationEnabled = true;
        private boolean saveFormData = true;
        private boolean pullToRefreshEnabled = true;
        private boolean debugMode = false;
        /**
         * Defaults to LOAD_NO_CACHE; setCacheMode accepts null without a check.
         */
        private CacheMode loadMode = CacheMode.LOAD_NO_CACHE;
        private ColumnMode columnMode = ColumnMode.NARROW_COLUMNS;
        /**
         * downloadListener, userAgent and cookieDomain have no default and stay null unless set.
         */
        private DownloadListener downloadListener;
        private String userAgent;
        /**
         * Starts empty and is never replaced; putHeader only adds to it.
         */
        private Map<String, String> extraHeaders = new HashMap<>();
        private String cookieDomain;
        private boolean hideNavBar = false;
        private boolean fullScreen = false;

        public Builder setSupportZoom(boolean supportZoom) {
            this.supportZoom = supportZoom;
            return this;
        }

        public Builder setAllowFileAccess(boolean allowFileAccess) {
            this.allowFileAccess = allowFileAccess;
            return this;
        }

        public Builder setDomStorageEnabled(boolean domStorageEnabled) {
            this.domStorageEnabled = domStorageEnabled;
            return this;
        }

        public Builder setJavaScriptEnabled(boolean javaScriptEnabled) {
            this.javaScriptEnabled = javaScriptEnabled;
            return this;
        }

        public Builder setBuiltInZoomControls(boolean builtInZoomControls) {
            this.builtInZoomControls = builtInZoomControls;
            return this;
        }

        public Builder setDisplayZoomControls(boolean displayZoomControls) {
            this.displayZoomControls = displayZoomControls;
            return this;
        }

        public Builder setTextZoom(int textZoom) {
            this.textZoom = textZoom;
            return this;
        }

        public Builder setLoadWithOverviewMode(boolean loadWithOverviewMode) {
            this.loadWithOverviewMode = loadWithOverviewMode;
            return this;
        }

        public Builder setDefaultZoom(ZoomLevel defaultZoom) {
            this.defaultZoom = defaultZoom;
            return this;
        }

        public Builder setUseWideViewPort(boolean useWideViewPort) {
            this.useWideViewPort = useWideViewPort;
            return this;
        }

        public Builder setAllowContentAccess(boolean allowContentAccess) {
            this.allowContentAccess = allowContentAccess;
            return this;
        }

        public Builder setDatabaseEnabled(boolean databaseEnabled) {
            this.databaseEnabled = databaseEnabled;
            return this;
        }

        public Builder setGeolocationEnabled(boolean geolocationEnabled) {
            this.geolocationEnabled = geolocationEnabled;
            return this;
        }

        public Builder setSaveFormData(boolean saveFormData) {
            this.saveFormData = saveFormData;
            return this;
        }

        public Builder setPullToRefreshEnabled(boolean pullToRefreshEnabled) {
            this.pullToRefreshEnabled = pullToRefreshEnabled;
            return this;
        }

        public Builder setDebugMode(boolean debugMode) {
            this.debugMode = debugMode;
            return this;
        }

        public Builder setCacheMode(CacheMode loadMode) {
            this.loadMode = loadMode;
            return this;
        }

        /**
         * A null argument is stored as given, replacing the NARROW_COLUMNS default.
         */
        public Builder setColumnMode(ColumnMode columnMode) {
            this.columnMode = columnMode;
            return this;
        }

        public Builder setDownloadListener(DownloadListener downloadListener) {
            this.downloadListener = downloadListener;
            return this;
        }

        public Builder setUserAgent(String userAgent) {
            this.userAgent = userAgent;
            return this;
        }

        /**
         * Adds one header to the shared map. A repeated key replaces the earlier value, so the
         * last call wins: putHeader("a","1") then putHeader("a","2") leaves a=2.
         */
        public Builder putHeader(String key, String value) {
            extraHeaders.put(key, value);
            return this;
        }

        public Builder setCookieDomain(String cookieDomain) {
            this.cookieDomain = cookieDomain;
            return this;
        }

        public Builder setHideNavBar(boolean hideNavBar) {
            this.hideNavBar = hideNavBar;
            return this;
        }

        public Builder setFullScreen(boolean fullScreen) {
            this.fullScreen = fullScreen;
            return this;
        }

        /**
         * Each call makes a new WebViewConfig from the Builder's current state. Scalar fields are
         * copied at that moment, while the header map stays shared.
         */
        public WebViewConfig build() {
            return new WebViewConfig(this);
        }
    }
}
