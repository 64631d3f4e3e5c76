/*
 * Stand-in, not the product's code: a small working replacement for WMRouter (com.sankuai.waimai.router),
 * which is not served. Only the members the app calls are here.
 */
package com.sankuai.waimai.router.components;

/** The router's components; the app routes no URI, so the activity launcher is not kept. */
public final class RouterComponents {

    private RouterComponents() {
    }

    public static void setActivityLauncher(DefaultActivityLauncher launcher) {
    }
}
