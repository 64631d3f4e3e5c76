/*
 * Supplies the navigation bar style and view. createConfig builds a visible bar of fixed height
 * with a bold, centred, 18-size black title. It adds left and right buttons in 16-size regular
 * black text with minimum width 80 and horizontal padding 12, and only the left one carries the
 * back drawable. createNavigationBar returns a new DefaultNavigationBar for the given context.
 */
package cn.talrolor.extension.base.navbar;

import android.content.Context;

import cn.talrolor.extension.base.R;
import cn.talrolor.lib.widget.navigationbar.api.NavigationBar;
import cn.talrolor.lib.widget.navigationbar.api.NavigationBarProvider;
import cn.talrolor.lib.widget.navigationbar.config.NavigationBarConfig;
import cn.talrolor.lib.widget.navigationbar.config.NavigationBarGravity;
import cn.talrolor.lib.widget.navigationbar.impl.DefaultNavigationBar;

public class NavBarProvider implements NavigationBarProvider {

    private static final int NAV_BAR_HEIGHT = 45;

    @Override
    public NavigationBarConfig createConfig() {
        // A new config is built on every call, so a caller may change the returned object without
        // affecting later calls.
        NavigationBarConfig config = new NavigationBarConfig();
        config.setVisible(true);
        config.setHeight(NAV_BAR_HEIGHT);

        config.getTitleConfig().setVisible(true);
        config.getTitleConfig().setTextSize(18);
        config.getTitleConfig().setTextColor("#000000");
        config.getTitleConfig().setBold(true);
        config.getTitleConfig().setGravity(NavigationBarGravity.CENTER.getValue());

        config.getLeftButtonConfig().setVisible(true);
        config.getLeftButtonConfig().setMinWidth(80);
        config.getLeftButtonConfig().setTextSize(16);
        config.getLeftButtonConfig().setBold(false);
        config.getLeftButtonConfig().setTextColor("#000000");
        config.getLeftButtonConfig().setGravity(NavigationBarGravity.LEFT.getValue());
        config.getLeftButtonConfig().setMarginLeft(14);
        config.getLeftButtonConfig().setPaddingLeft(12);
        config.getLeftButtonConfig().setPaddingRight(12);
        // Only the left button is given an icon; the right button has text settings but no icon
        // here.
        config.getLeftButtonConfig().setIconRes(R.drawable.extension_base_navbar_btn_back);

        config.getRightButtonConfig().setVisible(true);
        config.getRightButtonConfig().setMinWidth(80);
        config.getRightButtonConfig().setMarginRight(12);
        config.getRightButtonConfig().setTextSize(16);
        config.getRightButtonConfig().setBold(false);
        config.getRightButtonConfig().setTextColor("#000000");
        config.getRightButtonConfig().setGravity(NavigationBarGravity.RIGHT.getValue());
        config.getRightButtonConfig().setMarginRight(14);
        config.getRightButtonConfig().setPaddingLeft(12);
        config.getRightButtonConfig().setPaddingRight(12);

        return config;
    }

    @Override
    public NavigationBar createNavigationBar(Context context) {
        // Nothing is cached: each call builds a separate bar bound to the caller's context.
        return new DefaultNavigationBar(context);
    }
}
