/*
 * Stand-in, not the product's code: a small working replacement for WMRouter (com.sankuai.waimai.router),
 * which is not served. Only the members the app calls are here.
 */
package com.sankuai.waimai.router.components;

/** The router's error logger; in debug mode an error is thrown again. */
public class DefaultLogger {

    public final void onError(Throwable t) {
        handleError(t);
    }

    protected void handleError(Throwable e) {
        if (com.sankuai.waimai.router.core.Debugger.isEnableDebug()) {
            throw new RuntimeException(e);
        }
    }
}
