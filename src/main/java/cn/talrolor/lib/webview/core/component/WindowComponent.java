/*
 * Sets the page's window mode once, when the controller is created, by setting up an immersive
 * activity window and hiding the navigation bar.
 */
package cn.talrolor.lib.webview.core.component;

import android.net.Uri;
import android.support.annotation.Keep;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import cn.talrolor.lib.util.system.DevicesUtils;
import cn.talrolor.lib.util.text.StringUtils;
import cn.talrolor.lib.webview.component.WebController;
import cn.talrolor.lib.webview.component.WebLauncher;
import cn.talrolor.lib.webview.component.jsinterface.SimpleJSInterface;
import cn.talrolor.lib.widget.navigationbar.api.NavigationBar;

/**
 * 页面组件: 窗口模式. 地址参数 wv_immersive=true 或全局 fullScreen: 沉浸式状态栏且没有导航栏;
 * 全局 hideNavBar: 没有导航栏
 */
@Keep
public class WindowComponent extends SimpleJSInterface {

    @Override
    public void onControllerCreate(WebController controller, Uri uri, long eventId) {
        super.onControllerCreate(controller, uri, eventId);
        // The global fullScreen setting decides first; otherwise the address must carry
        // wv_immersive equal to exactly "true", so ?wv_immersive=1 or TRUE leaves the window
        // normal.
        boolean immersive = WebLauncher.getConfig().getFullScreen()
            || (uri != null && "true".equals(StringUtils.getUrlParams(uri.toString()).get("wv_immersive")));
        FragmentActivity activity = controller.getActivity();
        // With no activity, window setup is skipped, but the bar may still be hidden below.
        if (immersive && activity != null) {
            DevicesUtils.initWindow(activity);
        }
        NavigationBar bar = findView(NavigationBar.class);
        // hideNavBar hides the bar without the immersive window, while immersive mode always hides
        // it.
        if (bar != null && (immersive || WebLauncher.getConfig().getHideNavBar())) {
            bar.getView().setVisibility(View.GONE);
        }
    }
}
