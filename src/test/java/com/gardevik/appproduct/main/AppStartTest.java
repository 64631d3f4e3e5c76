/*
 * Starts the app through an AppHost and checks its home screen, tabs and login. Each test begins
 * on the home screen: setUp launches the app, expects the splash activity first, clicks the "同意"
 * label and waits, and tearDown stops the host. Tests read the visible texts or look up views by
 * resource name through the host. One test builds and recreates a second HomeActivity with
 * Robolectric directly, and the login test runs a "login:" step string through Steps.perform.
 */
package com.gardevik.appproduct.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.gardevik.appproduct.frament.HomeFrament;
import com.gardevik.appproduct.run.AppHost;
import com.gardevik.appproduct.run.Steps;
import com.gardevik.appproduct.splash.NativeSplashActivity;

import cn.talrolor.lib.widget.banner.BannerWrapperView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The app started as the start command starts it: the launcher, the home screen filled from the
 * backend stand-in, its tabs, and a login through the "auth" bridge.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * A fresh host for each test, made in setUp and stopped in tearDown.
     */
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        // The launch has to land on the splash activity; the wait after the click gives it time to
        // hand over to the home screen that every test expects to find on top.
        assertTrue(host.launch() instanceof NativeSplashActivity);
        host.click("同意");
        host.waitFor(4000);
    }

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    @Test
    public void homeShowsTheBackendsData() {
        assertTrue(host.top() instanceof HomeActivity);
        List<String> texts = host.visibleTexts();
        // The assertion treats the adapter's page count less two as the number of banners, so an
        // adapter of 5 pages passes as 3 banners.
        assertEquals(3, ((BannerWrapperView) host.find("mBanner")).getViewPager().getAdapter().getCount() - 2);
        // The full list of visible texts is the failure message, so a failing check shows what was
        // on screen.
        assertTrue(texts.toString(), texts.contains("我的项目") && texts.contains("全部"));
        assertTrue(texts.toString(), texts.contains("工程建设 2") && texts.contains("示例中心综合楼建设工程施工一标段"));
        assertTrue(texts.toString(), texts.contains("关于电子交易平台系统升级的通知"));
        assertTrue(texts.toString(), texts.contains("招标公告") && texts.contains("示例中心综合楼建设工程施工招标公告"));
    }

    @Test
    public void recreatedHomeKeepsOneSetOfTabs() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        host.waitFor(3000);   // its pages' loads land before it goes
        // recreate() tears the activity down and builds it again, and get() then returns the
        // rebuilt instance that is checked below.
        HomeActivity home = controller.recreate().get();
        host.waitFor(3000);
        // After recreation exactly one HomeFrament may be attached; a second set of tabs would
        // make this count 2.
        assertEquals(1, home.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof HomeFrament).count());
    }

    @Test
    public void msgAndMeTabsShowTheirPages() {
        // Here click() is given a view's resource name, not a label text.
        host.click("app_home_tab_msg");
        assertTrue(host.visibleTexts().containsAll(List.of("审批", "项目待办通知", "小秘书")));
        host.click("app_home_tab_me");
        assertTrue(host.visibleTexts().containsAll(List.of("点击登录", "登录后开启更多功能", "我的收藏", "设置")));
    }

    @Test
    public void loginShowsTheNameAndUnreadCounts() throws Exception {
        host.click("home_go_login_tv");
        Steps.perform(host, "login:lisi/123456");
        host.waitFor(3000);
        assertTrue(host.top() instanceof HomeActivity);
        assertTrue(host.visibleTexts().contains("李四"));
        // After login the home screen shows an unread count of 2, and the message tab's helper
        // item shows 1.
        assertEquals("2", ((TextView) host.find("home_unread_tv")).getText().toString());
        host.click("app_home_tab_msg");
        host.waitFor(1500);
        assertEquals("1", ((TextView) host.find("item_msg_help_unread_tv")).getText().toString());
        assertTrue(host.visibleTexts().contains("欢迎使用电子交易平台"));
    }
}
