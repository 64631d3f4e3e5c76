/*
 * Stand-in, not the product's code: a small working replacement for WMRouter (com.sankuai.waimai.router),
 * which is not served. Only the members the app calls are here.
 */
package com.sankuai.waimai.router.generated;

/**
 * The classes carrying {@code @RouterService}, as WMRouter's annotation processor would list them.
 * A class that is not in the build is skipped when the services are loaded.
 */
public final class ServiceIndex {

    public static final String[] CLASSES = {
            "cn.talrolor.extension.base.bugly.BuglyNode",
            "cn.talrolor.extension.base.navbar.NavBarNode",
            "cn.talrolor.extension.base.splash.LaunchTimer",
            "cn.talrolor.extension.router.RouterNode",
            "cn.talrolor.lib.webview.component.controller.WebView",
            "cn.talrolor.lib.webview.core.WebViewNode",
            "cn.valvofen.lib.pay.PayNode",
            "cn.valvofen.lib.pdf.PdfNode",
            "cn.valvofen.lib.push.PushNode",
            "com.gardevik.appproduct.application.AppNodeInitializer",
            "com.gardevik.appproduct.application.CrashNodeInitializer",
            "com.gardevik.appproduct.application.EnvNodeInitializer",
            "com.gardevik.appproduct.application.VersionNodeInitializer",
    };

    private ServiceIndex() {
    }
}
