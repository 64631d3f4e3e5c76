package cn.talrolor.lib.widget.navigationbar.api;

import android.content.Context;

import cn.talrolor.lib.widget.navigationbar.config.NavigationBarConfig;

/**
 * The app-wide navigation bar style and bar, set once on NavigationBarManager.
 */
public interface NavigationBarProvider {

    NavigationBarConfig createConfig();

    NavigationBar createNavigationBar(Context context);
}
