/*
 * Reacts to push-library callbacks and to login. The registration id is stored and then sent to
 * the server whenever a login token exists, so an id received before login is sent again on the
 * LoginCompleteEvent. An arrived notification only refreshes the unread count for a logged-in
 * user, and a tapped one opens an H5 page or the message screen. The constructor registers the
 * instance with EventBus, which is how login events reach it.
 */
package com.gardevik.appproduct.push;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.NonNull;

import cn.talrolor.lib.network.net.http.ContentType;
import cn.talrolor.lib.network.net.http.HttpBody;
import cn.talrolor.lib.network.net.http.HttpMethod;
import cn.talrolor.lib.network.net.http.HttpResponse;
import cn.talrolor.lib.network.net.request.Request;
import cn.talrolor.lib.network.net.request.RequestCallback;
import cn.talrolor.lib.util.activity.ActivityTracker;
import cn.talrolor.lib.util.app.AppContext;
import cn.talrolor.lib.util.log.AppLogger;
import cn.talrolor.lib.util.model.LogModule;
import cn.talrolor.lib.util.text.StringUtils2;
import cn.talrolor.lib.util.utils.AuthStorage;
import cn.talrolor.lib.util.utils.DomainManager;
import cn.talrolor.lib.util.utils.JsonUtils;
import cn.talrolor.lib.webview.component.WebLauncher;
import cn.talrolor.lib.webview.core.model.LoginCompleteEvent;
import cn.valvofen.lib.push.model.PushMessage;
import cn.valvofen.lib.push.receiver.PushReceiver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.gardevik.appproduct.activity.MsgActivity;
import com.gardevik.appproduct.constant.AppConstant;
import com.gardevik.appproduct.model.bean.PushRegidBean;
import com.gardevik.appproduct.msg.MessageManager;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 推送接收: 保存并上传推送注册id (登录后再次上传, 服务端据此绑定当前设备, 成功后记下登录标识
 * 以便单端登录校验), 消息到达时刷新未读数, 点击消息时打开其页面
 */
public class AppPushReceiver implements PushReceiver {

    public AppPushReceiver() {
        EventBus.getDefault().register(this);
    }

    @Override
    public void onRegisterSuccess(String regId) {
        // Stored first, so that a later upload triggered by login can read it even when this
        // upload is skipped for lack of a token.
        AuthStorage.setRegId(regId);
        uploadRegId();
    }

    @Override
    public void onNotificationArrived(PushMessage message) {
        if (AuthStorage.isLoggedIn()) {
            MessageManager.getInstance().requestUnReadMsgCount();
        }
    }

    /**
     * 附加字段 url 为H5页面路径时打开该页面, 否则打开消息页
     */
    @Override
    public void onReceivePush(PushMessage message) {
        Map<String, String> extra = message.getExtra();
        String url = extra == null ? null : extra.get("url");
        Activity activity = ActivityTracker.getInstance().getCurrentActivity();
        // With no tracked activity the application context is used. Starting the message screen
        // from that non-activity context needs FLAG_ACTIVITY_NEW_TASK, which is set below.
        Context context = activity != null ? activity : AppContext.getContext();
        // A non-empty url is passed through DomainManager.getH5Url to build the address that is
        // opened.
        if (!StringUtils2.isEmpty(url)) {
            WebLauncher.getInstance().open(context, DomainManager.getH5Url(url));
        } else {
            Intent intent = new Intent(context, MsgActivity.class);
            if (activity == null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    @Subscribe
    public void onReceiveLoginCompleteEvent(LoginCompleteEvent e) {
        uploadRegId();
    }

    /**
     * 已登录时上传推送注册id
     */
    private void uploadRegId() {
        // Captured so the callback can check that the login which sent the request is still the
        // current one.
        final String token = AuthStorage.getAuthToken();
        if (StringUtils2.isEmpty(token)) {
            return;
        }
        String regId = AuthStorage.getRegId();
        // A missing reg id is sent as an empty string rather than skipped.
        String jsonData = JsonUtils.toJson(new PushRegidBean("android", "0", AuthStorage.getUserId(), "" + Build.BRAND, regId == null ? "" : regId));
        AppLogger.info(LogModule.PUSH, "上传regid: [%s]", jsonData);
        new Request.RequestBuilder().url(DomainManager.getApiUrl(AppConstant.SAVEREGID)).method(HttpMethod.HttpPost)
                .body(HttpBody.create(ContentType.JSON, jsonData)).tag("uploadPushTokenApi").requireAuth(true)
                .callback(new RequestCallback() {
                    @Override
                    public void onResponse(@NonNull Request request, @NonNull HttpResponse response) {
                        super.onResponse(request, response);
                        AppLogger.info(LogModule.PUSH, "上传结果: [%s]", response.getBody());
                        JSONObject object = response.isSuccess() ? JSON.parseObject(response.getBody()) : null;
                        // The login marker is set only if the HTTP call succeeded, the body's
                        // success field is true (a missing field reads as false), and the token
                        // has not changed meanwhile. A reply that arrives after logout or after
                        // another login leaves it untouched.
                        if (object != null && object.getBooleanValue("success") && token.equals(AuthStorage.getAuthToken())) {
                            AuthStorage.setLogin("login");
                        }
                    }
                }).build().execute();
    }
}
