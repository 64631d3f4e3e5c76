package quatetix.saas.mobileshield.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** How the mobile-shield SDK's tests wait for a listener: its answer reaches it on the main looper. */
public final class MainLooper {
    private MainLooper() {
    }

    /** Runs the main looper until done holds, 1000 rounds of 10 ms at the most. */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
