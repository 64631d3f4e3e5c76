/*
 * Tests the asynchronous post-info model (PostModelimpl) against one local PostInfoServer stub,
 * which is started once for the class and knows company "c1" with secret "s1". Before each test
 * the model's post address is pointed at that server and a fresh model is built with the same
 * credentials. Every call reports through an Answer listener, whose await idles the main looper
 * until a success value or an error code arrives. The server keeps its users for the whole class,
 * so each test registers its own user name (ann, bob, cat) and does not depend on test order.
 */
package quatetix.saas.mobileshield.sdk.postinfo.define;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.spec.ECGenParameterSpec;
import java.util.Base64;
import java.util.Date;

import quatetix.saas.mobileshield.sdk.AddressConfig;
import quatetix.saas.mobileshield.sdk.MainLooper;
import quatetix.saas.mobileshield.sdk.postinfo.bean.CertBaseDataBean;
import quatetix.saas.mobileshield.sdk.postinfo.bean.CertInfoDataBean;
import quatetix.saas.mobileshield.sdk.postinfo.listener.ICertInfoReturnListener;
import quatetix.saas.mobileshield.sdk.postinfo.listener.ICertListReturnListener;
import quatetix.saas.mobileshield.sdk.postinfo.listener.ILoginReturnListener;
import quatetix.saas.mobileshield.sdk.postinfo.listener.ISecretKeyListener;
import stubserver.PostInfoServer;

@RunWith(RobolectricTestRunner.class)
public class PostModelimplTest {
    private static PostInfoServer server;
    private Context context;
    private PostModel model;

    @BeforeClass
    public static void startServer() throws Exception {
        // The model in setUp is built with this same company and secret pair, so its requests pass
        // the server's company check; SyncPostModelimplTest shows that a different secret gets
        // SECRET_KEY_ERROR instead.
        server = new PostInfoServer(null).putCompany("c1", "s1");
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        // AddressConfig.post_url is a static field, and SyncPostModelimplTest sets it to its own
        // server, so it is set again before every test and before the model is created.
        AddressConfig.post_url = server.url(PostInfoServer.PATH);
        context = RuntimeEnvironment.getApplication();
        model = new PostModelimpl(context, "c1", "s1");
    }

    /** Every post-info listener: the answer, or the error code, waited for on the main looper. */
    static class Answer implements ILoginReturnListener, ISecretKeyListener, ICertInfoReturnListener, ICertListReturnListener {
        /**
         * Typed Object because the listeners deliver different things: the "ok" marker, a secret
         * key String or a bean.
         */
        Object value;
        String error;

        @Override
        public void onSuccess() {
            // This callback carries no payload, so a fixed marker is stored; await then sees a
            // non-null value, and the tests compare against "ok".
            value = "ok";
        }

        @Override
        public void onSuccess(String secretKey) {
            value = secretKey;
        }

        @Override
        public void onSuccess(CertInfoDataBean certInfoDataBean) {
            value = certInfoDataBean;
        }

        @Override
        public void onSuccess(CertBaseDataBean certBaseDataBean) {
            value = certBaseDataBean;
        }

        @Override
        public void onError(String errorCode) {
            error = errorCode;
        }

        /**
         * Waits until either field is set; an Answer is meant for one call, since a reused one
         * would return at once with its earlier answer.
         */
        Answer await() throws InterruptedException {
            MainLooper.idleUntil(() -> value != null || error != null);
            return this;
        }

        <T> T ok() throws InterruptedException {
            // A failed call fails here, with the server's code shown as the unexpected value; the
            // cast below is unchecked, so a wrong expected type shows up as a ClassCastException
            // where the caller assigns the result.
            assertEquals(null, await().error);
            return (T) value;
        }
    }

    @Test
    public void newUserRegistersLogsInAndAWrongPasswordIsRefused() throws Exception {
        // Order: name free, register, name now taken (USER_EXISTS), login succeeds, wrong password
        // refused (PASSWORD_ERROR).
        Answer registrable = new Answer();
        model.canRegisterUser("ann", registrable);
        assertEquals("ok", registrable.ok());
        Answer registered = new Answer();
        // Answer implements both listener types that the register overloads take, so the cast is
        // needed to choose the login-style overload; without it the call is ambiguous and does not
        // compile.
        model.register("ann", "pw1", "Org", "13800000000", "ann@example.com", (ILoginReturnListener) registered);
        assertEquals("ok", registered.ok());
        Answer again = new Answer();
        model.canRegisterUser("ann", again);
        assertEquals(PostInfoServer.USER_EXISTS, again.await().error);

        Answer login = new Answer();
        model.login("ann", "pw1", login);
        assertEquals("ok", login.ok());
        Answer wrong = new Answer();
        model.login("ann", "pw2", wrong);
        assertEquals(PostInfoServer.PASSWORD_ERROR, wrong.await().error);
    }

    @Test
    public void secretKeyFollowsThePassword() throws Exception {
        Answer registered = new Answer();
        // The ISecretKeyListener overload reports the secret key issued for the new account, which
        // is kept as the reference for the later checks.
        model.register("bob", "pw1", "Org", "13800000001", "bob@example.com", (ISecretKeyListener) registered);
        String key = registered.ok();
        Answer got = new Answer();
        model.getSecretKey1("bob", "pw1", got);
        assertEquals(key, got.ok());

        Answer changed = new Answer();
        // changePassword also answers with a key, which must differ from the first one; afterwards
        // the old password is refused with PASSWORD_ERROR.
        model.changePassword("bob", "pw1", "pw2", changed);
        String newKey = changed.ok();
        assertNotEquals(key, newKey);
        Answer old = new Answer();
        model.getSecretKey1("bob", "pw1", old);
        assertEquals(PostInfoServer.PASSWORD_ERROR, old.await().error);
    }

    @Test
    public void recordedCertificateIsReturnedUntilDeleteKeyRemovesItAndItsLocalFile() throws Exception {
        Answer registered = new Answer();
        model.register("cat", "pw1", "Org", "13800000002", "cat@example.com", (ILoginReturnListener) registered);
        registered.ok();
        // Serial 77 is 0x4d in hex, and that is the certId getCertInfo must report below.
        String signCert = selfSignedSm2Cert("CN=cat", 77);
        Answer recorded = new Answer();
        // The same user, -1 and "SM2" are passed to getCert, getCertInfo and deleteKey below, so
        // all four calls address the same record; only the sign certificate is given.
        model.recordCert("cat", -1, "SM2", PostModel.OPERATE_TYPE_C31_SIGN_CERT, null, signCert, null, recorded);
        assertEquals("ok", recorded.ok());

        Answer cert = new Answer();
        model.getCert("cat", -1, "SM2", cert);
        // getCert must return exactly the Base64 text that was recorded.
        assertEquals(signCert, ((CertInfoDataBean) cert.ok()).info.signCert);
        Answer info = new Answer();
        model.getCertInfo("cat", -1, "SM2", info);
        assertEquals("4d", ((CertBaseDataBean) info.ok()).cert.certId);

        // Storage is reported as mounted, and a key file is planted in the folder that
        // deleteKey("cat", -1, "SM2") is expected to remove.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File local = new File(Environment.getExternalStorageDirectory(),
                "Android/Data/Data/" + context.getPackageName() + "/cat/SM2256/key.dat");
        // mkdirs returns false when the folder already exists, so a folder left over from an
        // earlier run makes this assertion fail.
        assertTrue(local.getParentFile().mkdirs() && local.createNewFile());
        Answer deleted = new Answer();
        model.deleteKey("cat", -1, "SM2", deleted);
        assertEquals("ok", deleted.ok());
        // The whole folder must be gone, not only key.dat.
        assertFalse(local.getParentFile().exists());
        Answer gone = new Answer();
        model.getCert("cat", -1, "SM2", gone);
        // The server must also have dropped the certificate record.
        assertEquals(PostInfoServer.CERT_NOT_EXIST, gone.await().error);
    }

    /**
     * Builds a self-signed X.509 certificate with Bouncy Castle on a fresh key on the sm2p256v1
     * curve, signed with SM3withSM2. It uses dn as both subject and issuer, is valid from now for
     * one day (86400000 ms), and is returned as DER bytes in standard Base64. It is public so that
     * SyncPostModelimplTest can reuse it.
     */
    public static String selfSignedSm2Cert(String dn, long serial) throws Exception {
        BouncyCastleProvider bc = new BouncyCastleProvider();
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC", bc);
        generator.initialize(new ECGenParameterSpec("sm2p256v1"));
        KeyPair pair = generator.generateKeyPair();
        return Base64.getEncoder().encodeToString(new JcaX509v3CertificateBuilder(new X500Name(dn), BigInteger.valueOf(serial), new Date(),
                new Date(System.currentTimeMillis() + 86400000L), new X500Name(dn), pair.getPublic())
                .build(new JcaContentSignerBuilder("SM3WITHSM2").setProvider(bc).build(pair.getPrivate())).getEncoded());
    }
}
