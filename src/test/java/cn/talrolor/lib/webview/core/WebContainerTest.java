/*
 * Opens H5 URLs through WebPage and checks which web activity hosts them, what the WebViewFragment
 * loads, and that the JavaScript bridges a page calls by name act on the native side. Those
 * bridges cover the navigation bar, toasts, login storage with its EventBus event, and closing the
 * page. navigationBarOf() reaches the bar through the fragment in the activity's container.
 */
package cn.talrolor.lib.webview.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.talrolor.lib.util.utils.AuthStorage;
import cn.talrolor.lib.util.utils.DomainManager;
import cn.talrolor.lib.webview.WebPage;
import cn.talrolor.lib.webview.core.activity.DefaultWebViewActivity;
import cn.talrolor.lib.webview.core.activity.LandScapeActivity;
import cn.talrolor.lib.webview.core.fragment.WebViewFragment;
import cn.talrolor.lib.webview.core.model.LoginCompleteEvent;
import cn.talrolor.lib.widget.navigationbar.api.NavigationBar;

@RunWith(RobolectricTestRunner.class)
public class WebContainerTest {

    /**
     * Expects a FragmentActivity and the NavigationBar as the fragment's first navigation
     * component; any other order fails with a ClassCastException.
     */
    private static NavigationBar navigationBarOf(WebPage page) {
        WebViewFragment fragment = (WebViewFragment) ((FragmentActivity) page.activity).getSupportFragmentManager()
            .findFragmentById(R.id.lib_webview_core_activity_fl);
        return (NavigationBar) fragment.getNavigationComponents().get(0);
    }

    @Test
    public void opensTheUrlInTheDefaultPageWithTheProvidersNavigationBar() throws Exception {
        String url = DomainManager.getH5Url("/message/list?title=审批");
        WebPage page = WebPage.open(url);

        assertTrue(page.activity instanceof DefaultWebViewActivity);
        assertEquals(url, shadowOf(page.webView()).getLastLoadedUrl());
        NavigationBar bar = navigationBarOf(page);
        // The bar starts hidden until the page calls navbar show.
        assertEquals(View.GONE, bar.getView().getVisibility());
        // Index 0 of the compound drawables is the left one, so the back button must carry a left
        // icon.
        assertNotNull(bar.getBackButton().getCompoundDrawables()[0]);
        // Every listed name must be registered as a JavaScript interface on the WebView.
        for (String name : new String[]{"navbar", "navbar_title", "navbar_back_button", "navbar_right_button", "page",
            "appStatusbar", "appSystem", "eventBus", "toast", "auth", "appVideoPlayer", "appDebug", "appLoading"}) {
            assertNotNull(name, shadowOf(page.webView()).getJavascriptInterface(name));
        }
    }

    @Test
    public void horizontalUrlOpensTheLandscapePage() throws Exception {
        // A path containing horizontal opens LandScapeActivity instead of the default page.
        WebPage page = WebPage.open(DomainManager.getH5Url("/live/horizontal?id=3"));

        assertTrue(page.activity instanceof LandScapeActivity);
    }

    @Test
    public void pageWithoutAUrlStillOpens() throws Exception {
        // Built without any intent extras, so there is no url at all.
        DefaultWebViewActivity activity = Robolectric.buildActivity(DefaultWebViewActivity.class).setup().get();

        assertFalse(activity.isFinishing());
        assertNotNull(activity.getSupportFragmentManager().findFragmentById(R.id.lib_webview_core_activity_fl).getView());
    }

    @Test
    public void pageCallsTheBridgesByName() throws Exception {
        WebPage page = WebPage.open(DomainManager.getH5Url("/mine"));
        LoginEvents logins = new LoginEvents();
        // Registered before the auth login so its LoginCompleteEvent is counted. It is
        // unregistered afterwards because the default EventBus outlives the test.
        EventBus.getDefault().register(logins);

        page.call("navbar", "show");
        page.call("navbar_title", "setTitle", "我的");
        assertEquals(View.VISIBLE, navigationBarOf(page).getView().getVisibility());
        assertEquals("我的", navigationBarOf(page).getTitleView().getText().toString());

        page.call("toast", "show", "保存成功");
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

        // userInfo arrives as a nested object and is stored as JSON text, which is why it is
        // parsed again below.
        page.call("auth", "login", "{\"token\":\"t-42\",\"userId\":\"42\",\"userInfo\":{\"realName\":\"张三\"}}");
        assertEquals("t-42", AuthStorage.getAuthToken());
        assertEquals("42", AuthStorage.getUserId());
        assertEquals("张三", com.alibaba.fastjson.JSON.parseObject(AuthStorage.getUserInfo()).getString("realName"));
        assertEquals(1, logins.count);
        EventBus.getDefault().unregister(logins);

        // the right button's click reaches the page through NavbarJSMethod
        page.call("navbar_right_button", "show", "{\"text\":\"完成\"}");
        navigationBarOf(page).getRightButton().performClick();
        // The native click is passed on by evaluating this script in the WebView.
        assertEquals("lib.navbar.onRightButtonClickCallback();", shadowOf(page.webView()).getLastEvaluatedJavascript());

        assertFalse(page.activity.isFinishing());
        // close answers TRUE and finishes the hosting activity.
        assertEquals(Boolean.TRUE, page.call("page", "close", true));
        assertTrue(page.activity.isFinishing());
    }

    public static class LoginEvents {
        int count;

        @Subscribe
        public void onLoginComplete(LoginCompleteEvent event) {
            count++;
        }
    }
}
