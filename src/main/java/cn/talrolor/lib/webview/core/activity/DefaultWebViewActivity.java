package cn.talrolor.lib.webview.core.activity;

/**
 * Web容器的默认页面 (竖屏)
 */
public class DefaultWebViewActivity extends AbstractWebViewActivity {
}
