/*
 * Checks that one HGCertRequestModelImpl instance with two revokeCert calls in flight gives each
 * answer to its own call's listener. Answers counts callbacks of both kinds, so the test asserts
 * only how often each listener is called and not whether the revoke succeeded. Both requests go
 * out back to back before the main looper is idled, so they overlap.
 */
package quatetix.saas.mobileshield.sdk.cert.hg.define;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import quatetix.saas.mobileshield.sdk.AddressConfig;
import quatetix.saas.mobileshield.sdk.MainLooper;
import quatetix.saas.mobileshield.sdk.business.bean.requestbean.CertBusData;
import quatetix.saas.mobileshield.sdk.cert.base.bean.BaseMSInfo;
import quatetix.saas.mobileshield.sdk.cert.hg.listener.HGCertBaseListener;
import stubserver.BusinessSocketServer;

@RunWith(RobolectricTestRunner.class)
public class HGCertRequestModelImplTest {

    static class Answers implements HGCertBaseListener {
        /**
         * Success and error both count, so the count records only deliveries.
         */
        int count;

        @Override
        public void onReqSuccess(Object response) {
            count++;
        }

        @Override
        public void onReqError(Object error) {
            count++;
        }
    }

    private static BaseMSInfo user(String name) {
        BaseMSInfo info = new BaseMSInfo();
        info.companyId = "c1";
        info.secretKey = "s1";
        info.keyType = "SM2";
        info.username = name;
        info.pin = "1234";
        return info;
    }

    @Test
    public void twoRevocationsOnOneModelEachAnswerTheirOwnListener() throws Exception {
        try (BusinessSocketServer server = new BusinessSocketServer(0).putCompany("c1", "s1")) {
            AddressConfig.business_ip = "127.0.0.1";
            AddressConfig.business_port = server.getPort();
            HGCertRequestModelImpl model = new HGCertRequestModelImpl(RuntimeEnvironment.getApplication());
            Answers first = new Answers();
            Answers second = new Answers();
            // The second call is issued before any answer is processed, so the two requests
            // overlap.
            model.revokeCert(user("nobody1"), new CertBusData(), first);
            model.revokeCert(user("nobody2"), new CertBusData(), second);
            // The wait ends at two callbacks in total. If one listener got both answers, first
            // would be 2 and second 0.
            MainLooper.idleUntil(() -> first.count + second.count >= 2);
            assertEquals(1, first.count);
            assertEquals(1, second.count);
        }
    }
}
