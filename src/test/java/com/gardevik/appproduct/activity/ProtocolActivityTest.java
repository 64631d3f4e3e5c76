/*
 * Launches without agreeing, opens the privacy protocol from the consent step's 查看协议 link and
 * checks its immersive H5 URL; the page's page.close call then brings back the splash screen,
 * whose 同意 button shows again.
 */
package com.gardevik.appproduct.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.gardevik.appproduct.run.AppHost;
import com.gardevik.appproduct.run.Steps;
import com.gardevik.appproduct.splash.NativeSplashActivity;

import cn.talrolor.lib.util.utils.DomainManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The privacy protocol page the launcher's consent step opens; the page's page.close(...) ends it.
 */
@RunWith(RobolectricTestRunner.class)
public class ProtocolActivityTest {

    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        // launch rather than launchToHome, so the consent step is still on screen to be clicked.
        host.launch();
    }

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    @Test
    public void theConsentStepOpensItAndPageCloseEndsIt() throws Exception {
        host.click("查看协议");
        assertTrue(host.top() instanceof ProtocolActivity);
        assertEquals(DomainManager.getH5Url("/protocol?wv_immersive=true"), host.webUrl());
        // Closing finishes the protocol activity and leaves the splash on top with its consent
        // step unchanged.
        Steps.perform(host, "js:page.close true");
        assertTrue(host.top() instanceof NativeSplashActivity);
        assertTrue(host.visibleTexts().contains("同意"));
    }
}
