/*
 * Checks the app's crash handling: after home is reached, an exception is handed straight to the
 * default uncaught exception handler, while a security manager refuses process exit. The test then
 * expects every activity to be gone and an alarm to be scheduled. Starting the alarm's saved
 * intent must bring up the splash screen, and the crash counter in the preference store must read
 * one.
 */
package com.gardevik.appproduct.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import cn.talrolor.lib.util.io.PreferenceStore;

import com.gardevik.appproduct.run.AppHost;
import com.gardevik.appproduct.splash.NativeSplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.security.Permission;

@RunWith(RobolectricTestRunner.class)
public class CrashNodeInitializerTest {

    /** Stands for the end of the process: System.exit is refused, so the test goes on after the crash handler. */
    private static class NoExit extends SecurityManager {
        /**
         * Lets every other permission through, so only exit is refused and the rest of the
         * handler's work, such as scheduling the alarm, still runs.
         */
        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkExit(int status) {
            throw new SecurityException("exit " + status);
        }
    }

    @Test
    @SuppressWarnings("removal")
    public void aCrashRestartsTheAppAtTheSplash() throws Exception {
        AppHost host = new AppHost();
        try {
            host.launchToHome();

            // Installed only around the handler call and cleared in finally, so nothing else runs
            // with exit blocked.
            System.setSecurityManager(new NoExit());
            try {
                Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
            } catch (SecurityException expected) {
                // the handler ends the process here
            } finally {
                System.setSecurityManager(null);
            }
            host.settle();
            // The handler finishes the app's activities; settle destroys them, which leaves the
            // stack empty.
            assertTrue(host.top() == null);

            AlarmManager alarms = (AlarmManager) host.app.getSystemService(Context.ALARM_SERVICE);
            ShadowAlarmManager.ScheduledAlarm restart = shadowOf(alarms).getNextScheduledAlarm();
            host.app.startActivity(shadowOf(restart.operation).getSavedIntent());
            host.settle();
            assertTrue(host.top() instanceof NativeSplashActivity);
            assertEquals(1, PreferenceStore.getInstance(host.app).getInt("crash_count", 0));
        } finally {
            host.stop();
        }
    }
}
