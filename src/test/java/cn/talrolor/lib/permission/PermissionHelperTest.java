/*
 * Drives the permission helper through a granted request, a refused one, and the dialog that
 * follows the refusal. Each callback is recorded into a list so the order can be asserted. The
 * granted storage request answers at once. The calendar request goes through the library's bridge
 * activity, whose refusal yields a false result and a dialog whose confirm button opens the app's
 * settings page.
 */
package cn.talrolor.lib.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import com.yanzhenjie.permission.bridge.BridgeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.talrolor.lib.widget.R;

@RunWith(RobolectricTestRunner.class)
public class PermissionHelperTest {

    /**
     * Callback events in arrival order; each assertion compares the whole list so far.
     */
    private final List<String> events = new ArrayList<>();

    private final PermissionCallback callback = new DefaultPermissionCallback() {
        @Override
        public void onResult(boolean result) {
            events.add("result " + result);
        }

        @Override
        public void onSettingsOpened() {
            events.add("settings");
        }
    };

    @Test
    public void reportsGrantedAndDeniedAndOffersTheSettings() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();

        // Granting both storage permissions up front means the helper reports true without
        // starting any request screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        PermissionHelper.requestStorage(activity, callback);
        idle();
        assertEquals(Arrays.asList("result true"), events);

        // Calendar is not granted: AndPermission asks through its bridge screen, where the user refuses.
        PermissionHelper.requestCalendar(activity, callback);
        idle();
        // The bridge is built from the intent the library just started, so its request is recorded
        // and can be read back below.
        BridgeActivity bridge = Robolectric.buildActivity(BridgeActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(bridge).getLastRequestedPermission();
        // Every requested permission is refused under the same request code, as when the user
        // denies all of them.
        int[] refused = new int[asked.requestedPermissions.length];
        Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
        bridge.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, refused);
        idle();
        assertEquals(Arrays.asList("result true", "result false"), events);

        // The dialog is found by the tag under which the helper adds it after a refusal.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("alertDialog_permission");
        assertNotNull(dialog);
        dialog.getDialog().findViewById(R.id.lib_widget_alertdialog_tv_confirm_btn).performClick();
        idle();
        assertEquals(Arrays.asList("result true", "result false", "settings"), events);
        // Confirming the dialog starts the application details settings screen from the test
        // activity.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                shadowOf(activity).getNextStartedActivity().getAction());
    }

    /**
     * Twenty rounds of a 10 ms sleep plus a looper idle, about 200 ms in all, let work posted from
     * other threads land and run.
     */
    private static void idle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
