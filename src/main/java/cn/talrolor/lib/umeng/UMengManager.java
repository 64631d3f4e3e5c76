/*
 * Singleton that sends counting events to MobclickAgent with the application context from
 * AppContext. Two methods pass an event id chosen by the caller, one of them with attributes. The
 * login and news methods use fixed event ids with the source as the label.
 */
package cn.talrolor.lib.umeng;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.Map;

import cn.talrolor.lib.util.app.AppContext;

/**
 * 友盟统计: 点击、登录提示和标讯订阅的计数事件
 */
public class UMengManager {

    /** 未登录时弹出登录提示, label 为来源入口 */
    static final String EVENT_LOGIN = "page_login_window";
    /** 标讯订阅入口, label 为来源页面 */
    static final String EVENT_NEWS = "btn_news_subscribe";

    private static final UMengManager instance = new UMengManager();

    private UMengManager() {
    }

    public static UMengManager getInstance() {
        return instance;
    }

    public void addClickSuccessNumber(String eventId) {
        MobclickAgent.onEvent(context(), eventId);
    }

    public void addClickTypeSuccessNumber(String eventId, Map<String, String> attributes) {
        MobclickAgent.onEvent(context(), eventId, attributes);
    }

    public void addLoginSuccessNumber(String source) {
        MobclickAgent.onEvent(context(), EVENT_LOGIN, source);
    }

    public void addNewsSuccessNumber(String source) {
        MobclickAgent.onEvent(context(), EVENT_NEWS, source);
    }

    /**
     * AppContext.init must have run before any event is sent, so that this context is set.
     */
    private static Context context() {
        return AppContext.getContext();
    }
}
