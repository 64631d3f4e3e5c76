/*
 * NavBarNode.onCreate registers the app's navigation bar provider with NavigationBarManager. The
 * test then builds a bar in a host activity and styles it with the manager's config. After running
 * the main looper, it checks the bar's height, the title's text, color and bold style, and the
 * back button's icon, and it expects that clicking back finishes the activity.
 */
package cn.talrolor.extension.base.navbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.talrolor.lib.util.system.DevicesUtils;
import cn.talrolor.lib.widget.navigationbar.NavigationBarManager;
import cn.talrolor.lib.widget.navigationbar.NavigationBarStyler;
import cn.talrolor.lib.widget.navigationbar.view.NavigationBarView;

@RunWith(RobolectricTestRunner.class)
public class NavBarNodeTest {

    @Test
    public void barFromTheProviderShowsTitleAndBackButtonAndGoesBack() {
        // This must run before createNavigationBar, which makes its bar from the provider
        // registered here.
        new NavBarNode().onCreate(RuntimeEnvironment.getApplication(), "main", true);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);

        NavigationBarView bar = NavigationBarManager.getInstance().createNavigationBar(activity);
        // The layout height is 0, yet the bar is expected to measure 45 dp, so the styler must set
        // the height.
        container.addView(bar.getView(), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 0));
        NavigationBarStyler.apply(activity, bar, NavigationBarManager.getInstance().createConfig());
        bar.getTitleView().setText("扫一扫");
        // Running the main looper lets layout happen, so getHeight returns a measured value.
        shadowOf(Looper.getMainLooper()).idle();

        // dp2px converts 45 dp for the test device's density.
        assertEquals(DevicesUtils.dp2px(activity, 45), bar.getHeight());
        assertEquals(View.VISIBLE, bar.getTitleView().getVisibility());
        assertEquals("扫一扫", bar.getTitleView().getText().toString());
        assertEquals(Color.BLACK, bar.getTitleView().getCurrentTextColor());
        assertEquals(Typeface.BOLD, bar.getTitleView().getTypeface().getStyle());
        assertEquals(View.VISIBLE, bar.getBackButton().getVisibility());
        // Index 0 is the left compound drawable, the back icon.
        assertNotNull(bar.getBackButton().getCompoundDrawables()[0]);

        bar.getBackButton().performClick();
        assertTrue(activity.isFinishing());
    }
}
