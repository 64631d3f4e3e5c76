/*
 * Checks the environment flags read through EnvConfigs once the app context is set: debug reads
 * off and the ZK flag reads on, both within a single test so they see the same application state.
 */
package cn.talrolor.lib.util.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.talrolor.lib.util.app.AppContext;

@RunWith(RobolectricTestRunner.class)
public class EnvConfigsTest {

    @Before
    public void setUp() {
        AppContext.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void theEnvModuleStartsWithDebugOffAndZkOn() {
        assertFalse(EnvConfigs.getDebugStatus());
        // the app's Env module turns the ZK flag on when the Application starts
        assertTrue(EnvConfigs.getZkStatus());
    }
}
