package com.gardevik.appproduct.jsmethod;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;

import com.gardevik.appproduct.main.HomeActivity;
import com.gardevik.appproduct.run.AppHost;

import cn.talrolor.lib.webview.core.fragment.WebViewFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A tab click of the home screen reaches its H5 page as lib.appTab.on...TabClickCallback().
 */
@RunWith(RobolectricTestRunner.class)
public class AppTabJSMethodTest {

    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        host.launchToHome();
    }

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    @Test
    public void theMeTabReachesThePage() {
        host.click("app_home_tab_me");
        assertEquals("lib.appTab.onMeTabClickCallback();", shadowOf(pageWebView()).getLastEvaluatedJavascript());
    }

    private android.webkit.WebView pageWebView() {
        HomeActivity home = (HomeActivity) host.top();
        for (Fragment tab : home.getSupportFragmentManager().getFragments()) {
            Fragment page = tab.getChildFragmentManager().findFragmentByTag(WebViewFragment.class.getSimpleName());
            if (page != null) {
                return (android.webkit.WebView) ((WebViewFragment) page).getWebView().getView().getView();
            }
        }
        throw new IllegalStateException("the home screen holds no page");
    }
}
