package cn.talrolor.lib.webview.component.js;

import cn.talrolor.lib.webview.component.jsinterface.WebComponent;

/**
 * JS方法对象: 原生调用页面的 lib.&lt;namespace&gt;.&lt;callback&gt;(...) 方法; 通过 WebLauncher.registerJSMethod
 * 注册, 每个页面各有一个实例 (WebView.getJSMethods)
 */
public interface JSMethod extends WebComponent {
}
