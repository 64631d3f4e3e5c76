package cn.valvofen.lib.pay.api;

import android.app.Activity;

import cn.valvofen.lib.pay.model.PayParameter;
import cn.valvofen.lib.pay.model.PayQueryResult;

/**
 * 第三方支付结果监听
 */
public interface PayResultListener {

    /**
     * @param result 第三方支付返回的结果数据 (支付宝: 其 result 字段)
     */
    void onPayResult(PayParameter payParameter, PayQueryResult payQueryResult, String result);

    /**
     * 调起第三方支付的页面
     */
    Activity getActivity();
}
