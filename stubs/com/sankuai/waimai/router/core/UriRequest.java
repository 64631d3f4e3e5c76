/*
 * Stand-in, not the product's code: a small working replacement for WMRouter (com.sankuai.waimai.router),
 * which is not served. Only the members the app calls are here.
 */
package com.sankuai.waimai.router.core;

import android.content.Context;
import android.net.Uri;

/** One routing request: the context it starts from and its URI. */
public class UriRequest {

    private final Uri uri;

    public UriRequest(Context context, String uri) {
        this.uri = Uri.parse(uri);
    }

    @Override
    public String toString() {
        return String.valueOf(uri);
    }
}
