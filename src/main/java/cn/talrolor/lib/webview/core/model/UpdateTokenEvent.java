/*
 * Holds one login token, fixed in the constructor and read back through getToken. Nothing checks
 * it, so a null token is passed on as null.
 */
package cn.talrolor.lib.webview.core.model;

import android.support.annotation.Keep;

/**
 * EventBus事件: 把当前的登录token交给打开的H5页面 (auth 接口以 lib.auth.onUpdateTokenCallback 通知页面)
 */
@Keep
public class UpdateTokenEvent {

    private final String token;

    public UpdateTokenEvent(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
