/*
 * Clicks the home screen's me tab and checks the script last run on the home page's web view,
 * which webScript still finds while that page is hidden behind the tab.
 */
package com.gardevik.appproduct.jsmethod;

import static org.junit.Assert.assertEquals;

import com.gardevik.appproduct.run.AppHost;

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
        // The whole script must match, including its trailing semicolon and empty argument list.
        assertEquals("lib.appTab.onMeTabClickCallback();", host.webScript());
    }
}
