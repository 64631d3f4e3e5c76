/*
 * Calls verify_personal.startPersonalVerify from the authentication page while signed in, with
 * every needed permission granted up front, and compares the URL the web view then loads. The
 * expected URL is rebuilt from the loaded one: zkPage copies its timeSrc value, so only the query
 * after it is really checked, including the signed-in user's id as personId.
 */
package com.gardevik.appproduct.jsinterface;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.gardevik.appproduct.run.AppHost;
import com.gardevik.appproduct.run.Steps;

import cn.talrolor.lib.util.utils.DomainManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * "verify_personal".startPersonalVerify: once the camera and storage are allowed, the CA centre's (ZK)
 * personal verification page opens with the page's fields and the signed-in user.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonalVerifyJSInterfaceTest {

    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        // Granting these before launch means no permission dialog appears, so no answerPermissions
        // step is needed.
        shadowOf(host.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        host.launchToHome();
        host.click("home_go_login_tv");
        Steps.perform(host, "login:zhangsan/123456");
        Steps.perform(host, "open:/authentication");
    }

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    @Test
    public void opensTheZkPageWithTheGivenFields() throws Exception {
        Steps.perform(host, "js:verify_personal.startPersonalVerify {\"type\":\"grrz\",\"name\":\"张三\",\"cardNum\":\"610102199001011234\",\"phone\":\"13800000001\"}");
        host.waitFor(500);
        assertEquals(zkPage() + "&type=grrz&personId=u1001&phone=13800000001&cardNum=610102199001011234&name=张三&systemType=GCJS", host.webUrl());
    }

    @Test
    public void malformedJsonOpensTheDefaultPage() throws Exception {
        Steps.perform(host, "js:verify_personal.startPersonalVerify {\"type\":");
        host.waitFor(500);
        // With broken JSON only type grrz and personId are sent, in a different order from the
        // well-formed call.
        assertEquals(zkPage() + "&systemType=GCJS&type=grrz&personId=u1001", host.webUrl());
    }

    /** The ZK address up to its timeSrc, which is the time the page was opened. */
    private String zkPage() {
        String url = host.webUrl();
        // timeSrc must be the first query parameter, before any '&', and 8 is the length of
        // "timeSrc="; for ...?timeSrc=12345&type=... this returns the base plus 12345.
        return DomainManager.PATH_BASE_ZK + "/#/home?timeSrc=" + url.substring(url.indexOf("timeSrc=") + 8, url.indexOf('&'));
    }
}
