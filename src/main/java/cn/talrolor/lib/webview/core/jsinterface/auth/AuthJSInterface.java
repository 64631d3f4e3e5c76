/*
 * Bridges login between the page and the app. login parses the page's JSON, writes the token, user
 * id, user info and a login flag to AuthStorage, and posts LoginCompleteEvent through execute.
 * getToken reads the token back. Between onControllerCreate and onControllerDestroy the object is
 * registered on the default EventBus. Each UpdateTokenEvent it receives on the main thread is
 * passed to the page as lib.auth.onUpdateTokenCallback, with the token JSON-encoded.
 */
package cn.talrolor.lib.webview.core.jsinterface.auth;

import android.net.Uri;
import android.support.annotation.Keep;
import android.webkit.JavascriptInterface;

import cn.talrolor.lib.util.log.AppLogger;
import cn.talrolor.lib.util.model.LogModule;
import cn.talrolor.lib.util.text.StringUtils;
import cn.talrolor.lib.util.utils.AuthStorage;
import cn.talrolor.lib.util.utils.JsonUtils;
import cn.talrolor.lib.webview.component.WebController;
import cn.talrolor.lib.webview.component.jsinterface.SimpleJSInterface;
import cn.talrolor.lib.webview.core.model.LoginCompleteEvent;
import cn.talrolor.lib.webview.core.model.UpdateTokenEvent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * "auth": H5登录页交来的登录信息; 当前token (UpdateTokenEvent) 以 lib.auth.onUpdateTokenCallback(token) 交给页面
 */
@Keep
public class AuthJSInterface extends SimpleJSInterface {

    /**
     * Stores what the login page hands over and posts LoginCompleteEvent.
     *
     * @param json {"token", "userId", "userInfo": the user's JSON (as /cuser/getMyUserById gives it)};
     *             without a token nothing is stored
     */
    @JavascriptInterface
    public void login(String json) {
        JSONObject parameter = JsonUtils.parseObject(json, JSONObject.class);
        // A null parse result or an empty token rejects the call before anything is written, so a
        // rejected call leaves the stored login untouched.
        if (parameter == null || StringUtils.isEmpty(parameter.getString("token"))) {
            AppLogger.warn(LogModule.WEBVIEW, "Illegal login: [%s]", json);
            return;
        }
        AuthStorage.setAuthToken(parameter.getString("token"));
        // userId and userInfo are stored as given, and are null when the JSON lacks them.
        AuthStorage.setUserId(parameter.getString("userId"));
        AuthStorage.setUserInfo(parameter.getString("userInfo"));
        AuthStorage.setLogin("1");
        AppLogger.info(LogModule.WEBVIEW, "Login complete, userId: [%s]", parameter.getString("userId"));
        execute(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new LoginCompleteEvent());
            }
        });
    }

    @JavascriptInterface
    public String getToken() {
        return AuthStorage.getAuthToken();
    }

    @Override
    public void onControllerCreate(WebController controller, Uri uri, long eventId) {
        super.onControllerCreate(controller, uri, eventId);
        // Paired with the unregister in onControllerDestroy. Without that pairing the object would
        // stay subscribed after its page is gone.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onControllerDestroy() {
        super.onControllerDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveUpdateTokenEvent(UpdateTokenEvent event) {
        WebController controller = getController();
        // Skips pages with no controller or a detached WebView. JSON.toJSONString quotes the
        // token, so abc becomes "abc", and a null token becomes null in the script.
        if (controller != null && !isWebViewDetached()) {
            controller.executeScript("lib.auth.onUpdateTokenCallback(" + JSON.toJSONString(event.getToken()) + ");");
        }
    }
}
