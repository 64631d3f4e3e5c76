/*
 * Implements the pay server contract against the app's own API and serves as its own PayService.
 * Order placement and result queries go to fixed API paths. Both responses are read through
 * getSuccessData, which yields the data object only when the top-level success flag is true and
 * null on a parse failure. The order's pay data is read from data under the lower-case platform
 * name.
 */
package cn.valvofen.lib.pay.valvofen;

import cn.talrolor.lib.util.utils.DomainManager;
import cn.valvofen.lib.pay.api.PayHandler;
import cn.valvofen.lib.pay.api.PayService;
import cn.valvofen.lib.pay.model.PayOrder;
import cn.valvofen.lib.pay.model.PayParameter;
import cn.valvofen.lib.pay.model.PayQueryResult;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * 应用后台的支付接口.
 * 下单 (POST /pay/getThirdPartyOrder): data 含 goodsType 与各平台的支付数据 (alipay 订单串, wechat 支付请求, browser 支付地址);
 * 查询 (POST /pay/queryPayResult?orderId=): data.paid 为 true 即已支付
 */
public class ValvofenPayHandler implements PayHandler, PayService {

    @Override
    public PayService getPayService() {
        return this;
    }

    @Override
    public String getThirdPartyOrderUrl(PayOrder order) {
        return DomainManager.getApiUrl("/pay/getThirdPartyOrder");
    }

    @Override
    public PayParameter parseThirdPartyOrder(PayOrder order, String response) {
        JSONObject data = getSuccessData(response);
        // The key is the platform name in lower case, so WECHAT reads data.wechat. A missing key
        // or a failed response gives null.
        String payInfo = data != null ? data.getString(order.getPayPlatform().name().toLowerCase()) : null;
        if (payInfo == null) {
            return null;
        }
        // goodsType is read with fastjson's getIntValue, which gives 0 when the key is absent.
        return new PayParameter(order.getOrderId(), order.getPayPlatform(), data.getIntValue("goodsType"), payInfo);
    }

    @Override
    public String getQueryResultUrl(PayParameter payParameter) {
        return DomainManager.getApiUrl("/pay/queryPayResult");
    }

    @Override
    public boolean isQuerySuccess(PayParameter payParameter, String response) {
        JSONObject data = getSuccessData(response);
        // Counts as paid only when data.paid is true and data.orderId matches this order, so a
        // reply about another order is not taken as success.
        return data != null && data.getBooleanValue("paid")
                && payParameter.getOrderId().equals(data.getString("orderId"));
    }

    @Override
    public PayQueryResult queryOrder(PayOrder order) {
        // Always a failed result, carrying the message for the case where no payer callback
        // arrived.
        return new PayQueryResult(false, "未收到支付结果");
    }

    private static JSONObject getSuccessData(String response) {
        try {
            // Malformed JSON throws and is caught below, giving null just like a failed response.
            JSONObject json = JSON.parseObject(response);
            return json != null && json.getBooleanValue("success") ? json.getJSONObject("data") : null;
        } catch (Exception e) {
            return null;
        }
    }
}
