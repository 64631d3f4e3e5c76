/*
 * Mutable holder for the push service's appId and appKey, with no checks of its own.
 */
package cn.valvofen.lib.push;

/**
 * <p>推送配置: 小米推送的 appId 与 appKey</p>
 */
public class PushConfig {
    private String appId;
    private String appKey;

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
