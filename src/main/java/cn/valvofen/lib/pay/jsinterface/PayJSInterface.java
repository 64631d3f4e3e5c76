/*
 * Lets page script start payments and get the outcome back. Both entry points log and parse the
 * JSON argument, and a parse failure goes straight back to the page. Otherwise they run the
 * PayManager call through execute, with this object as the PayCallback. onPayComplete then uses
 * execute again to call lib.pay.onPayCallback with success and message, provided the web view is
 * still attached. The pay platform comes from the payPlatform name and defaults to Alipay.
 */
package cn.valvofen.lib.pay.jsinterface;

import android.support.annotation.Keep;
import android.webkit.JavascriptInterface;

import cn.talrolor.lib.util.log.AppLogger;
import cn.talrolor.lib.util.model.LogModule;
import cn.talrolor.lib.util.utils.JsonUtils;
import cn.talrolor.lib.webview.component.WebController;
import cn.talrolor.lib.webview.component.jsinterface.SimpleJSInterface;
import cn.valvofen.lib.pay.PayManager;
import cn.valvofen.lib.pay.api.PayCallback;
import cn.valvofen.lib.pay.model.PayOrder;
import cn.valvofen.lib.pay.model.PayPlatform;

import com.alibaba.fastjson.JSONObject;

/**
 * "pay": 页面发起支付; 结果以 lib.pay.onPayCallback({"success", "message"}) 交给页面
 */
@Keep
public class PayJSInterface extends SimpleJSInterface implements PayCallback {

    /**
     * @param json {"orderId", "payPlatform": "alipay" / "wechat" / "browser" (默认支付宝)}
     */
    @JavascriptInterface
    public void startPay(String json) {
        AppLogger.info(LogModule.PAY, "startPay: [%s]", json);
        final JSONObject param = JsonUtils.parseObject(json, JSONObject.class);
        // Unparsable JSON ends here without calling PayManager, but the page still gets a failure
        // callback.
        if (param == null) {
            onPayComplete(false, "支付参数错误");
            return;
        }
        execute(new Runnable() {
            @Override
            public void run() {
                // The same platform goes into the PayOrder and into startPay, so the two cannot
                // disagree.
                PayPlatform payPlatform = getPayPlatform(param);
                PayManager.getInstance().startPay(getActivity(), payPlatform,
                        new PayOrder(param.getString("orderId"), payPlatform), PayJSInterface.this);
            }
        });
    }

    /**
     * @param json {"api": "ca" 为CA业务, "orderId", "payPlatform", "parameter": 交给 /pay/applyPay 的支付参数
     *             (orderId 或 out_trade_no, orderNo, user_id)}
     */
    @JavascriptInterface
    public void startThirdPartyPay(String json) {
        AppLogger.info(LogModule.PAY, "startThirdPartyPay: [%s]", json);
        final JSONObject param = JsonUtils.parseObject(json, JSONObject.class);
        if (param == null) {
            onPayComplete(false, "支付参数错误");
            return;
        }
        execute(new Runnable() {
            @Override
            public void run() {
                // parameter is passed on as the raw string from the JSON, and a missing key gives
                // null.
                PayManager.getInstance().startThirdPartyPay(getActivity(), param.getString("api"), param.getString("orderId"),
                        getPayPlatform(param), param.getString("parameter"), PayJSInterface.this);
            }
        });
    }

    @Override
    public void onPayComplete(final boolean success, final String message) {
        AppLogger.info(LogModule.PAY, "Pay complete, success: [%s], message: [%s]", success, message);
        execute(new Runnable() {
            @Override
            public void run() {
                WebController controller = getController();
                // With no controller, or once the web view has detached, the result is dropped and
                // no script runs.
                if (controller != null && !isWebViewDetached()) {
                    // The result is built as a JSONObject and serialised, so the message is
                    // escaped into a valid script literal, for example
                    // {"success":true,"message":"..."}.
                    JSONObject result = new JSONObject();
                    result.put("success", success);
                    result.put("message", message);
                    controller.executeScript("lib.pay.onPayCallback(" + result.toJSONString() + ");");
                }
            }
        });
    }

    private static PayPlatform getPayPlatform(JSONObject param) {
        String name = param.getString("payPlatform");
        // Matching ignores case, so "wechat" gives WECHAT. A missing name gives ALIPAY, and an
        // unknown name makes valueOf throw IllegalArgumentException.
        return name != null ? PayPlatform.valueOf(name.toUpperCase()) : PayPlatform.ALIPAY;
    }
}
