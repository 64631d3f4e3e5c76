package cn.talrolor.lib.webview.component;

import android.support.v4.app.FragmentActivity;

import cn.talrolor.lib.webview.component.controller.WebView;
import cn.talrolor.lib.widget.navigationbar.component.NavigationComponent;

import java.util.List;

/**
 * 一个H5页面的控制器 (WebViewFragment): 页面的Activity、导航栏、WebView以及对页面的操作
 */
public interface WebController {

    FragmentActivity getActivity();

    /**
     * The page's navigation parts (its navigation bar), looked up by class with SimpleJSInterface.findView.
     */
    List<NavigationComponent> getNavigationComponents();

    WebView getWebView();

    /**
     * Shared by every page of one host activity: a native event that carries it reaches only
     * that activity's pages.
     */
    long getEventId();

    void executeScript(String script);

    void reload();

    /**
     * Finishes the page's activity, unless that activity is one registered with
     * WebLauncher.registerActivityName (a native screen hosting the page).
     */
    void close();

    void setLoadingVisible(boolean visible);

    void setErrorVisible(boolean visible);
}
