/*
 * Immutable holder of what a payer needs: order id, platform, goods type and the server's pay
 * data. ValvofenPayHandler builds it from the order response. AliPayer and WeChatPayer read
 * payInfo, and BrowserPayer opens it as an address.
 */
package cn.valvofen.lib.pay.model;

import android.support.annotation.Keep;

/**
 * 调起第三方支付的参数: 订单号, 平台, 商品类型 (0: CA业务), 服务端给出的支付数据
 * (支付宝的订单串, 微信的支付请求JSON, 或浏览器打开的支付地址)
 */
@Keep
public class PayParameter {
    private final String orderId;
    private final PayPlatform payPlatform;
    private final int goodsType;
    private final String payInfo;

    public PayParameter(String orderId, PayPlatform payPlatform, int goodsType, String payInfo) {
        this.orderId = orderId;
        this.payPlatform = payPlatform;
        this.goodsType = goodsType;
        this.payInfo = payInfo;
    }

    public String getOrderId() {
        return orderId;
    }

    public PayPlatform getPayPlatform() {
        return payPlatform;
    }

    public int getGoodsType() {
        return goodsType;
    }

    public String getPayInfo() {
        return payInfo;
    }

    @Override
    public String toString() {
        // payInfo is left out, so logs show which order was paid but not the pay data itself.
        return "PayParameter{orderId=" + orderId + ", payPlatform=" + payPlatform + ", goodsType=" + goodsType + "}";
    }
}
