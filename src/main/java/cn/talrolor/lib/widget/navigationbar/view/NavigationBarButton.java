package cn.talrolor.lib.widget.navigationbar.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;

import cn.talrolor.lib.widget.navigationbar.NavigationBarStyler;

/**
 * A button of the navigation bar: its text, with an optional icon on its left.
 */
public class NavigationBarButton extends AppCompatTextView {

    public NavigationBarButton(Context context) {
        this(context, null);
    }

    public NavigationBarButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setSingleLine(true);
    }

    /** "#RRGGBB" or "#AARRGGBB"; anything else leaves the colour as it is. */
    public void setFontColor(String color) {
        setTextColor(NavigationBarStyler.parseColor(color, getCurrentTextColor()));
    }

    public void setVisiable(boolean visible) {
        setVisibility(visible ? VISIBLE : GONE);
    }
}
