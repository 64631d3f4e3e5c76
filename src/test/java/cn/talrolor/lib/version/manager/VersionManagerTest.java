package cn.talrolor.lib.version.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.talrolor.lib.util.R;
import cn.talrolor.lib.util.app.AppContext;
import cn.talrolor.lib.util.utils.DomainManager;
import stubserver.StubHttpServer;

@RunWith(RobolectricTestRunner.class)
public class VersionManagerTest {

    private StubHttpServer server;

    @Before
    public void setUp() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        // The version file on the config domain: a release newer than the installed 2.0.2.
        server = new StubHttpServer().route("/huijiaoyi/version.config", request ->
                StubHttpServer.Response.json("{\"versionName\":\"2.0.3\",\"content\":\"修复问题\","
                        + "\"downloadUrl\":\"http://" + request.header("Host") + "/app.apk\",\"force\":false}")
        ).start();
        DomainManager.setConfigDomain(server.getHostAndPort());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void findsTheNewerVersionShowsTheDialogAndRemembersItRead() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VersionManager manager = VersionManager.getInstance();
        manager.init(RuntimeEnvironment.getApplication(), 0, "xahyz", null);

        manager.checkUpdate(activity, "huijiaoyi/version.config", VersionManager.MODE_MANUAL);
        for (int i = 0; i < 200 && ShadowDialog.getLatestDialog() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("xahyz 发现新版本 2.0.3", ((TextView) dialog.findViewById(R.id.lib_version_title)).getText().toString());
        assertTrue(manager.hasNewVersion());
        assertTrue(manager.hasUnreadVersion());

        manager.addReadVersion("2.0.3");
        assertFalse(manager.hasUnreadVersion());
        assertTrue(manager.hasNewVersion());
    }
}
