/*
 * Tests the blocking SyncPostModelimpl against its own PostInfoServer, which is started inside the
 * single test and stopped in finally, so a failed assertion still frees it. Successful calls
 * return their records directly. A refusal by the server is thrown as SyncMobileShieldException,
 * and errorOf turns that exception into the server's code so the test can compare it.
 */
package quatetix.saas.mobileshield.sdk.postinfo.sync.define;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import quatetix.saas.mobileshield.sdk.AddressConfig;
import quatetix.saas.mobileshield.sdk.business.sync.util.SyncMobileShieldException;
import quatetix.saas.mobileshield.sdk.postinfo.define.PostModelimplTest;
import stubserver.PostInfoServer;

@RunWith(RobolectricTestRunner.class)
public class SyncPostModelimplTest {

    /**
     * Returns the code carried by SyncMobileShieldException; a call that completes normally fails
     * the test, and any other exception propagates.
     */
    private static String errorOf(Callable<?> call) throws Exception {
        try {
            call.call();
            fail("no error");
            // Never reached, because fail always throws; the return is only there for the
            // compiler.
            return null;
        } catch (SyncMobileShieldException e) {
            return e.getResult();
        }
    }

    @Test
    public void syncCallsReturnTheRecordsAndThrowTheServersCode() throws Exception {
        PostInfoServer server = new PostInfoServer(null).putCompany("c1", "s1");
        server.start();
        try {
            AddressConfig.post_url = server.url(PostInfoServer.PATH);
            Context context = RuntimeEnvironment.getApplication();
            SyncPostModel model = new SyncPostModelimpl(context, "c1", "s1");
            model.canRegisterUser("eve");
            model.register("eve", "pw1", "Org", "13800000003", "eve@example.com");
            assertEquals(PostInfoServer.USER_EXISTS, errorOf(() -> {
                model.canRegisterUser("eve");
                return null;
            }));
            assertEquals(PostInfoServer.SECRET_KEY_ERROR, errorOf(() -> {
                // The server knows c1 only with secret s1, so a model built with s2 has even
                // register refused.
                new SyncPostModelimpl(context, "c1", "s2").register("fay", "pw", "Org", "1", "fay@example.com");
                return null;
            }));

            String signCert = PostModelimplTest.selfSignedSm2Cert("CN=eve", 1000);
            model.recordCert("eve", -1, "SM2", SyncPostModel.OPERATE_TYPE_C31_SIGN_CERT, null, signCert, null);
            // The SM CA API reads certificates back with no secret key, from the user's device.
            SyncPostModel reader = new SyncPostModelimpl(context, "c1", null);
            assertEquals(signCert, reader.getCert("eve", -1, "SM2").info.signCert);
            // Serial 1000 is 0x3e8 in hex, so the expected certId is "3e8".
            assertEquals("3e8", model.getCertInfo("eve", -1, "SM2").cert.certId);
            assertNotNull(model.getSignInfoList("eve"));
            model.deleteKey("eve", -1, "SM2");
            // getCert returns a value, so this lambda fits Callable without the explicit return
            // null used above.
            assertEquals(PostInfoServer.CERT_NOT_EXIST, errorOf(() -> model.getCert("eve", -1, "SM2")));
        } finally {
            server.stop();
        }
    }
}
