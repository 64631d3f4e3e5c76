package cn.talrolor.lib.widget.navigationbar.api;

import android.content.Context;

import cn.talrolor.lib.widget.navigationbar.config.NavigationBarConfig;

/**
 * The style and bar of the web container's pages.
 */
public interface NavigationBarFactory {

    NavigationBarConfig getConfig();

    NavigationBar createNavigationBar(Context context);
}
