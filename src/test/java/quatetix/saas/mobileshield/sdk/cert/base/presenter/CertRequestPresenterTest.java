/*
 * Drives CertRequestPresenter's SXCA steps against a local BusinessSocketServer, and its GM-TLS
 * path through a context whose guomi_ssl flag reads true. The first test generates a key for the
 * user, then chains three calls: server random, business code, and generateCertWithP10 with
 * certData built from both. It then checks that reusing that certData and revoking with a wrong
 * PIN are refused, and that the certificate stays valid. Each call answers into a Reply, which
 * keeps the response's "Data" object or the error's result text.
 */
package quatetix.saas.mobileshield.sdk.cert.base.presenter;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;

import com.google.gson.JsonObject;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.X509CertificateHolder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Base64;

import quatetix.saas.R;
import quatetix.saas.mobileshield.sdk.AddressConfig;
import quatetix.saas.mobileshield.sdk.MainLooper;
import quatetix.saas.mobileshield.sdk.business.bean.responsebean.SocketResponseForm;
import quatetix.saas.mobileshield.sdk.business.listener.SocketResponseListener;
import quatetix.saas.mobileshield.sdk.business.sync.define.SyncBusinessModelSM2impl;
import quatetix.saas.mobileshield.sdk.cert.base.bean.BaseMSInfo;
import quatetix.saas.mobileshield.sdk.cert.base.bean.BaseRequestData;
import quatetix.saas.mobileshield.sdk.sxca.bean.SXCACertResponseCert;
import stubserver.BusinessSocketServer;

@RunWith(RobolectricTestRunner.class)
public class CertRequestPresenterTest {

    /** The SXCA certificate data as the SM CA API sends it with GenerateCertThird. */
    static class SxcaCertData extends BaseRequestData {
        /**
         * random and businessCode are filled from the first two steps. The other fields give the
         * subject and validity that the issued certificate is checked against.
         */
        String random;
        String businessCode;
        String commonName = "Shop";
        String organizationName = "Org";
        String countryName = "CN";
        String notBefore = "2026-01-01";
        String notAfter = "2027-01-01";
    }

    static class Reply implements SocketResponseListener {
        JsonObject data;
        String error;

        @Override
        public void onSuccess(Object response) {
            // Only the "Data" object of the JSON reply is kept, and the test reads randomB, appId
            // and responseCert from it.
            data = ((JsonObject) response).getAsJsonObject("Data");
        }

        @Override
        public void onError(SocketResponseForm.SocketResponseData responseData) {
            error = responseData.result;
        }

        Reply await() throws InterruptedException {
            // Returns once either callback has run, so a test can chain the await and read the
            // field it expects.
            MainLooper.idleUntil(() -> data != null || error != null);
            return this;
        }
    }

    @Test
    public void sxcaStepsGetARandomABusinessCodeAndACertificate() throws Exception {
        // try-with-resources closes the server even when an assertion fails halfway.
        try (BusinessSocketServer server = new BusinessSocketServer(0).putCompany("c1", "s1")) {
            AddressConfig.business_ip = "127.0.0.1";
            AddressConfig.business_port = server.getPort();
            Context context = RuntimeEnvironment.getApplication();
            // The key pair is generated before any certificate step, with the same user and PIN
            // that the BaseMSInfo below carries.
            new SyncBusinessModelSM2impl(context, "c1", "s1").generateKey(0, "henry", "1234", null);
            CertRequestPresenter presenter = new CertRequestPresenter(context);

            Reply random = new Reply();
            presenter.SXCAGetServerRandom(random, JsonObject.class);
            SxcaCertData certData = new SxcaCertData();
            // The server random taken from randomB becomes certData's random.
            certData.random = random.await().data.get("randomB").getAsString();
            SXCACertResponseCert applicant = new SXCACertResponseCert();
            applicant.setClientName("Shop");
            Reply business = new Reply();
            presenter.SXCAGetBusinessData(applicant, business, JsonObject.class);
            // The appId of the business step becomes certData's business code.
            certData.businessCode = business.await().data.get("appId").getAsString();

            BaseMSInfo info = new BaseMSInfo();
            info.companyId = "c1";
            info.secretKey = "s1";
            info.keyType = "SM2";
            info.algLength = 256;
            info.username = "henry";
            info.pin = "1234";
            Reply generated = new Reply();
            presenter.generateCertWithP10(info, certData, generated, JsonObject.class);
            String signCert = generated.await().data.getAsJsonObject("responseCert").get("signCert").getAsString();
            X509CertificateHolder cert = new X509CertificateHolder(Base64.getDecoder().decode(signCert));
            // The subject is built from certData's commonName, organizationName and countryName
            // fields.
            assertEquals(new X500Name("CN=Shop,O=Org,C=CN"), cert.getSubject());

            Reply reused = new Reply();
            presenter.generateCertWithP10(info, certData, reused, JsonObject.class);
            // Sending the same certData a second time (same random and business code) is refused
            // with SXCA_CODE_ERROR.
            assertEquals(BusinessSocketServer.SXCA_CODE_ERROR, reused.await().error);
            // PIN "0000" differs from the "1234" the key was made with, so the revoke is refused
            // with PIN_ERROR and the certificate stays "valid".
            info.pin = "0000";
            Reply wrongPin = new Reply();
            presenter.revokeCert(info, new SxcaCertData(), wrongPin, JsonObject.class);
            assertEquals(BusinessSocketServer.PIN_ERROR, wrongPin.await().error);
            assertEquals("valid", server.certState("c1", "henry"));
        }
    }

    /** With guomi_ssl set the request goes over GM-TLS, which is not to be had here: the caller hears an error. */
    @Test
    public void aGuomiRequestThatCannotConnectAnswersAnError() throws Exception {
        final Resources app = RuntimeEnvironment.getApplication().getResources();
        // Reports guomi_ssl as true and hands every other bool to the real resources.
        final Resources guomi = new Resources(app.getAssets(), app.getDisplayMetrics(), app.getConfiguration()) {
            @Override
            public boolean getBoolean(int id) {
                return id == R.bool.guomi_ssl || super.getBoolean(id);
            }
        };
        // The presenter is given this wrapper so it reads the changed flag through its context.
        Context context = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public Resources getResources() {
                return guomi;
            }
        };
        Reply random = new Reply();
        new CertRequestPresenter(context).SXCAGetServerRandom(random, JsonObject.class);
        // No server is started in this test; the request fails and the listener receives error
        // "0X00110000".
        assertEquals("0X00110000", random.await().error);
    }
}
