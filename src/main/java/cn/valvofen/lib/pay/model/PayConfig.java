/*
 * Maps each pay platform to its app id. getAppId returns null for a platform never set, and
 * setting a platform again replaces its id.
 */
package cn.valvofen.lib.pay.model;

import java.util.EnumMap;
import java.util.Map;

/**
 * 支付配置: 各支付平台的应用id
 */
public class PayConfig {
    private final Map<PayPlatform, String> appIds = new EnumMap<>(PayPlatform.class);

    public void setAppId(PayPlatform payPlatform, String appId) {
        appIds.put(payPlatform, appId);
    }

    public String getAppId(PayPlatform payPlatform) {
        return appIds.get(payPlatform);
    }
}
