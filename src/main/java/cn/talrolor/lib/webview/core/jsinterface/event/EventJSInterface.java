/*
 * Turns a page's post call into a PageEvent on the default EventBus. EventJSMethod instances
 * subscribe to these events and pass them to their pages.
 */
package cn.talrolor.lib.webview.core.jsinterface.event;

import android.support.annotation.Keep;
import android.webkit.JavascriptInterface;

import cn.talrolor.lib.util.log.AppLogger;
import cn.talrolor.lib.util.model.LogModule;
import cn.talrolor.lib.util.text.StringUtils;
import cn.talrolor.lib.util.utils.JsonUtils;
import cn.talrolor.lib.webview.component.jsinterface.SimpleJSInterface;
import cn.talrolor.lib.webview.core.model.PageEvent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.greenrobot.eventbus.EventBus;

/**
 * "eventBus": 发给所有打开的页面的事件 (EventJSMethod 交给每个页面)
 */
@Keep
public class EventJSInterface extends SimpleJSInterface {

    /**
     * @param json {"name": "...", "data": any JSON value}; without a name nothing is posted
     */
    @JavascriptInterface
    public void post(String json) {
        JSONObject parameter = JsonUtils.parseObject(json, JSONObject.class);
        // A null parse result or an empty name is only logged, so nothing reaches the bus.
        if (parameter == null || StringUtils.isEmpty(parameter.getString("name"))) {
            AppLogger.warn(LogModule.WEBVIEW, "Illegal event: [%s]", json);
            return;
        }
        // data is turned back into JSON text so it can sit in a script as a literal. For example,
        // {"n":1} stays {"n":1} and the string x becomes "x" with its quotes. Absent data becomes
        // null.
        Object data = parameter.get("data");
        EventBus.getDefault().post(new PageEvent(parameter.getString("name"),
            data != null ? JSON.toJSONString(data) : null));
    }
}
