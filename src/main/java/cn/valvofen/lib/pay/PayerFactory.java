/*
 * Maps a pay platform to a payer. Alipay and WeChat get their own payers, and any other platform
 * gets the nested BrowserPayer, which opens the server's pay address in the app's web page. Each
 * call creates a new payer.
 */
package cn.valvofen.lib.pay;

import cn.talrolor.lib.webview.component.WebLauncher;
import cn.valvofen.lib.pay.alipay.AliPayer;
import cn.valvofen.lib.pay.api.PayResultListener;
import cn.valvofen.lib.pay.api.ThirdPartyPayer;
import cn.valvofen.lib.pay.model.PayParameter;
import cn.valvofen.lib.pay.model.PayPlatform;
import cn.valvofen.lib.pay.wechat.WeChatPayer;

/**
 * 按支付平台取得第三方支付
 */
public class PayerFactory {

    public static ThirdPartyPayer getPayer(PayPlatform payPlatform) {
        switch (payPlatform) {
            case ALIPAY:
                return new AliPayer();
            case WECHAT:
                return new WeChatPayer();
            default:
                // BROWSER lands here, as does any platform not listed above.
                return new BrowserPayer();
        }
    }

    /**
     * 在页面中打开支付地址 (页面上的支付宝H5支付由 PayWebViewPlugin 接管); 回到发起支付的页面时查询支付结果
     */
    private static class BrowserPayer implements ThirdPartyPayer {

        @Override
        public boolean isInstalled() {
            // Needs no other app, so it always reports itself as available.
            return true;
        }

        @Override
        public void pay(PayParameter payParameter, PayResultListener listener) {
            // payInfo is used as the address. The listener is not called here and only supplies
            // the activity to open from.
            WebLauncher.getInstance().open(listener.getActivity(), payParameter.getPayInfo());
        }
    }
}
