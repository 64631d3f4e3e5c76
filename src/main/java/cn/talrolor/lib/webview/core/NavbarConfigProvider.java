/*
 * Supplies the navigation bar setup that WebViewNode hands to WebLauncher. getConfig builds a
 * fresh NavigationBarConfig on every call, and createNavigationBar makes a new
 * DefaultNavigationBar for the given Context. The config sets up a centered title, a left back
 * button with an icon, and right-side buttons. All of them use black text at 14 or 16 sp.
 */
package cn.talrolor.lib.webview.core;

import android.content.Context;

import cn.talrolor.lib.widget.navigationbar.api.NavigationBar;
import cn.talrolor.lib.widget.navigationbar.api.NavigationBarFactory;
import cn.talrolor.lib.widget.navigationbar.config.NavigationBarConfig;
import cn.talrolor.lib.widget.navigationbar.config.TextAlignment;
import cn.talrolor.lib.widget.navigationbar.impl.DefaultNavigationBar;

/**
 * 导航栏配置
 */
public class NavbarConfigProvider implements NavigationBarFactory {

    /**
     * Passed to setHeight as is; no unit conversion happens in this class.
     */
    private static final int NAVBAR_HEIGHT = 45;

    /**
     * Returns a new object each time, so a caller may change the result without affecting later
     * calls.
     */
    @Override
    public NavigationBarConfig getConfig() {
        // The bar as a whole starts hidden, while the title and both button groups are each marked
        // visible.
        NavigationBarConfig navbarConfig = new NavigationBarConfig();

        // 设置导航栏的可见性
        navbarConfig.setVisible(false);
        // 设置导航栏的高度
        navbarConfig.setHeight(NAVBAR_HEIGHT);
        // 设置标题的可见性
        navbarConfig.getTitleConfig().setVisible(true);
        // 设置标题的文字大小[单位sp]
        navbarConfig.getTitleConfig().setTextSize(16);
        // 设置标题的文字颜色
        navbarConfig.getTitleConfig().setTextColor("#000000");
        // 设置标题是否根据文本的长度自动适应宽度
        navbarConfig.getTitleConfig().setAutoWidth(true);
        // 设置标题的文字对齐方式
        navbarConfig.getTitleConfig().setGravity(TextAlignment.CENTER.getValue());

        // 设置后退按钮的可见性
        navbarConfig.getLeftButtonConfig().setVisible(true);
        // 设置后退按钮的宽度[单位像素]
        navbarConfig.getLeftButtonConfig().setMinWidth(80);
        // 设置后退按钮文字的大小[单位sp]
        navbarConfig.getLeftButtonConfig().setTextSize(14);
        // 设置后退按钮是否根据文本的长度自动适应宽度
        navbarConfig.getLeftButtonConfig().setAutoWidth(true);
        // 设置后退按钮文字的颜色
        navbarConfig.getLeftButtonConfig().setTextColor("#000000");
        // 设置后退按钮文字的对齐方式
        navbarConfig.getLeftButtonConfig().setGravity(TextAlignment.LEFT.getValue());
        // 设置后退按钮的左边距[单位像素]
        navbarConfig.getLeftButtonConfig().setMarginLeft(12);
        // 设置后退按钮的右边距[单位像素]
        navbarConfig.getLeftButtonConfig().setMarginRight(12);
        // 设置后退按钮的内边距[单位像素]
        navbarConfig.getLeftButtonConfig().setPadding(12);
        // 设置后退按钮的图标
        navbarConfig.getLeftButtonConfig().setIconRes(R.drawable.lib_webview_core_btn_back);

        // 设置右侧按钮的可见性
        navbarConfig.getRightButtonConfig().setVisible(true);
        // 设置右侧按钮的宽度[单位像素]
        navbarConfig.getRightButtonConfig().setMinWidth(80);
        // 设置右侧按钮的间距[单位像素]
        navbarConfig.getRightButtonConfig().setSpacing(12);
        // 设置右侧按钮文字的大小[单位sp]
        navbarConfig.getRightButtonConfig().setTextSize(14);
        // 设置右侧按钮是否根据文本的长度自动适应宽度
        navbarConfig.getRightButtonConfig().setAutoWidth(true);
        // 设置右侧按钮文字的颜色
        navbarConfig.getRightButtonConfig().setTextColor("#000000");
        // 设置右侧按钮文字的对齐方式
        navbarConfig.getRightButtonConfig().setGravity(TextAlignment.RIGHT.getValue());

        // Colors are passed as hex strings, and gravities as TextAlignment values converted with
        // getValue.
        return navbarConfig;
    }

    /**
     * Makes a new DefaultNavigationBar bound to the given Context on each call; the config from
     * getConfig is not used here.
     */
    @Override
    public NavigationBar createNavigationBar(Context context) {
        return new DefaultNavigationBar(context);
    }
}
