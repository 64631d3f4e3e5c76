/*
 * Drives QRCodeScanActivity end to end under Robolectric. Each test signs a user in against a
 * local AppBackendServer and feeds the scanner a QR picture made from a text, or an album picture.
 * It then checks which page was started, which toast was shown or whether the activity finished.
 * scan() opens the activity and shows it the picture, settle() pumps the main looper until the
 * activity has reacted, and pickFromAlbum() plays the album picker and ClipImageActivity through
 * by hand. setUp() must store the login in AuthStorage and the caNumber preference before any
 * scan, because the routes read both.
 */
package cn.talrolor.lib.qrcode.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.gardevik.appproduct.run.Steps;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.org.bjca.signet.component.core.activity.SignetCoreApiActivity;
import cn.org.bjca.signet.component.core.config.SignetConfigLoader;
import cn.talrolor.lib.util.app.AppContext;
import cn.talrolor.lib.util.io.PreferenceUtils;
import cn.talrolor.lib.util.utils.AuthStorage;
import cn.talrolor.lib.util.utils.DomainManager;
import stubserver.AppBackendServer;

/**
 * The scanner's routes: a QR picture shown to the stand-in camera (or picked from the album) is decoded and
 * taken where its text says, against the backend stand-in (its API, and the CA centre's certVerify). The
 * bid-opening code's route is HomeFramentScanTest's.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QRCodeScanActivityTest {

    /**
     * A signing link. While the stored certificate is known, the scanner hands it to the signing
     * SDK; three tests reuse it.
     */
    private static final String SIGN_LINK = "https://sign.isignet.cn/qr?req=0123456789abcdef0123456789abcdef";

    /**
     * A fresh server for each test, started in setUp and stopped in tearDown, so no test sees
     * another's state.
     */
    private AppBackendServer backend;
    /**
     * The backend's sign-in answer (token, userId, userInfo with caNumber), kept so that signIn()
     * can restore the session after a test has cleared it.
     */
    private JSONObject login;

    @Before
    public void setUp() throws Exception {
        // Granted before any activity is built, since every test opens the scanner, which uses the
        // camera.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        SignetConfigLoader.coreFuncUsed = false;   // an earlier test's signing request never ran its screen
        backend = new AppBackendServer().start();
        // Done before the sign-in and before any activity starts, so the app's requests already
        // reach this server.
        backend.pointAppHere();
        login = backend.signIn("zhangsan", "123456", "device-1", "本机");
        signIn();
        // The default caNumber is the signed-in user's own, which lets the signing routes go
        // through; the refusal test overwrites it afterwards.
        PreferenceUtils.putString(AppContext.getContext(), "caNumber", login.getJSONObject("userInfo").getString("caNumber"));
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void decipheringCodeOpensTheCaCentrePage() throws Exception {
        ActivityController<QRCodeScanActivity> scan = scan("{\"deciphering\":\"P-001\"}");
        String url = shadowOf(scan.get()).getNextStartedActivity().getStringExtra("url");
        // The value after timeSrc= differs per run, so only the prefix and the suffix are
        // compared. The suffix joins the scanned projectId P-001 with the signed-in user's data.
        assertTrue(url, url.startsWith(DomainManager.PATH_BASE_ZK + "/#/home?timeSrc=") && url.endsWith(
                "&type=jm&personId=u1001&projectId=P-001&socialCreditCode=91610000MA000001X&systemType=GCJS&caNumber=CA-0001"));
    }

    @Test
    public void signLinkWithAKnownCertificateStartsTheSigningSdk() throws Exception {
        ActivityController<QRCodeScanActivity> scan = scan(SIGN_LINK);
        assertEquals(SignetCoreApiActivity.class.getName(),
                shadowOf(scan.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sxcaCodeWithAnUnknownCertificateIsRefused() throws Exception {
        // Replaces the caNumber stored by setUp with one the backend does not know.
        PreferenceUtils.putString(AppContext.getContext(), "caNumber", "CA-UNKNOWN");
        ActivityController<QRCodeScanActivity> scan = scan("{\"ACTION_NAME\":\"sign\",\"BIZ_SN\":\"BIZ-9\"}");
        // The certificate-invalid message is shown, and the activity also finishes.
        assertEquals("该证书已失效，请处理后重新操作。", ShadowToast.getTextOfLatestToast());
        assertTrue(scan.get().isFinishing());
    }

    @Test
    public void decipheringTextThatIsNotJsonIsRefused() throws Exception {
        // The same key sent as a URL query parameter is not JSON, so it is rejected with the
        // "cannot recognise this QR code" toast instead of being routed.
        ActivityController<QRCodeScanActivity> scan = scan("https://example.com/qr?deciphering=P-001");
        assertEquals("无法识别该二维码", ShadowToast.getTextOfLatestToast());
        assertTrue(scan.get().isFinishing());
    }

    @Test
    public void withoutLoginTheCodeWaitsForTheLoginPage() throws Exception {
        // An empty token counts as signed out.
        AuthStorage.setAuthToken("");
        ActivityController<QRCodeScanActivity> scan = scan(SIGN_LINK);
        // Without a login, the scanner first opens the H5 login page and keeps the scanned code.
        assertEquals(DomainManager.getH5LoginUrl(), shadowOf(scan.get()).getNextStartedActivity().getStringExtra("url"));
        signIn();   // what the login page does
        // Pausing and resuming is how the scanner notices the restored login and goes on with the
        // kept code; that work is asynchronous, hence settle().
        scan.pause().resume();
        settle(scan.get());
        assertEquals(SignetCoreApiActivity.class.getName(),
                shadowOf(scan.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void legacyCodeIsHandedToHandleLegacyCode() throws Exception {
        ActivityController<QRCodeScanActivity> scan = scan("APP_GS:123456");
        // A legacy code leaves nothing visible here: no started page and no toast.
        assertNull(shadowOf(scan.get()).getNextStartedActivity());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void albumImageIsClippedAndDecoded() throws Exception {
        // A null text opens the scanner without showing it any picture.
        ActivityController<QRCodeScanActivity> scan = scan(null);
        pickFromAlbum(scan.get(), Steps.qrPicture(SIGN_LINK));
        assertEquals(SignetCoreApiActivity.class.getName(),
                shadowOf(scan.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void albumImageWithoutACodeIsReported() throws Exception {
        ActivityController<QRCodeScanActivity> scan = scan(null);
        // An all-black 200x200 image, which holds no code.
        pickFromAlbum(scan.get(), new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB));
        assertEquals("未识别到二维码", ShadowToast.getTextOfLatestToast());
        assertTrue(scan.get().isFinishing());
    }

    /**
     * Copies the saved backend login into AuthStorage, both in setUp and later to act as the login
     * page would.
     */
    private void signIn() {
        AuthStorage.setAuthToken(login.getString("token"));
        AuthStorage.setUserId(login.getString("userId"));
        AuthStorage.setUserInfo(login.getJSONObject("userInfo").toJSONString());
    }

    /** Opens the scanner and, given a text, shows the camera a QR picture of it. */
    private static ActivityController<QRCodeScanActivity> scan(String text) throws Exception {
        // setup() takes the activity through create, start and resume.
        ActivityController<QRCodeScanActivity> scan = Robolectric.buildActivity(QRCodeScanActivity.class).setup();
        if (text != null) {
            // The picture goes to QRCodeView for the scanner to decode, and settle() waits for the
            // activity's reaction.
            QRCodeView.showToCamera(Steps.bitmap(Steps.qrPicture(text)));
            settle(scan.get());
        }
        return scan;
    }

    /** Taps 相册, picks the picture, confirms the clip page and hands its result back. */
    private static void pickFromAlbum(QRCodeScanActivity scan, BufferedImage picture) throws Exception {
        // Always written to album.png in the cache dir, which each call overwrites.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "album.png");
        ImageIO.write(picture, "png", file);
        clickText(scan.getWindow().getDecorView(), "相册");
        Intent album = shadowOf(scan).getNextStartedActivity();
        // Delivered against the album intent the scanner started, so the result reaches its album
        // request.
        shadowOf(scan).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // On the album result the scanner starts the clip page; that intent builds
        // ClipImageActivity directly.
        Intent clipIntent = shadowOf(scan).getNextStartedActivity();
        ClipImageActivity clip = Robolectric.buildActivity(ClipImageActivity.class, clipIntent).setup().get();
        // Lets the clip page load the picture before 确定 is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        clickText(clip.getWindow().getDecorView(), "确定");
        // The clip page's result code and intent are handed back as the system would for the clip
        // request.
        shadowOf(scan).receiveResult(clipIntent, shadowOf(clip).getResultCode(), shadowOf(clip).getResultIntent());
        settle(scan);
    }

    /**
     * Depth-first search from view that clicks the first TextView whose text equals text. A false
     * result from performClick lets the parent go on to the next sibling; false overall means
     * nothing was clicked.
     */
    private static boolean clickText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Runs the main looper until the page has answered (a toast, a started page, or finishing), at most 5 s. */
    private static void settle(Activity activity) throws InterruptedException {
        // Up to 500 rounds with a 10 ms sleep, about 5 s. On timeout it returns quietly, and the
        // test then fails on its own assertion.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (ShadowToast.getLatestToast() != null || shadowOf(activity).peekNextStartedActivity() != null
                    || activity.isFinishing()) {
                return;
            }
            Thread.sleep(10);
        }
    }
}
