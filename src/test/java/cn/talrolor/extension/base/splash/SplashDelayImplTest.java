/*
 * Checks the splash delay across a cold and then a hot launch. The launch timer records when the
 * base context is attached. The first delay request then subtracts the time spent since, and later
 * requests give the full delay. A fresh timer whose elapsed time already exceeds the requested
 * delay yields zero.
 */
package cn.talrolor.extension.base.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashDelayImplTest {

    @Test
    public void coldStartSubtractsTheElapsedTimeOnceThenGivesTheFullDelay() throws Exception {
        new LaunchTimer().onBaseContextAttached(RuntimeEnvironment.getApplication());
        SplashDelayPolicy policy = SplashDelayFactory.create();
        assertFalse(policy.isHotLaunch());

        Thread.sleep(300);
        long delay = policy.getDelaySplashTime(2000);
        // After about 300 ms of sleep, 2000 minus the elapsed time is at most 1700; the lower
        // bound allows for scheduling slack.
        assertTrue("delay " + delay, delay <= 1700 && delay > 1000);
        assertTrue(policy.isHotLaunch());
        assertEquals(2000, policy.getDelaySplashTime(2000));

        new LaunchTimer().onBaseContextAttached(RuntimeEnvironment.getApplication());
        Thread.sleep(50);
        // The 50 ms already spent exceed the 10 ms requested, so the expected delay is zero rather
        // than negative.
        assertEquals(0, SplashDelayFactory.create().getDelaySplashTime(10));
    }
}
