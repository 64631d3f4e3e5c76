/*
 * Stand-in, not the product's code: a small working replacement for WMRouter (com.sankuai.waimai.router),
 * which is not served. Only the members the app calls are here.
 */
package com.sankuai.waimai.router.components;

import android.content.Context;
import android.content.Intent;

import com.sankuai.waimai.router.core.UriRequest;

/** Starts the activity of a routed request. */
public class DefaultActivityLauncher {

    public static final int CODE_SUCCESS = 200;

    protected int startActivityByDefault(UriRequest request, Context context, Intent intent, Integer flags,
                                         boolean hasFragment) {
        if (flags != null) {
            intent.addFlags(flags);
        }
        context.startActivity(intent);
        return CODE_SUCCESS;
    }
}
