/*
 * Gives access to the PayService used to talk to the payment server.
 */
package cn.valvofen.lib.pay.api;

/**
 * 支付处理: 提供所对接服务端的支付服务
 */
public interface PayHandler {

    PayService getPayService();
}
