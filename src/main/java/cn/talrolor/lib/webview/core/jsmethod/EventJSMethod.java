/*
 * Delivers every PageEvent on the default EventBus to this page as a script call while the page's
 * controller lives. Registration happens in onControllerCreate and ends in onControllerDestroy.
 */
package cn.talrolor.lib.webview.core.jsmethod;

import android.net.Uri;
import android.support.annotation.Keep;

import cn.talrolor.lib.webview.component.WebController;
import cn.talrolor.lib.webview.component.jsmethod.BaseJSMethod;
import cn.talrolor.lib.webview.core.model.PageEvent;

import com.alibaba.fastjson.JSON;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 页面之间的事件: 每个打开的页面收到 eventBus.post 发出的事件, 以 lib.eventBus.onReceiveEventCallback(name, data)
 */
@Keep
public class EventJSMethod extends BaseJSMethod {

    @Override
    public void onControllerCreate(WebController controller, Uri uri, long eventId) {
        super.onControllerCreate(controller, uri, eventId);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onControllerDestroy() {
        super.onControllerDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceivePageEvent(PageEvent event) {
        // name is quoted by JSON.toJSONString, while data is already JSON text and goes in as it
        // is. For example, name a with data {"x":1} gives lib.eventBus.onReceiveEventCallback("a",
        // {"x":1}). Absent data becomes the literal null.
        executeScript("lib.eventBus.onReceiveEventCallback(%s, %s);", JSON.toJSONString(event.getName()),
            event.getData() != null ? event.getData() : "null");
    }
}
