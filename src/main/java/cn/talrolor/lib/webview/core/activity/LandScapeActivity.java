package cn.talrolor.lib.webview.core.activity;

/**
 * 横屏的Web容器页面 (地址含 "horizontal" 或 "Landscape" 时打开; 横屏由Manifest设置)
 */
public class LandScapeActivity extends AbstractWebViewActivity {
}
