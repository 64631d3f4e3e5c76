/*
 * Bridges native tab clicks into a web page. Each instance registers with the default EventBus
 * when its controller is created and unregisters when it is destroyed. Between those calls, every
 * TabClickEvent with the same event id becomes a call to the matching lib.appTab function in the
 * page's JavaScript.
 */
package com.gardevik.appproduct.jsmethod;

import android.net.Uri;
import android.support.annotation.Keep;

import cn.talrolor.lib.util.log.AppLogger;
import cn.talrolor.lib.util.model.LogModule;
import cn.talrolor.lib.webview.component.jsmethod.BaseJSMethod;
import cn.talrolor.lib.webview.component.WebController;

import com.gardevik.appproduct.model.TabClickEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 项目定制JS方法对象：主应用Tab操作
 */
@Keep
public class AppTabJSMethod extends BaseJSMethod {

    @Override
    public void onControllerCreate(WebController controller, Uri uri, long eventId) {
        super.onControllerCreate(controller, uri, eventId);
        // Must stay paired with the unregister in onControllerDestroy; otherwise the bus keeps
        // this object and keeps delivering clicks after the page is gone.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onControllerDestroy() {
        super.onControllerDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onReceiveTabClickEvent(TabClickEvent event) {
        // 只处理当前JS方法对象对应的页面所触发的Event
        if (event.getEventId() == getEventId()) {
            AppLogger.info(LogModule.APP, "Receive TabClickEvent, event: [%s]", event);
            // Tab types other than HOME, MSG and ME fall to the default branch and are ignored.
            switch (event.getTabType()) {
                case HOME:
                    onHomeTabClickCallback();
                    break;

                case MSG:
                    onMsgTabClickCallback();
                    break;

                case ME:
                    onMeTabClickCallback();
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * 通知JS方法对象: 主应用首页Tab被点击
     */
    public void onHomeTabClickCallback() {
        // The script is a fixed string, so every click of this tab calls the same global page
        // function with no arguments.
        executeScript("lib.appTab.onHomeTabClickCallback();");
    }

    /**
     * 通知JS方法对象: 主应用消息Tab被点击
     */
    public void onMsgTabClickCallback() {
        executeScript("lib.appTab.onMsgTabClickCallback();");
    }

    /**
     * 通知JS方法对象: 主应用 Me Tab被点击
     */
    public void onMeTabClickCallback() {
        executeScript("lib.appTab.onMeTabClickCallback();");
    }
}
