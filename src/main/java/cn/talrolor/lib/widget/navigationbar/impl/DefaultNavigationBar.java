package cn.talrolor.lib.widget.navigationbar.impl;

import android.content.Context;

import cn.talrolor.lib.widget.navigationbar.view.NavigationBarView;

/**
 * The bar the app's providers hand out: NavigationBarView as it is, styled by NavigationBarStyler.
 */
public class DefaultNavigationBar extends NavigationBarView {

    public DefaultNavigationBar(Context context) {
        super(context);
    }
}
