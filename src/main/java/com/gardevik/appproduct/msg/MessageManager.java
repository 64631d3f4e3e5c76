package com.gardevik.appproduct.msg;

import android.support.annotation.NonNull;

import cn.talrolor.lib.network.net.http.HttpMethod;
import cn.talrolor.lib.network.net.http.HttpResponse;
import cn.talrolor.lib.network.net.request.Request;
import cn.talrolor.lib.network.net.request.RequestCallback;
import cn.talrolor.lib.util.log.AppLogger;
import cn.talrolor.lib.util.model.LogModule;
import cn.talrolor.lib.util.utils.AuthStorage;
import cn.talrolor.lib.util.utils.DomainManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.greenrobot.eventbus.EventBus;

/**
 * 消息管理: 请求未读消息, 以 MessageEvent 通知首页与消息页
 */
public class MessageManager {
    private static final MessageManager INSTANCE = new MessageManager();

    private MessageManager() {
    }

    public static MessageManager getInstance() {
        return INSTANCE;
    }

    /**
     * 请求未读消息数; 未读总数为 data.secretaryBacklogNum
     */
    public void requestUnReadMsgCount() {
        String url = DomainManager.getApiUrl("/message/getMessageInfo?userId=" + AuthStorage.getUserId());
        new Request.RequestBuilder()
                .url(url)
                .method(HttpMethod.HttpGet)
                .requireAuth(true)
                .tag("requestUnReadMsgCountApi")
                .callback(new RequestCallback() {
                    @Override
                    public void onResponse(@NonNull Request request, @NonNull HttpResponse response) {
                        super.onResponse(request, response);
                        AppLogger.log(LogModule.HOME, "未读消息返回[%s]", response.getBody());
                        try {
                            JSONObject object = response.isSuccess() ? JSON.parseObject(response.getBody()) : null;
                            JSONObject data = object == null ? null : object.getJSONObject("data");
                            if (data != null) {
                                EventBus.getDefault().post(new MessageEvent(data.getIntValue("secretaryBacklogNum"), data.toJSONString()));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .build()
                .execute();
    }
}
