/*
 * Lets the page colour the window's status bar and read the bar's height in density-independent
 * pixels.
 */
package cn.talrolor.lib.webview.core.jsinterface.statusbar;

import android.graphics.Color;
import android.os.Build;
import android.support.annotation.Keep;
import android.support.v4.app.FragmentActivity;
import android.webkit.JavascriptInterface;

import cn.talrolor.lib.util.app.AppContext;
import cn.talrolor.lib.util.system.DevicesUtils;
import cn.talrolor.lib.webview.component.jsinterface.SimpleJSInterface;
import cn.talrolor.lib.widget.navigationbar.NavigationBarStyler;

/**
 * "appStatusbar": 状态栏颜色和高度
 */
@Keep
public class StatusbarJSInterface extends SimpleJSInterface {

    /**
     * @param color "#RRGGBB" or "#AARRGGBB"; anything else gives black
     */
    @JavascriptInterface
    public void setBackgroundColor(final String color) {
        execute(new Runnable() {
            @Override
            public void run() {
                FragmentActivity activity = getActivity();
                // setStatusBarColor exists only from Lollipop on, so on older systems the call is
                // skipped.
                if (activity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    activity.getWindow().setStatusBarColor(NavigationBarStyler.parseColor(color, Color.BLACK));
                }
            }
        });
    }

    /**
     * @return the status bar's height in dp (CSS pixels)
     */
    @JavascriptInterface
    public int getHeight() {
        float density = DevicesUtils.getDisplayMetrics(AppContext.getContext()).density;
        // Converts pixels to dp by dividing by density and rounding. For example, 72 px at density
        // 3.0 gives 24, and 25 px at 1.5 gives 16.67, rounded to 17.
        return Math.round(DevicesUtils.getStatusBarHeight(AppContext.getContext()) / density);
    }
}
