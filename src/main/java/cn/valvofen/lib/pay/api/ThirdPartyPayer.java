/*
 * A pay platform: reports whether it can be used on this device and starts a payment for the given
 * parameters, taking its activity from the listener.
 */
package cn.valvofen.lib.pay.api;

import cn.valvofen.lib.pay.model.PayParameter;

/**
 * 第三方支付平台
 */
public interface ThirdPartyPayer {

    boolean isInstalled();

    void pay(PayParameter payParameter, PayResultListener listener);
}
