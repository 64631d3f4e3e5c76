package cn.talrolor.lib.widget.navigationbar;

import android.content.Context;

import cn.talrolor.lib.widget.navigationbar.api.NavigationBar;
import cn.talrolor.lib.widget.navigationbar.api.NavigationBarProvider;
import cn.talrolor.lib.widget.navigationbar.config.NavigationBarConfig;
import cn.talrolor.lib.widget.navigationbar.impl.DefaultNavigationBar;
import cn.talrolor.lib.widget.navigationbar.view.NavigationBarView;

/**
 * Hands out the app-wide navigation bar and its style, from the provider set at start; without
 * one, a DefaultNavigationBar and the config's defaults.
 */
public class NavigationBarManager {
    private static final NavigationBarManager INSTANCE = new NavigationBarManager();
    private static volatile NavigationBarProvider provider;

    public static void setProvider(NavigationBarProvider navigationBarProvider) {
        provider = navigationBarProvider;
    }

    public static NavigationBarManager getInstance() {
        return INSTANCE;
    }

    public NavigationBarView createNavigationBar(Context context) {
        NavigationBar bar = provider != null ? provider.createNavigationBar(context) : null;
        return bar instanceof NavigationBarView ? (NavigationBarView) bar : new DefaultNavigationBar(context);
    }

    /** A new config each time, so a screen's changes stay its own. */
    public NavigationBarConfig createConfig() {
        return provider != null ? provider.createConfig() : new NavigationBarConfig();
    }
}
