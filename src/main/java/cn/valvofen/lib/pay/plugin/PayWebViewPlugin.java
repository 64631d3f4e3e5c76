/*
 * Hooks URL loading in the web view. Each http or https URL loaded inside an activity is offered
 * to the Alipay SDK's interceptor, and the returned boolean tells the web view whether the SDK
 * took it over. When the SDK finishes an H5 payment, it may report a return URL, which is then
 * loaded in the same web view on the main thread.
 */
package cn.valvofen.lib.pay.plugin;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.support.annotation.Keep;

import cn.talrolor.lib.util.app.AppContext;
import cn.talrolor.lib.util.log.AppLogger;
import cn.talrolor.lib.util.model.LogModule;
import cn.talrolor.lib.util.text.StringUtils;
import cn.talrolor.lib.webview.component.controller.WebView;
import cn.talrolor.lib.webview.component.interceptor.uri.UriInterceptorAdapter;

import com.alipay.sdk.app.H5PayCallback;
import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;

/**
 * 页面中的支付宝H5支付交给支付宝SDK (PayTask.payInterceptorWithUrl) 完成, 之后页面打开其返回地址
 */
@Keep
public class PayWebViewPlugin extends UriInterceptorAdapter {

    @Override
    public boolean shouldOverrideUrlLoading(final WebView webView, Uri uri) {
        Context context = webView.getView().getContext();
        // Other schemes, and views not inside an activity, are left to the web view, because
        // PayTask needs an activity.
        if (!"http".equals(uri.getScheme()) && !"https".equals(uri.getScheme()) || !(context instanceof Activity)) {
            return false;
        }
        // Returns true when the SDK takes the URL over; otherwise the page loads normally.
        return new PayTask((Activity) context).payInterceptorWithUrl(uri.toString(), true, new H5PayCallback() {
            @Override
            public void onPayResult(H5PayResultModel result) {
                AppLogger.info(LogModule.PAY, "Alipay H5 pay result: [%s]", result.getResultCode());
                final String returnUrl = result.getReturnUrl();
                // With no return URL, the page is left as it is.
                if (StringUtils.isNotEmpty(returnUrl)) {
                    // The SDK callback may arrive off the main thread, so the load is posted to
                    // the main handler.
                    AppContext.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl(returnUrl);
                        }
                    });
                }
            }
        });
    }
}
