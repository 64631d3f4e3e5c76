/*
 * Alipay pay parameters: the shared PayParameter fields with the platform fixed to ALIPAY, plus an
 * order number and a user id.
 */
package cn.valvofen.lib.pay.alipay;

import android.support.annotation.Keep;

import cn.valvofen.lib.pay.model.PayParameter;
import cn.valvofen.lib.pay.model.PayPlatform;

/**
 * 支付宝支付参数: payInfo 为服务端签好的订单串
 */
@Keep
public class AliPayParameter extends PayParameter {
    private final String orderNo;
    private final String userId;

    public AliPayParameter(String orderId, int goodsType, String payInfo, String orderNo, String userId) {
        // The platform is fixed here, so this type never carries any platform other than ALIPAY.
        super(orderId, PayPlatform.ALIPAY, goodsType, payInfo);
        this.orderNo = orderNo;
        this.userId = userId;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getUserId() {
        return userId;
    }
}
