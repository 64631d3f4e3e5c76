package cn.talrolor.lib.webview.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

import cn.talrolor.lib.util.utils.AuthStorage;
import cn.talrolor.lib.util.utils.DomainManager;
import cn.talrolor.lib.webview.component.WebLauncher;
import cn.talrolor.lib.webview.core.activity.DefaultWebViewActivity;
import cn.talrolor.lib.webview.core.activity.LandScapeActivity;
import cn.talrolor.lib.webview.core.fragment.WebViewFragment;
import cn.talrolor.lib.webview.core.model.LoginCompleteEvent;
import cn.talrolor.lib.widget.navigationbar.api.NavigationBar;

@RunWith(RobolectricTestRunner.class)
public class WebContainerTest {

    private FragmentActivity home;

    /** The Application has started the container (WebViewNode); a native screen is on top. */
    @Before
    public void startHome() {
        home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    private Activity openPage(String url) {
        WebLauncher.getInstance().open(home, url);
        Intent intent = shadowOf(home).getNextStartedActivity();
        try {
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static android.webkit.WebView webViewOf(Activity page) {
        WebViewFragment fragment = (WebViewFragment) ((FragmentActivity) page).getSupportFragmentManager()
            .findFragmentById(R.id.lib_webview_core_activity_fl);
        return (android.webkit.WebView) fragment.getWebView().getView().getView();
    }

    private static NavigationBar navigationBarOf(Activity page) {
        WebViewFragment fragment = (WebViewFragment) ((FragmentActivity) page).getSupportFragmentManager()
            .findFragmentById(R.id.lib_webview_core_activity_fl);
        return (NavigationBar) fragment.getNavigationComponents().get(0);
    }

    /** Calls window.name.method(args) as the page would. */
    private static Object callBridge(Activity page, String name, String method, Object... args) throws Exception {
        Object bridge = shadowOf(webViewOf(page)).getJavascriptInterface(name);
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(method) && m.getParameterTypes().length == args.length) {
                Object result = m.invoke(bridge, args);
                shadowOf(Looper.getMainLooper()).idle();
                return result;
            }
        }
        throw new AssertionError("window." + name + "." + method + " not found");
    }

    @Test
    public void opensTheUrlInTheDefaultPageWithTheProvidersNavigationBar() {
        String url = DomainManager.getH5Url("/message/list?title=审批");
        Activity page = openPage(url);

        assertTrue(page instanceof DefaultWebViewActivity);
        assertEquals(url, shadowOf(webViewOf(page)).getLastLoadedUrl());
        NavigationBar bar = navigationBarOf(page);
        assertEquals(View.GONE, bar.getView().getVisibility());
        assertNotNull(bar.getBackButton().getCompoundDrawables()[0]);
        for (String name : new String[]{"navbar", "navbar_title", "navbar_back_button", "navbar_right_button", "page",
            "appStatusbar", "appSystem", "eventBus", "toast", "auth", "appVideoPlayer", "appDebug", "appLoading"}) {
            assertNotNull(name, shadowOf(webViewOf(page)).getJavascriptInterface(name));
        }
    }

    @Test
    public void horizontalUrlOpensTheLandscapePage() {
        Activity page = openPage(DomainManager.getH5Url("/live/horizontal?id=3"));

        assertTrue(page instanceof LandScapeActivity);
    }

    @Test
    public void pageCallsTheBridgesByName() throws Exception {
        Activity page = openPage(DomainManager.getH5Url("/mine"));
        LoginEvents logins = new LoginEvents();
        EventBus.getDefault().register(logins);

        callBridge(page, "navbar", "show");
        callBridge(page, "navbar_title", "setTitle", "我的");
        assertEquals(View.VISIBLE, navigationBarOf(page).getView().getVisibility());
        assertEquals("我的", navigationBarOf(page).getTitleView().getText().toString());

        callBridge(page, "toast", "show", "保存成功");
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

        callBridge(page, "auth", "login", "{\"token\":\"t-42\",\"userId\":\"42\",\"userInfo\":{\"realName\":\"张三\"}}");
        assertEquals("t-42", AuthStorage.getAuthToken());
        assertEquals("42", AuthStorage.getUserId());
        assertEquals("张三", com.alibaba.fastjson.JSON.parseObject(AuthStorage.getUserInfo()).getString("realName"));
        assertEquals(1, logins.count);
        EventBus.getDefault().unregister(logins);

        // the right button's click reaches the page through NavbarJSMethod
        callBridge(page, "navbar_right_button", "show", "{\"text\":\"完成\"}");
        navigationBarOf(page).getRightButton().performClick();
        assertEquals("lib.navbar.onRightButtonClickCallback();", shadowOf(webViewOf(page)).getLastEvaluatedJavascript());

        assertFalse(page.isFinishing());
        assertEquals(Boolean.TRUE, callBridge(page, "page", "close", true));
        assertTrue(page.isFinishing());
    }

    public static class LoginEvents {
        int count;

        @Subscribe
        public void onLoginComplete(LoginCompleteEvent event) {
            count++;
        }
    }
}
