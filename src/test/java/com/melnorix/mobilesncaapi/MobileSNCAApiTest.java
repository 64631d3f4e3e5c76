/*
 * Runs each certificate job of MobileSNCAApi (apply, update, delay, revoke, PIN change and QR
 * signing) against three local servers started in setUp. BusinessSocketServer gets a port through
 * getPort(), PostInfoServer sits in front of it, and CloudSignServer records bindings and scans.
 * The static AddressConfig and SMNetUtil fields are pointed at them, so the SDK reaches only these
 * servers. Requests answer into an Answer or a toast; helpers idle the main looper until it
 * arrives and type PINs into the dialogs the SDK opens. Tests that need an existing certificate
 * call applied() first, then check the servers' recorded state.
 */
package com.melnorix.mobilesncaapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.melnorix.mobilesncaapi.util.SMNetUtil;

import org.bouncycastle.cert.X509CertificateHolder;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Base64;

import cn.talrolor.lib.webview.tbs.HandleQrCodeMessageUtil;
import quatetix.saas.mobileshield.sdk.AddressConfig;
import quatetix.saas.mobileshield.sdk.business.utils.KeyContainer;
import stubserver.BusinessSocketServer;
import stubserver.CloudSignServer;
import stubserver.PostInfoServer;

/** Each job of the SM CA API through MobileSNCAApi (signing as a scanned QR code reaches it), against the business, post-info and cloud-sign stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class MobileSNCAApiTest {
    /**
     * COMPANY and SECRET are registered with both servers in setUp and sent with every request, so
     * the two places must agree.
     */
    private static final String COMPANY = "100023";
    private static final String SECRET = "YOUR_SECRET_KEY";
    private static final String USER = "610102199001011234";

    private BusinessSocketServer business;
    private PostInfoServer postInfo;
    private CloudSignServer cloudSign;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // The server is built with port 0, and the port the SDK is sent to is read back below with
        // getPort().
        business = new BusinessSocketServer(0).putCompany(COMPANY, SECRET);
        postInfo = new PostInfoServer(business).putCompany(COMPANY, SECRET);
        postInfo.start();
        cloudSign = new CloudSignServer().putApp("YOUR_APP_KEY", "YOUR_APP_SECRET");
        cloudSign.start();
        // These are static fields, so each test's setUp overwrites what an earlier test left in
        // them.
        AddressConfig.business_ip = "127.0.0.1";
        AddressConfig.business_port = business.getPort();
        AddressConfig.post_url = postInfo.url(PostInfoServer.PATH);
        SMNetUtil.cloudSignDomain = cloudSign.getBaseUrl();
        // A bare Activity serves as the context and as the host window for the PIN dialogs.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        // The servers are stopped in the reverse of the order they were started.
        cloudSign.stop();
        postInfo.stop();
        business.close();
    }

    /** The one answer of a request, waited for on the main looper. */
    static class Answer implements CertResultVo {
        /**
         * Stays null until the answer comes, and await() waits on exactly that.
         */
        String code;
        String msg;

        @Override
        public void onCertResultVo(CertResult certResult) {
            code = certResult.getCodeStr();
            msg = certResult.getMsg();
        }
    }

    /**
     * Idles the main looper and sleeps 10 ms per round, for at most 1500 rounds (about 15
     * seconds). It returns the condition's final value so the caller can assert it; a condition
     * met on round 3 returns true after about 30 ms.
     */
    private static boolean idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return done.getAsBoolean();
    }

    private Answer await(Answer answer) throws InterruptedException {
        assertTrue("no answer", idleUntil(() -> answer.code != null));
        return answer;
    }

    /** Types the PIN into the PIN dialog that is open (or opens next) and confirms it. */
    private void enterPin(String title, String pin) throws InterruptedException {
        // The title has to match as well as the dialog showing. After the first PIN is confirmed
        // the old dialog can still be the latest one, and the title check makes the second call
        // wait for the next dialog.
        assertTrue("no PIN dialog " + title, idleUntil(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing()
                    && title.equals(((TextView) dialog.findViewById(R.id.sm_pin_title)).getText().toString());
        }));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.sm_pin_input)).setText(pin);
        dialog.findViewById(R.id.sm_pin_ok).performClick();
    }

    /** The user as the ZK page's "register" builds it; isDisplayPinBox "10" asks for the PIN. */
    private static UserInfo user(String pinBox, String pin) {
        // Every field is filled as a fixed value. isDisplayPinBox "00" takes the PIN from setPin
        // without a dialog, and the delay test changes only the end date afterwards.
        UserInfo user = new UserInfo();
        user.setCertContainerID(USER);
        user.setUserName(USER);
        user.setAppType("1");
        user.setCertType("9");
        user.setSubCert("1");
        user.setSource("xianggzy");
        user.setClientName("张三");
        user.setOrganizationName("91610000MA6TG1234X");
        user.setCountryName("CN");
        user.setLegalPerson("0");
        user.setLegalNumber("0");
        user.setLegalPersonTel("0");
        user.setAgent("张三");
        user.setAgentTel("13800000000");
        user.setAgentNumber(USER);
        user.setPaymentMode("1");
        user.setCustomerType("701");
        user.setSocialCreditCode("91610000MA6TG1234X");
        user.setCertStartDate("2026-01-01 00:00:00");
        user.setCertEndDate("2027-01-01 00:00:00");
        user.setIsDisplayPinBox(pinBox);
        user.setKeyType("SM2");
        user.setKeyLen(256);
        user.setPin(pin);
        user.setEmail("1@.com");
        user.setCompanyId(COMPANY);
        user.setSecretKey(SECRET);
        user.setIsBindCloudSign("10");
        return user;
    }

    private Answer certRequest(UserInfo user, int code) {
        Answer answer = new Answer();
        // The request code chooses the job. The two time strings and "xggzy" are passed the same
        // way in every test, and the result reaches the listener.
        MobileSNCAApi.mobileCertRequestToSNCA(activity, activity, user, code, "20260101120000", "20260101120001", "xggzy", answer);
        return answer;
    }

    /** A certificate applied for with the PIN given (no dialog). */
    private String applied(String pin) throws Exception {
        // Code 0x3E9 with PIN box "00" applies without a dialog. The certificate the business
        // server then holds for the user is returned, so later tests can compare it with the one
        // they produce.
        assertEquals("0x001", await(certRequest(user("00", pin), 0x3E9)).code);
        return business.signCert(COMPANY, USER);
    }

    /** Signs a scanned QR business through the QR message handler; the PIN is asked for, the answer toasted. */
    private String sign(String pin) throws InterruptedException {
        // BIZ_SN in this message comes back at the cloud-sign server as the scan's serviceId.
        HandleQrCodeMessageUtil.getInstance().handleMessage(activity, USER, "{\"ACTION_NAME\":\"BID_OPEN\",\"BIZ_SN\":\"BIZ0001\"}");
        enterPin("校验证书密码", pin);
        // The signing result is shown as a toast rather than passed to a listener, so the wait is
        // on the latest toast text.
        assertTrue("no answer", idleUntil(() -> ShadowToast.getTextOfLatestToast() != null));
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void applyRegistersKeysIssuesAndBindsTheCertificate() throws Exception {
        // With PIN box "10" the SDK asks for the PIN to be set and then confirmed, so the two
        // enterPin calls must come in that order.
        Answer answer = certRequest(user("10", "111111"), 0x3E9);
        enterPin("设置证书密码", "123456");
        enterPin("确认证书密码", "123456");
        assertEquals("申请证书成功", await(answer).msg);
        String cert = business.signCert(COMPANY, USER);
        assertNotNull(cert);
        // The certificate bound at the cloud-sign server must be the very one the business server
        // issued.
        assertEquals(cert, cloudSign.boundCert(USER));
    }

    @Test
    public void signWithTheRightPinReachesTheScanBind() throws Exception {
        applied("123456");
        assertEquals("签名成功", sign("123456"));
        // The first recorded scan carries the BIZ_SN of the QR message as its serviceId.
        assertEquals("BIZ0001", cloudSign.scans().get(0).get("serviceId").getAsString());
    }

    @Test
    public void signWithAWrongPinIsRefused() throws Exception {
        applied("123456");
        // A wrong PIN yields the failure text followed by KeyContainer.PIN_ERROR, and nothing
        // reaches the cloud-sign server.
        assertEquals("签名失败" + KeyContainer.PIN_ERROR, sign("654321"));
        assertTrue(cloudSign.scans().isEmpty());
    }

    @Test
    public void signWithAnotherSignTypeIsRefused() throws Exception {
        applied("123456");
        ApplicationInfo info = new ApplicationInfo();
        info.setCertContainerID(USER);
        info.setUserName(USER);
        info.setKeyType("SM2");
        info.setKeyLen(256);
        info.setPin("123456");
        info.setIsDisplayPinBox("00");
        info.setCompanyId(COMPANY);
        info.setSecretKey(SECRET);
        info.setContent("BIZ0001");
        info.setSignType("PKCS#7");
        // A one-element array, because the lambda can only write to an effectively final local.
        String[] code = new String[1];
        MobileSNCAApi.mobileApplicationRequestToSNCA(activity, activity, info, MobileSNCAApi.CERT_SIGN,
                "20260101120000", "20260101120001", "xggzy", result -> code[0] = result.getCodeStr());
        assertTrue("no answer", idleUntil(() -> code[0] != null));
        // The PKCS#7 sign type under CERT_SIGN is answered with code "0x010".
        assertEquals("0x010", code[0]);
    }

    @Test
    public void updateIssuesANewCertificateAndBindsIt() throws Exception {
        String old = applied("123456");
        // Code 0x3EC issues a certificate different from the applied one, and the binding moves to
        // the new certificate.
        assertEquals("更新成功", await(certRequest(user("00", "123456"), 0x3EC)).msg);
        assertNotEquals(old, business.signCert(COMPANY, USER));
        assertEquals(business.signCert(COMPANY, USER), cloudSign.boundCert(USER));
    }

    @Test
    public void delayIssuesACertificateUntilTheNewEndDate() throws Exception {
        applied("123456");
        UserInfo user = user("00", "123456");
        user.setCertEndDate("2028-01-01 00:00:00");
        assertEquals("延期成功", await(certRequest(user, 0x3EB)).msg);
        // The base64 text decodes to DER for the holder. The parsed end date is midnight in the
        // default time zone, and the issued notAfter must equal it.
        X509CertificateHolder cert = new X509CertificateHolder(Base64.getDecoder().decode(business.signCert(COMPANY, USER)));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").parse("2028-01-01"), cert.getNotAfter());
    }

    @Test
    public void revokeRevokesTheCertificate() throws Exception {
        applied("123456");
        // Code 0x3EE answers "0x001", and the business server records the certificate as revoked.
        assertEquals("0x001", await(certRequest(user("00", "123456"), 0x3EE)).code);
        assertEquals("revoked", business.certState(COMPANY, USER));
    }

    @Test
    public void changePinTakesTheNewPinForSigning() throws Exception {
        applied("123456");
        // PIN box "10" makes the SDK ask for the old PIN and then the new one; signing afterwards
        // must accept the new PIN.
        Answer answer = certRequest(user("10", "123456"), 0x3EF);
        enterPin("请输入旧密码", "123456");
        enterPin("请输入新密码", "888888");
        assertEquals("0x001", await(answer).code);
        assertEquals("签名成功", sign("888888"));
    }
}
