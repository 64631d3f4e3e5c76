/*
 * Stand-in, not the product's code: a small working replacement for WMRouter (com.sankuai.waimai.router),
 * which is not served. Only the members the app calls are here.
 */
package com.sankuai.waimai.router.components;

/** Holds the activity launcher the router uses. */
public final class RouterComponents {

    private static DefaultActivityLauncher activityLauncher = new DefaultActivityLauncher();

    private RouterComponents() {
    }

    public static void setActivityLauncher(DefaultActivityLauncher launcher) {
        activityLauncher = launcher;
    }

}
