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

    @Test
    public void aSignInOnAnotherPhoneForcesThisOneOffline() throws Exception {
        AppHost host = new AppHost();
        try {
            host.launchToHome();
            host.click("home_go_login_tv");
            Steps.perform(host, "login:lisi/123456");
            host.waitFor(2000);

            host.backend.signIn("lisi", "123456", "another-device", "HUAWEI P40");
            host.click("app_home_tab_me");
            host.click("设置");
            host.waitFor(2000);

            List<String> texts = host.visibleTexts();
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
            host.launchToHome();
            host.click("home_go_login_tv");
            Steps.perform(host, "login:lisi/123456");
            host.waitFor(2000);

            host.backend.signIn("lisi", "123456", null, "HUAWEI P40");
            host.click("app_home_tab_me");
            host.click("设置");
            host.waitFor(2000);

            assertTrue(AuthStorage.getAuthToken().isEmpty());
            host.click("取消");
        } finally {
            host.stop();
        }
    }
}
