/*
 * Lets a web page open the live room screen by passing JSON. Parsing and launching run through
 * SimpleJSInterface's execute. The intent starts from whatever activity ActivityTracker reports as
 * current. Input that fails to parse or fails isValid shows an "invalid parameters" dialog
 * instead.
 */
package com.gardevik.appproduct.jsinterface;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.Keep;
import android.webkit.JavascriptInterface;

import cn.talrolor.lib.util.activity.ActivityTracker;
import cn.talrolor.lib.util.log.AppLogger;
import cn.talrolor.lib.util.model.LogModule;
import cn.talrolor.lib.util.utils.JsonUtils;
import cn.talrolor.lib.util.ui.MessageDialog;
import cn.talrolor.lib.webview.component.jsinterface.SimpleJSInterface;

import com.gardevik.appproduct.activity.LiveActivity;
import com.gardevik.appproduct.model.bean.goLivePageJSParameter;

@Keep
public class LiveJSInterface extends SimpleJSInterface {

    /**
     * 打开直播
     */
    @JavascriptInterface
    public void goLiveRoom(final String json) {
        AppLogger.debug(LogModule.HOME, "打开直播json: [%s]", json);
        execute(new Runnable() {
            @Override
            public void run() {
                goLivePageJSParameter parameter = JsonUtils.parseObject(json, goLivePageJSParameter.class);
                Activity activity = ActivityTracker.getInstance().getCurrentActivity();
                if (parameter != null && parameter.isValid()) {
                    Intent intent = new Intent(activity, LiveActivity.class);
                    intent.putExtra("path",parameter.getPath());
                    intent.putExtra("title", parameter.getTitle());
                    // Every occurrence of "horizontal" is removed from the query. For example,
                    // "mode=horizontal&id=5" becomes "mode=&id=5".
                    intent.putExtra("query", parameter.getQuery().replace("horizontal",""));
                    intent.putExtra("bidSectionCode", parameter.getBidCode());
                    intent.putExtra("telephone", parameter.getTelephone());
                    activity.startActivity(intent);
                } else {
                    MessageDialog.show(activity, "参数不合法", false);
                }
            }
        });
    }
}
