/*
 * Checks that signing lisi in on a second device forces this app offline. The helper logs in from
 * the home screen, has the backend sign the same user in with another device id or none, then
 * opens settings so the check runs. Both tests expect the stored token to be emptied, and
 * host.stop runs in finally so a failed step still shuts the host down.
 */
package com.gardevik.appproduct.login;

import static org.junit.Assert.assertTrue;

import com.gardevik.appproduct.run.AppHost;
import com.gardevik.appproduct.run.Steps;

import cn.talrolor.lib.util.utils.AuthStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginManagerTest {

    /** Signs lisi in on this phone, then on another phone with that device id, and opens a page so the check runs. */
    private static void signInHereThenElsewhere(AppHost host, String otherDeviceId) throws Exception {
        host.launchToHome();
        host.click("home_go_login_tv");
        Steps.perform(host, "login:lisi/123456");
        // Two-second waits let the login, and later the check, finish.
        host.waitFor(2000);

        host.backend.signIn("lisi", "123456", otherDeviceId, "HUAWEI P40");
        host.click("app_home_tab_me");
        host.click("设置");
        host.waitFor(2000);
    }

    @Test
    public void aSignInOnAnotherPhoneForcesThisOneOffline() throws Exception {
        AppHost host = new AppHost();
        try {
            signInHereThenElsewhere(host, "another-device");
            List<String> texts = host.visibleTexts();
            // The message names the other device's model as passed to signIn.
            assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.contains("在另一台HUAWEI P40登录了")));
            assertTrue(AuthStorage.getAuthToken().isEmpty());
        } finally {
            host.stop();
        }
    }

    @Test
    public void aSignInWithoutADeviceIdForcesThisOneOfflineToo() throws Exception {
        AppHost host = new AppHost();
        try {
            signInHereThenElsewhere(host, null);
            assertTrue(AuthStorage.getAuthToken().isEmpty());
            // Taps 取消 on the prompt still on screen before the host stops.
            host.click("取消");
        } finally {
            host.stop();
        }
    }
}
