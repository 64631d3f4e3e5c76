package cn.talrolor.lib.util.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.talrolor.lib.util.app.AppContext;

@RunWith(RobolectricTestRunner.class)
public class AuthStorageTest {

    @Before
    public void setUp() {
        AppContext.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void keepsAndClearsTheTokenAndTheUser() {
        assertFalse(AuthStorage.isLoggedIn());
        AuthStorage.setAuthToken("token-1");
        AuthStorage.setUserId("u42");
        AuthStorage.setUserName("张三");

        assertTrue(AuthStorage.isLoggedIn());
        assertEquals("token-1", AuthStorage.getAuthToken());
        assertEquals("u42", AuthStorage.getUserId());
        assertEquals("张三", AuthStorage.getUserName());

        AuthStorage.setAuthToken(null);
        AuthStorage.setUserId("");
        assertFalse(AuthStorage.isLoggedIn());
        assertEquals("", AuthStorage.getAuthToken());
        assertEquals("", AuthStorage.getUserId());
    }
}
