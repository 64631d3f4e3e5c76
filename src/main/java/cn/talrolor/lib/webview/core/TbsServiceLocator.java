/*
 * Fetches the WebView service that is registered with the WMRouter service loader under the name
 * WEBVIEW_TBS.
 */
package cn.talrolor.lib.webview.core;

import com.sankuai.waimai.router.Router;

import cn.talrolor.lib.webview.component.controller.WebView;

/**
 * 通过Router获取TBS WebView服务
 */

public class TbsServiceLocator {

    private static final String SERVICE_NAME = "WEBVIEW_TBS";

    public static WebView getTbsService() {
        return Router.getService(WebView.class, SERVICE_NAME);
    }
}
