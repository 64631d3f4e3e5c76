package cn.valvofen.lib.push.model;

import java.util.Map;

/**
 * <p>推送消息</p>
 */
public class PushMessage {
    private Map<String, String> extra;

    public Map<String, String> getExtra() {
        return extra;
    }

    public void setExtra(Map<String, String> extra) {
        this.extra = extra;
    }
}
