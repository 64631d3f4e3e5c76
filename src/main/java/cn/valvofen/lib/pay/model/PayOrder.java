/*
 * Immutable pair of order id and pay platform, used to place the order and to build the
 * PayParameter from the server's reply.
 */
package cn.valvofen.lib.pay.model;

import android.support.annotation.Keep;

/**
 * 待支付的订单: 订单号与支付平台
 */
@Keep
public class PayOrder {
    private final String orderId;
    private final PayPlatform payPlatform;

    public PayOrder(String orderId, PayPlatform payPlatform) {
        this.orderId = orderId;
        this.payPlatform = payPlatform;
    }

    public String getOrderId() {
        return orderId;
    }

    public PayPlatform getPayPlatform() {
        return payPlatform;
    }

    @Override
    public String toString() {
        // Used in logs and shows both fields.
        return "PayOrder{orderId=" + orderId + ", payPlatform=" + payPlatform + "}";
    }
}
