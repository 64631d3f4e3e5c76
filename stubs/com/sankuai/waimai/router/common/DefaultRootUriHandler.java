/*
 * Stand-in, not the product's code: a small working replacement for WMRouter (com.sankuai.waimai.router),
 * which is not served. Only the members the app calls are here.
 */
package com.sankuai.waimai.router.common;

import android.content.Context;

import com.sankuai.waimai.router.core.OnCompleteListener;

/** The root URI handler; the app routes no URI, so what it is given is not kept. */
public class DefaultRootUriHandler {

    public DefaultRootUriHandler(Context context, String defaultScheme, String defaultHost) {
    }

    public void setGlobalOnCompleteListener(OnCompleteListener listener) {
    }
}
