/*
 * Bean for the WeChat appId read from config_pay.json. isValid depends on the appId being
 * non-empty.
 */
package cn.valvofen.lib.pay.model;

import android.support.annotation.Keep;

import cn.talrolor.lib.util.text.StringUtils;

/**
 * 支付配置文件 config_pay.json: 微信支付的 appId
 */
@Keep
public class PayAssetConfig {
    private String appId;

    public boolean isValid() {
        return StringUtils.isNotEmpty(appId);
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }
}
