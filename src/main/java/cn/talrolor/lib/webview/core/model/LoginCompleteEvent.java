package cn.talrolor.lib.webview.core.model;

import android.support.annotation.Keep;

/**
 * EventBus事件: H5登录页通过 auth 接口完成登录, 登录信息已保存 (AuthStorage)
 */
@Keep
public class LoginCompleteEvent {
}
