/*
 * Drives the live bid-opening screen through the bridge call live.goLiveRoom, with
 * host.backend.openingAt moving package BD-2024-001 between stages. Each test starts from the home
 * screen and opens the bidding page first, so a web view is on top to take the call. The tests
 * then check the notices and countdown text the screen draws, the objection answer as the backend
 * records it, a notice skipped once the page has marked it, and the refusal of broken JSON.
 */
package com.gardevik.appproduct.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.gardevik.appproduct.run.AppHost;
import com.gardevik.appproduct.run.Steps;

import cn.talrolor.lib.util.utils.DomainManager;
import cn.talrolor.lib.webview.core.activity.DefaultWebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * The live bid-opening page as a page opens it ("live".goLiveRoom), fed by the backend stand-in's opening of
 * BD-2024-001: its notices, its countdown, the answer to the objection notice.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveActivityTest {

    /**
     * The call as the page sends it: query is itself JSON, escaped inside the outer JSON string.
     * The ${h5} at the start of path becomes the H5 base, as the URL built by
     * DomainManager.getH5Url in the first test shows.
     */
    private static final String ROOM = "js:live.goLiveRoom {\"path\":\"${h5}/bidding/live?bidPackageCode=BD-2024-001\","
            + "\"title\":\"示例中心综合楼建设工程施工一标段\",\"bidCode\":\"BD-2024-001\",\"telephone\":\"13800000001\","
            + "\"query\":\"{\\\"bidPackageCode\\\":\\\"BD-2024-001\\\",\\\"bidPackageName\\\":\\\"示例中心综合楼建设工程施工一标段\\\","
            + "\\\"projectCode\\\":\\\"P-001\\\",\\\"isZiShen\\\":false}\"}";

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
    public void goLiveRoomShowsTheNoticeAndTheCountdown() throws Exception {
        Steps.perform(host, "open:/bidding");
        Steps.perform(host, ROOM);
        // The room loads its state over the network, so real time has to pass; waitFor keeps
        // settling the app meanwhile.
        host.waitFor(1500);
        assertTrue(host.top() instanceof LiveActivity);
        assertEquals(DomainManager.getH5Url("/bidding/live?bidPackageCode=BD-2024-001"), host.webUrl());
        List<String> texts = host.visibleTexts();
        assertTrue(texts.toString(), texts.contains("投标文件解密") && texts.contains("投标文件开始解密，请各投标人在解密截止时间前完成解密。"));
        assertTrue(texts.toString(), texts.contains("解密倒计时"));
        // Right after decryption starts, the first field reads 29; the second may be anything from
        // 00 to 59, so the exact second the check lands on does not matter.
        assertTrue(((TextView) host.find("app_live_drag_time")).getText().toString().matches("29 : [0-5][0-9]"));
    }

    @Test
    public void theObjectionNoticeSendsTheBiddersAnswer() throws Exception {
        Steps.perform(host, "click:home_go_login_tv");
        Steps.perform(host, "login:zhangsan/123456");
        host.waitFor(1500);
        host.click("app_home_tab_me");
        host.waitFor(1500);
        // With 31 the opening is at the stage where the objection notice shows, as the assertions
        // below expect; the account is signed in first so there is a bidder to answer.
        host.backend.openingAt("BD-2024-001", 31);
        Steps.perform(host, "open:/bidding");
        Steps.perform(host, ROOM);
        host.waitFor(2000);
        assertTrue(host.visibleTexts().toString(), host.visibleTexts().contains("本阶段唱标完毕，是否有异议？"));
        assertTrue(host.visibleTexts().contains("异议倒计时"));
        host.click("无异议");
        host.waitFor(1000);
        // No objection is stored as Boolean.FALSE under the package and the signed-in account's
        // bidder code.
        assertEquals(Boolean.FALSE, host.backend.objectionOf("BD-2024-001", "91610000MA000001X"));
    }

    @Test
    public void theCountdownStartsAgainForTheNextPhase() throws Exception {
        // With 30 the decryption deadline has already passed when the room opens; the switch to 31
        // below comes while the room is on screen.
        host.backend.openingAt("BD-2024-001", 30);
        Steps.perform(host, "open:/bidding");
        Steps.perform(host, ROOM);
        host.waitFor(1500);
        assertTrue(host.visibleTexts().toString(), host.visibleTexts().contains("解密截止\n时间已到"));
        host.backend.openingAt("BD-2024-001", 31);
        // The room is left open long enough to pick up the backend's change by itself; the
        // countdown then starts again at 09 in its first field.
        host.waitFor(6000);
        assertTrue(host.visibleTexts().toString(), host.visibleTexts().contains("异议倒计时"));
        assertTrue(((TextView) host.find("app_live_drag_time")).getText().toString().matches("09 : [0-5][0-9]"));
    }

    @Test
    public void aNoticeThePageMarkedIsNotShownAgain() throws Exception {
        Steps.perform(host, "open:/bidding");
        // The page marks this package's notice with status 1 before the room opens, so only the
        // countdown shows, not the notice.
        Steps.perform(host, "js:version.setBidDialogStatus {\"bidPackageCode\":\"BD-2024-001\",\"status\":\"1\"}");
        Steps.perform(host, ROOM);
        host.waitFor(1500);
        assertFalse(host.visibleTexts().contains("投标文件解密"));
        assertTrue(host.visibleTexts().contains("解密倒计时"));
    }

    @Test
    public void malformedJsonIsRefused() throws Exception {
        Steps.perform(host, "open:/bidding");
        // Truncated JSON: the app shows a toast and stays on the web page instead of opening the
        // live room.
        Steps.perform(host, "js:live.goLiveRoom {\"path\":");
        assertTrue(host.top() instanceof DefaultWebViewActivity);
        assertEquals("参数不合法", ShadowToast.getTextOfLatestToast());
    }
}
