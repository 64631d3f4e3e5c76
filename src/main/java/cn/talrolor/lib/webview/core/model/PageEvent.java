/*
 * Holds one page-to-page event: a name and optional JSON text. Both are set once in the
 * constructor and only read after that.
 */
package cn.talrolor.lib.webview.core.model;

import android.support.annotation.Keep;

/**
 * EventBus事件: 一个H5页面通过 eventBus 接口发给所有打开的页面的事件
 */
@Keep
public class PageEvent {

    private final String name;
    /** JSON text, or null */
    private final String data;

    public PageEvent(String name, String data) {
        this.name = name;
        this.data = data;
    }

    public String getName() {
        return name;
    }

    public String getData() {
        return data;
    }
}
