package cn.talrolor.lib.widget.navigationbar.api;

import android.widget.TextView;

import cn.talrolor.lib.widget.navigationbar.component.NavigationComponent;
import cn.talrolor.lib.widget.navigationbar.view.NavigationBarButton;

/**
 * A navigation bar: back button on the left, title, one button on the right.
 */
public interface NavigationBar extends NavigationComponent {

    TextView getTitleView();

    NavigationBarButton getBackButton();

    NavigationBarButton getRightButton();
}
