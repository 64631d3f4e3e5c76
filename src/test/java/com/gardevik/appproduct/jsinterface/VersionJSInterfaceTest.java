/*
 * Exercises the version bridge from the settings page. It covers getVersion, the update check
 * against the backend's newer version, the unread-version flag set by updateUnreadVersion and
 * outApply's quit notice. It also covers goZkPage and goNewPage loading URLs in the web container,
 * the CA dialog's 去办理 button and showModelDialog's device notice. Steps.callBridge returns the
 * bridge's string answer; after Steps.perform sends a call, its effect is read from the screen.
 */
package com.gardevik.appproduct.jsinterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.gardevik.appproduct.run.AppHost;
import com.gardevik.appproduct.run.Steps;

import cn.talrolor.lib.util.utils.DomainManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The "version" bridge as a page calls it: the version check against the backend stand-in's version file
 * (2.0.3, newer than the app's 2.0.2), the me page's quit notice, the pages it opens, the CA choice.
 */
@RunWith(RobolectricTestRunner.class)
public class VersionJSInterfaceTest {

    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        host.launchToHome();
        Steps.perform(host, "open:/setting");
    }

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    @Test
    public void updateVersionOffersTheNewerVersionUntilItIsRead() throws Exception {
        assertEquals("2.0.2", Steps.callBridge(host, "version", "getVersion", null));
        Steps.perform(host, "js:version.updateVersion {}");
        // The check reaches the backend over the network, so time must pass before the dialog
        // shows.
        host.waitFor(1000);
        assertTrue(host.visibleTexts().toString(), host.visibleTexts().contains("xahyz 发现新版本 2.0.3"));
        // "0" while 2.0.3 has not been marked read; once updateUnreadVersion records it, the
        // answer is "1".
        assertEquals("0", Steps.callBridge(host, "version", "canShowUnreadVersion", null));
        Steps.perform(host, "js:version.updateUnreadVersion 2.0.3");
        assertEquals("1", Steps.callBridge(host, "version", "canShowUnreadVersion", null));
    }

    @Test
    public void outApplyReachesTheMePage() throws Exception {
        Steps.perform(host, "js:version.outApply");
        host.waitFor(800);
        assertTrue(host.visibleTexts().toString(), host.visibleTexts().contains("您已成功退出所有行业"));
    }

    @Test
    public void goZkPageAndGoNewPageOpenTheWebContainer() throws Exception {
        Steps.perform(host, "js:version.goZkPage type=wdca");
        assertTrue(host.webUrl(), host.webUrl().startsWith(DomainManager.PATH_BASE_ZK + "/#/home?timeSrc="));
        // Nobody is signed in, so systemType is empty, followed by the type passed in.
        assertTrue(host.webUrl(), host.webUrl().endsWith("&systemType=&type=wdca"));
        Steps.perform(host, "js:version.goNewPage /bidding/hall");
        assertEquals(DomainManager.getH5Url("/bidding/hall"), host.webUrl());
    }

    @Test
    public void selectCaDialogLeadsToTheZkCaPage() throws Exception {
        Steps.perform(host, "js:version.selectCaDialog");
        host.click("去办理");
        assertTrue(host.webUrl(), host.webUrl().startsWith(DomainManager.PATH_BASE_ZK + "/#/home?timeSrc="));
        // The URL ends with an empty personId because nobody is signed in.
        assertTrue(host.webUrl(), host.webUrl().endsWith("&type=wdca&personId="));
    }

    @Test
    public void showModelDialogTellsTheDeviceCannot() throws Exception {
        Steps.perform(host, "js:version.showModelDialog");
        assertTrue(host.visibleTexts().contains("当前演示设备不支持该操作，请使用展区演示手机进行体验。"));
    }
}
