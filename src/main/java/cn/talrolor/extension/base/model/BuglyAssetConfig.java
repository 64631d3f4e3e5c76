/*
 * A data holder for one setting; @Keep keeps its names through code shrinking.
 */
package cn.talrolor.extension.base.model;

import android.support.annotation.Keep;

import cn.talrolor.lib.util.text.StringUtils;

/**
 * assets/config_bugly.json: Bugly 的 appId
 */
@Keep
public class BuglyAssetConfig {

    private String appId;

    public boolean isValid() {
        // The config is valid only when StringUtils.isEmpty reports appId as not empty.
        return !StringUtils.isEmpty(appId);
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }
}
