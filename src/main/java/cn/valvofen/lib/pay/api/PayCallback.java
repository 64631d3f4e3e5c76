package cn.valvofen.lib.pay.api;

/**
 * 支付结果回调 (交给发起支付的页面)
 */
public interface PayCallback {

    /**
     * @param success 是否已支付
     * @param message 提示信息
     */
    void onPayComplete(boolean success, String message);
}
