/*
 * Robolectric test run in an AppHost that launches to the home screen, logs in through the home
 * screen's login entry and waits 2 s before each test. The test runs the push-register step,
 * checks that a registration id was stored and that the backend holds that id for the logged-in
 * user, then delivers a push whose extra url is a relative path and clicks it.
 */
package cn.valvofen.lib.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.gardevik.appproduct.run.AppHost;
import com.gardevik.appproduct.run.Steps;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.talrolor.lib.util.utils.AuthStorage;
import cn.talrolor.lib.util.utils.DomainManager;
import cn.talrolor.lib.webview.core.activity.DefaultWebViewActivity;

@RunWith(RobolectricTestRunner.class)
public class PushNodeTest {

    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        host.launchToHome();
        host.click("home_go_login_tv");
        Steps.perform(host, "login:lisi/123456");
        // Two seconds of host time for the login to complete before the test body runs.
        host.waitFor(2000);
    }

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    /** With consent the module registers at the next start; the id reaches the backend, a clicked message opens its page. */
    @Test
    public void withConsentItRegistersAndAClickedMessageOpensItsPage() throws Exception {
        Steps.perform(host, "push-register");
        assertNotNull(AuthStorage.getRegId());
        assertEquals(AuthStorage.getRegId(), host.backend.regIdOf(AuthStorage.getUserId()));

        Steps.perform(host, "push:{\"content\":\"您有一条新的审批消息\",\"extra\":{\"url\":\"/message/list\"}}");
        Steps.perform(host, "push-click");
        assertTrue(host.top() instanceof DefaultWebViewActivity);
        // The relative url from the push extra is expanded to the same full H5 URL that
        // DomainManager.getH5Url builds for that path.
        assertEquals(DomainManager.getH5Url("/message/list"), host.webUrl());
    }
}
