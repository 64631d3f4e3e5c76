/*
 * Drives EsealModelimpl through the SXCA certificate life cycle against a local
 * BusinessSocketServer, and its e-seal login and seal calls against a PostInfoServer. One model is
 * shared by every call in a test. Each SXCA step gets its certData from certData(), which first
 * fetches a fresh server random, then the step's outcome is read from the issued certificate or
 * the server's recorded state. Reply implements both listener kinds and fills data, text or error;
 * await() returns once any one is set.
 */
package quatetix.saas.mobileshield.sdk.sxca.define;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import com.google.gson.JsonParser;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.X509CertificateHolder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Base64;

import quatetix.saas.mobileshield.sdk.AddressConfig;
import quatetix.saas.mobileshield.sdk.MainLooper;
import quatetix.saas.mobileshield.sdk.business.sync.define.SyncBusinessModelSM2impl;
import quatetix.saas.mobileshield.sdk.cert.base.bean.BaseMSInfo;
import quatetix.saas.mobileshield.sdk.cert.base.bean.CertResponse;
import quatetix.saas.mobileshield.sdk.sxca.bean.LoginInfo;
import quatetix.saas.mobileshield.sdk.sxca.bean.SXCACertRequestData;
import quatetix.saas.mobileshield.sdk.sxca.bean.SXCACertResponseCert;
import quatetix.saas.mobileshield.sdk.sxca.bean.SXCACertResponseStr;
import quatetix.saas.mobileshield.sdk.sxca.bean.SynchroInfo;
import quatetix.saas.mobileshield.sdk.sxca.listener.LoginReturnListener;
import quatetix.saas.mobileshield.sdk.sxca.listener.SXCACertBaseListener;
import stubserver.BusinessSocketServer;
import stubserver.PostInfoServer;

@RunWith(RobolectricTestRunner.class)
public class EsealModelimplTest {
    /**
     * A single model serves every call in the test, which is what the overlapping-calls test
     * relies on.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final EsealModel model = new EsealModelimpl(context, null);

    /** The e-seal service's login body. */
    static class SealLogin extends LoginInfo {
        /**
         * The username matches the user registered with putEsealUser, and each test sets the
         * password.
         */
        String username = "seal";
        String password;
    }

    /** An SXCA or e-seal answer, waited for on the main looper. */
    static class Reply implements SXCACertBaseListener, LoginReturnListener {
        /**
         * SXCA success fills data, e-seal success fills text, and either kind of failure fills
         * error.
         */
        SXCACertResponseStr data;
        String text;
        String error;

        @Override
        public void onReqSuccess(SXCACertResponseStr response) {
            data = response;
        }

        @Override
        public void onReqError(CertResponse errorResponse) {
            error = errorResponse.getResult();
        }

        @Override
        public void onSuccess(String picurl) {
            text = picurl;
        }

        @Override
        public void onError(String errorMessage) {
            error = errorMessage;
        }

        Reply await() throws InterruptedException {
            MainLooper.idleUntil(() -> data != null || text != null || error != null);
            return this;
        }

        X509CertificateHolder cert() throws Exception {
            // Fails unless the step succeeded, then decodes the base64 signCert into a certificate
            // holder.
            assertEquals(null, await().error);
            return new X509CertificateHolder(Base64.getDecoder().decode(data.responseCert.getSignCert()));
        }
    }

    /** The certData of one SXCA step: a fresh server random and the business code. */
    private SXCACertRequestData certData(String businessCode, String commonName, String notAfter) throws Exception {
        // Every step asks for a new server random, because sending the same random twice is
        // refused.
        Reply random = new Reply();
        model.SXCAGetServerRandom(random);
        SXCACertRequestData data = new SXCACertRequestData();
        data.random = random.await().data.randomB;
        data.businessCode = businessCode;
        data.commonName = commonName;
        data.organizationName = "Org";
        data.countryName = "CN";
        data.notBefore = "2026-01-01";
        data.notAfter = notAfter;
        return data;
    }

    @Test
    public void sxcaCertificateIsGeneratedChangedDelayedAndRevoked() throws Exception {
        try (BusinessSocketServer server = new BusinessSocketServer(0).putCompany("c1", "s1")) {
            AddressConfig.business_ip = "127.0.0.1";
            AddressConfig.business_port = server.getPort();
            // The key is generated before the first certificate step, with the same user and PIN
            // as info.
            new SyncBusinessModelSM2impl(context, "c1", "s1").generateKey(0, "dora", "1234", null);
            BaseMSInfo info = new BaseMSInfo();
            info.companyId = "c1";
            info.secretKey = "s1";
            info.keyType = "SM2";
            info.algLength = 256;
            info.username = "dora";
            info.pin = "1234";
            SXCACertResponseCert applicant = new SXCACertResponseCert();
            applicant.setClientName("Dora");
            Reply business = new Reply();
            model.SXCAGetBusinessData(applicant, business);
            // The appId of the business step is the business code that every later certData
            // carries.
            String code = business.await().data.appId;
            assertNotNull(code);

            Reply generated = new Reply();
            model.SXCAgenerateCert(info, certData(code, "Dora", "2027-01-01"), generated);
            assertEquals(new X500Name("CN=Dora,O=Org,C=CN"), generated.cert().getSubject());
            Reply changed = new Reply();
            // A change with a new common name issues a certificate whose subject shows that name.
            model.SXCAchangeCert(info, certData(code, "Dora Li", "2027-01-01"), changed);
            assertEquals(new X500Name("CN=Dora Li,O=Org,C=CN"), changed.cert().getSubject());
            Reply delayed = new Reply();
            // A delay with a later end date issues a certificate whose notAfter is midnight of
            // that date in the default time zone.
            model.SXCAdelayCert(info, certData(code, "Dora Li", "2028-01-01"), delayed);
            assertEquals(new SimpleDateFormat("yyyy-MM-dd").parse("2028-01-01"), delayed.cert().getNotAfter());
            Reply revoked = new Reply();
            model.SXCArevokeCert(info, certData(code, "Dora Li", "2028-01-01"), revoked);
            // The first revoke succeeds and the server records the certificate as revoked.
            assertEquals(BusinessSocketServer.OK, revoked.await().data.getResult());
            assertEquals("revoked", server.certState("c1", "dora"));
            Reply again = new Reply();
            model.SXCArevokeCert(info, certData(code, "Dora Li", "2028-01-01"), again);
            // Revoking an already revoked certificate is refused with CERT_STATE_ERROR.
            assertEquals(BusinessSocketServer.CERT_STATE_ERROR, again.await().error);
        }
    }

    @Test
    public void overlappingCallsEachAnswerTheirOwnListener() throws Exception {
        try (BusinessSocketServer server = new BusinessSocketServer(0).putCompany("c1", "s1")) {
            AddressConfig.business_ip = "127.0.0.1";
            AddressConfig.business_port = server.getPort();
            Reply first = new Reply();
            Reply second = new Reply();
            // Both calls are issued before either reply is awaited, so each Reply must get its own
            // answer.
            model.SXCAGetServerRandom(first);
            model.SXCAGetServerRandom(second);
            assertNotNull(first.await().data);
            assertNotNull(second.await().data);
        }
    }

    @Test
    public void esealLoginTokenIsAcceptedByEseal() throws Exception {
        // Built with null in place of a business server; only the e-seal user is registered.
        PostInfoServer server = new PostInfoServer(null).putEsealUser("seal", "pw");
        server.start();
        try {
            SealLogin login = new SealLogin();
            login.password = "pw";
            Reply loggedIn = new Reply();
            model.login(server.url("/eseal/login"), login, loggedIn);
            // The login answer is JSON text, and its token field is passed to eseal.
            String token = JsonParser.parseString(loggedIn.await().text).getAsJsonObject().get("token").getAsString();
            Reply sealed = new Reply();
            model.eseal(server.url("/eseal/eseal"), new SynchroInfo(), token, null, sealed);
            String picurl = JsonParser.parseString(sealed.await().text).getAsJsonObject().get("picurl").getAsString();
            // Only the URL up to its last slash is compared, so any picture name under the pic
            // path passes.
            assertEquals(server.url("/eseal/pic/"), picurl.substring(0, picurl.lastIndexOf('/') + 1));

            Reply forged = new Reply();
            model.eseal(server.url("/eseal/eseal"), new SynchroInfo(), "forged", null, forged);
            // A token the server did not issue is refused with "0X00500000", the same code a wrong
            // password gets.
            assertEquals("0X00500000", forged.await().error);
            login.password = "wrong";
            Reply refused = new Reply();
            model.login(server.url("/eseal/login"), login, refused);
            assertEquals("0X00500000", refused.await().error);
        } finally {
            // This server is not closed by try-with-resources, so finally stops it when an
            // assertion fails.
            server.stop();
        }
    }
}
