/*
 * Holds the fixed interval, in seconds, between pay result queries. getRetryInterval returns 1.0.
 */
package cn.valvofen.lib.pay.config;

/**
 * 支付结果查询的重试间隔
 */
public class PayRetryConfig {
    /**
     * 秒
     */
    private static final float RETRY_INTERVAL = 1.0f;

    public static float getRetryInterval() {
        return RETRY_INTERVAL;
    }
}
