package cn.valvofen.lib.pay.model;

/**
 * 支付平台
 */
public enum PayPlatform {
    /**
     * 支付宝 (PayTask)
     */
    ALIPAY,
    /**
     * 微信 (IWXAPI)
     */
    WECHAT,
    /**
     * 在页面中打开支付地址
     */
    BROWSER
}
