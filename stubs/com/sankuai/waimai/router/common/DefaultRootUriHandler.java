/*
 * Stand-in, not the product's code: a small working replacement for WMRouter (com.sankuai.waimai.router),
 * which is not served. Only the members the app calls are here.
 */
package com.sankuai.waimai.router.common;

import android.content.Context;

import com.sankuai.waimai.router.core.OnCompleteListener;

/** The root URI handler: its context, default scheme and host, and the global completion listener. */
public class DefaultRootUriHandler {

    private final Context context;
    private final String defaultScheme;
    private final String defaultHost;
    private OnCompleteListener globalOnCompleteListener;

    public DefaultRootUriHandler(Context context, String defaultScheme, String defaultHost) {
        this.context = context;
        this.defaultScheme = defaultScheme;
        this.defaultHost = defaultHost;
    }

    public void setGlobalOnCompleteListener(OnCompleteListener listener) {
        this.globalOnCompleteListener = listener;
    }
}
