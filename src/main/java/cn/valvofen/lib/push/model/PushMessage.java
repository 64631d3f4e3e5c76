/*
 * Push message fields: alias, topic, user account, text and an extra map. Only extra can be read
 * back here; the other fields are set-only.
 */
package cn.valvofen.lib.push.model;

import java.util.Map;

/**
 * <p>推送消息</p>
 */
public class PushMessage {
    private String alias;
    private String topic;
    private String userAccount;
    private String message;
    /**
     * Extra key/value pairs carried with the message; stays null if never set.
     */
    private Map<String, String> extra;

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Map<String, String> getExtra() {
        return extra;
    }

    public void setExtra(Map<String, String> extra) {
        this.extra = extra;
    }
}
