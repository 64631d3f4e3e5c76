/*
 * Hosts one web page inside a fragment. onCreateView inflates the layout and adds a navigation bar
 * when WebLauncher has a NavigationBarFactory. It puts the WebView from TbsServiceLocator into the
 * content frame, configures it, installs WebLauncher's components and then loads the url from the
 * arguments. The fragment passes its start, stop, view destruction and activity results on to that
 * WebView. The WebController methods let installed components drive the page, its loading and
 * error views and its navigation bar. The webView field is set only in onCreateView, so several
 * methods check it for null before use.
 */
package cn.talrolor.lib.webview.core.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.talrolor.lib.webview.component.WebController;
import cn.talrolor.lib.webview.component.WebLauncher;
import cn.talrolor.lib.webview.component.controller.WebView;
import cn.talrolor.lib.webview.component.js.JSMethod;
import cn.talrolor.lib.webview.component.model.WebViewIntentParameter;
import cn.talrolor.lib.webview.core.R;
import cn.talrolor.lib.webview.core.TbsServiceLocator;
import cn.talrolor.lib.webview.core.jsmethod.SystemJSMethod;
import cn.talrolor.lib.widget.errorview.ErrorView;
import cn.talrolor.lib.widget.loading.LoadingView;
import cn.talrolor.lib.widget.navigationbar.NavigationBarStyler;
import cn.talrolor.lib.widget.navigationbar.api.NavigationBar;
import cn.talrolor.lib.widget.navigationbar.api.NavigationBarFactory;
import cn.talrolor.lib.widget.navigationbar.component.NavigationComponent;
import cn.talrolor.lib.widget.navigationbar.view.NavigationBarView;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个H5页面: 导航栏 (WebLauncher 的 NavigationBarFactory), X5 WebView, 加载中和加载失败视图.
 * 参数: "url" 页面地址, "hasBottomView" 页面在原生底部Tab之上 (没有返回按钮).
 * 每个页面都有 WebLauncher 中注册的全部组件、JS接口、JS方法和插件的实例.
 */
@Keep
public class WebViewFragment extends Fragment implements WebController {

    /**
     * Set in onCreateView. onStart, onStop and onDestroyView use it without a null check, so they
     * assume onCreateView has already run.
     */
    private WebView webView;
    /**
     * Stays null when WebLauncher has no NavigationBarFactory, and getNavigationComponents then
     * returns an empty list.
     */
    private NavigationBar navigationBar;
    private LoadingView loadingView;
    private ErrorView errorView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager adds the returned root to
        // the container itself.
        View root = inflater.inflate(R.layout.lib_webview_core_fragment_webview, container, false);
        WebViewIntentParameter parameter = new WebViewIntentParameter(this);
        Bundle arguments = getArguments();
        // Missing arguments count as no bottom view, so the back button stays visible.
        boolean hasBottomView = arguments != null && arguments.getBoolean("hasBottomView");
        createNavigationBar((FrameLayout) root.findViewById(R.id.lib_webview_core_navbar_fl), hasBottomView);

        loadingView = (LoadingView) root.findViewById(R.id.lib_webview_component_fragment_loading);
        errorView = (ErrorView) root.findViewById(R.id.lib_webview_component_fragment_errorview);
        // A click on the error view goes through reload(), which hides the error view before
        // reloading.
        errorView.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reload();
            }
        });

        // This one WebView object also receives the lifecycle calls below. The view it creates is
        // added at index 0 of the content frame, beneath any children the frame already holds.
        webView = TbsServiceLocator.getTbsService();
        FrameLayout content = (FrameLayout) root.findViewById(R.id.lib_webview_core_content_fl);
        content.addView(webView.newWebView(getActivity()), 0,
            new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // Configuration and component installation come before onControllerCreate. That call gets
        // this fragment, the parameter's uri and the activity-based event id. Only after it is a
        // url loaded, and with no url nothing loads.
        webView.config(WebLauncher.getConfig());
        WebLauncher.installComponents(webView);
        webView.onControllerCreate(this, parameter.getUri(), getEventId());
        if (parameter.getUrl() != null) {
            webView.loadUrl(parameter.getUrl());
        }
        return root;
    }

    /**
     * Leaves navigationBar null when no factory is registered. Otherwise it adds the bar at full
     * width and its own height. It styles the bar from the factory's config only when the bar is a
     * NavigationBarView, and hides the back button for pages above a bottom tab bar.
     */
    private void createNavigationBar(FrameLayout container, boolean hasBottomView) {
        NavigationBarFactory factory = WebLauncher.getNavigationBarFactory();
        if (factory == null) {
            return;
        }
        navigationBar = factory.createNavigationBar(getActivity());
        container.addView(navigationBar.getView(),
            new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        if (navigationBar instanceof NavigationBarView) {
            NavigationBarStyler.apply(getActivity(), (NavigationBarView) navigationBar, factory.getConfig());
        }
        if (hasBottomView) {
            navigationBar.getBackButton().setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        webView.onControllerStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        webView.onControllerStop(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        webView.onControllerDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The null check covers a result that arrives when onCreateView has not run.
        if (webView != null) {
            webView.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The page's own answer to the back key: the page's SystemJSMethod when the page asked for
     * the key, else the page's history.
     *
     * @return false when the activity should go back itself
     */
    public boolean onBackPressed() {
        if (webView == null) {
            return false;
        }
        // Every SystemJSMethod is asked in turn, and the first that returns true consumes the key.
        // Otherwise the result is whatever goBack returns.
        for (JSMethod jsMethod : webView.getJSMethods()) {
            if (jsMethod instanceof SystemJSMethod && ((SystemJSMethod) jsMethod).onBackPressed()) {
                return true;
            }
        }
        return webView.goBack();
    }

    public String getCurrentUrl() {
        return webView != null ? webView.getUrl() : null;
    }

    @Override
    public List<NavigationComponent> getNavigationComponents() {
        List<NavigationComponent> components = new ArrayList<>();
        if (navigationBar != null) {
            components.add(navigationBar);
        }
        return components;
    }

    @Override
    public WebView getWebView() {
        return webView;
    }

    @Override
    public long getEventId() {
        // Uses the activity's identity hash, so all fragments in one activity share an event id.
        // It is 0 when the fragment is detached and getActivity() returns null.
        return System.identityHashCode(getActivity());
    }

    @Override
    public void executeScript(String script) {
        if (webView != null) {
            webView.executeScript(script);
        }
    }

    @Override
    public void reload() {
        // Does nothing before onCreateView has run. After it, errorView is also set, because both
        // fields are assigned there.
        if (webView != null) {
            errorView.setVisibility(View.GONE);
            webView.reload();
        }
    }

    @Override
    public void close() {
        FragmentActivity activity = getActivity();
        // A registered activity stays open, so close does nothing there. A detached fragment does
        // nothing either.
        if (activity != null && !WebLauncher.isRegisteredActivity(activity)) {
            activity.finish();
        }
    }

    @Override
    public void setLoadingVisible(boolean visible) {
        // The null checks let components call these before onCreateView has set the views.
        if (loadingView != null) {
            loadingView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void setErrorVisible(boolean visible) {
        if (errorView != null) {
            errorView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
