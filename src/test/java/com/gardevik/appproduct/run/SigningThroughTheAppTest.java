/*
 * Robolectric tests that drive the app with the start command's step strings and then check what
 * its signing services recorded. Each test gets a new AppHost launched to the home screen, which
 * is stopped afterwards. Three tests first run registerSxca so zhangsan holds an SXCA certificate
 * under CA-0001; the sign-link test registers lisi for BJCA instead.
 */
package com.gardevik.appproduct.run;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The two signing SDKs reached through the app's own callers, as the start command drives them: the CA centre's
 * page (window.javascript) registers and signs, the scanner signs what a scanned code asks for.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SigningThroughTheAppTest {

    /**
     * Its longSignData is the same 32-character request code that the sign-link test opens its job
     * under, so scanning this link reaches that job.
     */
    private static final String SIGN_LINK = "https://demo-system.isignet.cn/weixin/sign?longSignData=0123456789abcdef0123456789abcdef";

    private AppHost host;

    @Before
    public void start() throws Exception {
        host = new AppHost();
        host.launchToHome();
    }

    @After
    public void stop() throws Exception {
        host.stop();
    }

    @Test
    public void caPageRegistersAnSxcaCertificateThatTheCloudSignBinds() throws Exception {
        registerSxca();
        // The CA page's answer reaches the test only through the URL the web view loaded, so
        // success is read from the JSON in it.
        assertTrue(host.webUrl(), host.webUrl().contains("\"message\":\"申请证书成功\""));
        String cert = host.business.signCert("100023", "CA-0001");
        assertNotNull(cert);
        // Binding holds only if the cloud sign kept exactly the certificate the business system
        // issued for this CA number.
        assertEquals(cert, host.cloudSign.boundCert("CA-0001"));
    }

    @Test
    public void caPageFileSignSignsWithTheSxcaKey() throws Exception {
        registerSxca();
        steps("js:javascript.jsToOcWithPrams {\"fun\":\"fileSign\",\"result\":{\"msspid\":\"CA-0001\",\"type\":\"SXCA\","
                + "\"content\":\"{\\\"ACTION_NAME\\\":\\\"FILE_SIGN\\\",\\\"BIZ_SN\\\":\\\"F-0001\\\"}\"}};;pin:123456;;wait:1500");
        assertTrue(host.webUrl(), host.webUrl().contains("\"fun\":\"fileSign\",\"status\":\"01\""));
        // The scan the cloud sign recorded carries the request's BIZ_SN as its serviceId.
        assertEquals("F-0001", host.cloudSign.scans().get(0).get("serviceId").getAsString());
    }

    @Test
    public void sxcaCodeIsSignedWithThePinAndScanBound() throws Exception {
        registerSxca();
        steps("back;;click:home_qrcode;;showqr:{\"ACTION_NAME\":\"BID_OPEN\",\"BIZ_SN\":\"BIZ0001\"};;pin:123456;;wait:1500");
        assertEquals("签名成功", ShadowToast.getTextOfLatestToast());
        assertEquals("BIZ0001", host.cloudSign.scans().get(0).get("serviceId").getAsString());
    }

    @Test
    public void signLinkIsSignedWithThePinForTheSigningService() throws Exception {
        // The ${sms:13800000002} placeholder takes the code the signing service last sent to the
        // phone the earlier signet:phone step named, so that step must come first.
        steps("click:去登录;;login:lisi/123456;;wait:1500;;click:我的;;wait:1500;;click:首页;;click:电子印章;;allow;;"
                + "js:javascript.jsToOcWithPrams {\"fun\":\"register\",\"result\":{\"name\":\"李四\",\"idCardNumber\":\"610102198505052345\",\"type\":\"BJCA\"}};;"
                + "wait:1500;;click:允许;;wait:1500;;signet:phone {\"phone\":\"13800000002\"};;wait:1500;;"
                + "signet:active {\"authCode\":\"${sms:13800000002}\",\"pin\":\"123456\"};;wait:1500;;back");
        String signId = host.signet.openJob("0123456789abcdef0123456789abcdef", null, "合同正文", "SIGN", "签署合同");
        steps("click:home_qrcode;;showqr:" + SIGN_LINK + ";;wait:1500;;click:允许;;pin:123456;;wait:1500");
        assertTrue(host.signet.jobSignatureValid(signId));
    }

    /** zhangsan signs in, his CA number is read (the me tab) and the CA page applies for his SXCA certificate. */
    private void registerSxca() throws Exception {
        // The two pin steps answer two PIN dialogs in turn, each waited for up to 10 s.
        steps("click:去登录;;login:zhangsan/123456;;wait:1500;;click:我的;;wait:1500;;click:首页;;click:电子印章;;allow;;"
                + "js:javascript.jsToOcWithPrams {\"fun\":\"register\",\"result\":{\"name\":\"张三\",\"idCardNumber\":\"CA-0001\","
                + "\"type\":\"SXCA\",\"phone\":\"13800000001\",\"cid\":\"91610000MA000001X\"}};;pin:123456;;pin:123456;;wait:3000");
    }

    private void steps(String steps) throws Exception {
        // Pieces are neither trimmed nor skipped when empty, unlike in StartCommand, so a stray
        // ";;" gives an empty kind and Steps.perform throws.
        for (String step : steps.split(";;")) {
            Steps.perform(host, step);
        }
    }
}
