/*
 * Checks how DomainManager builds the API, H5 login and ZK urls from its domains, first with the
 * defaults and then after both domains and the ZK base are replaced. The ZK base is a public
 * static field, so its old value is kept and restored at the end.
 */
package cn.talrolor.lib.util.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.talrolor.lib.util.app.AppContext;

@RunWith(RobolectricTestRunner.class)
public class DomainManagerTest {

    @Before
    public void setUp() {
        AppContext.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void buildsTheUrlsFromTheDomainsSet() {
        // The default API domain gets an http scheme and the given path appended to it.
        assertEquals("http://203.0.113.10:10888/xianapi/app/v1/user", DomainManager.getApiUrl("/v1/user"));

        String zk = DomainManager.PATH_BASE_ZK;
        DomainManager.setApiDomain("127.0.0.1:18080/xianapi/app");
        DomainManager.setH5Domain("127.0.0.1:18080/xianuiview/#");
        DomainManager.PATH_BASE_ZK = "http://127.0.0.1:25178";

        // Replacing the domain changes the API url straight away, with the same scheme and path
        // rules.
        assertEquals("http://127.0.0.1:18080/xianapi/app/v1/user", DomainManager.getApiUrl("/v1/user"));
        String login = DomainManager.getH5LoginUrl();
        assertEquals("http://127.0.0.1:18080/xianuiview/#/login", login);
        // isLoginUrl also accepts the login url with a query string appended.
        assertTrue(DomainManager.isLoginUrl(login + "?type=1"));
        assertTrue(DomainManager.getZKUrl().startsWith("http://127.0.0.1:25178/#/home?timeSrc="));
        DomainManager.PATH_BASE_ZK = zk;
    }
}
