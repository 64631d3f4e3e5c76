package cn.talrolor.lib.widget.navigationbar.component;

import android.view.View;

/**
 * A part of a page's navigation that the page's bridges look up by its class.
 */
public interface NavigationComponent {

    View getView();
}
