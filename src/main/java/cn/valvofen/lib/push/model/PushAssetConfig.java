/*
 * Model for the push settings file, holding appId and appKey.
 */
package cn.valvofen.lib.push.model;

import android.support.annotation.Keep;

import cn.talrolor.lib.util.text.StringUtils;

/**
 * <p>推送配置文件 config_push.json</p>
 */
@Keep
public class PushAssetConfig {
    private String appId;
    private String appKey;

    /**
     * Both appId and appKey must be present; one missing or empty value makes the whole config
     * invalid.
     */
    public boolean isValid() {
        return StringUtils.isNotEmpty(appId) && StringUtils.isNotEmpty(appKey);
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }
}
