/*
 * Each test builds a new SignetScreenDriver, opens the /ca page through WebLauncher to get its
 * JavaScriptService bridge, and posts one JSON command to jsToOcWithPrams. The command starts a
 * core request, so the test then opens the signing screen and clicks through it as a user would.
 * The native reply comes back as a "javascript:ocToJsWithPrams(...)" URL loaded into the page's
 * WebView. pageAnswer polls the main looper until such a URL appears and parses its JSON. Passing
 * the previously seen URL lets a second command's reply be told apart from the first, which is
 * still the last URL loaded.
 */
package cn.org.bjca.signet.component.core.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import cn.org.bjca.signet.component.qr.activity.SignetQrApi;
import cn.talrolor.lib.util.utils.DomainManager;
import cn.talrolor.lib.webview.component.WebLauncher;
import cn.talrolor.lib.webview.core.R;
import cn.talrolor.lib.webview.core.activity.DefaultWebViewActivity;
import cn.talrolor.lib.webview.core.fragment.WebViewFragment;
import cn.talrolor.lib.webview.tbs.JavaScriptService;

/**
 * A CA page of the web container registers through window.javascript (JavaScriptService) on the signing
 * screen, against the signing server's stand-in, and reads the certificates it got; it signs a scanned link's
 * job (qrSign), a verify job (verify) and the job of a link it holds (fileSign).
 */
@RunWith(RobolectricTestRunner.class)
public class JavaScriptServiceSigningTest {

  /**
   * Rebuilt before each test, so the config, session and server are fresh; the server is stopped
   * after each test.
   */
  private SignetScreenDriver driver;

  @Before
  public void startServer() throws Exception {
    driver = new SignetScreenDriver();
  }

  @After
  public void stopServer() {
    driver.stop();
  }

  /**
   * Both fields are set by openCaPage, which each test calls before it uses them.
   */
  private ShadowWebView shadow;
  private JavaScriptService bridge;

  @Test
  public void caPageRegistersAndReadsTheCertificates() {
    openCaPage();
    // The bridge only starts the signing activity; the test must build that screen itself with
    // openScreen before it can answer the dialogs.
    bridge.jsToOcWithPrams("{\"fun\":\"register\",\"result\":{\"name\":\"王五\",\"idCardNumber\":\"110101199001011234\","
        + "\"type\":\"BJCA\"}}");
    driver.openScreen();
    driver.clickDialog("政策与协议", DialogInterface.BUTTON_POSITIVE);
    driver.page("inputPhoneNum.html").transmit("phone", "{\"type\":\"phone\",\"phone\":\"13800003333\"}", "1");
    // The activation code is read from the server for the same phone number given on the phone
    // page, so the SMS step needs no device.
    driver.page("active_pin.html").transmit("active", "{\"type\":\"active\",\"authCode\":\""
        + driver.server.smsCode("13800003333") + "\",\"pin\":\"" + SignetScreenDriver.PIN + "\"}", "2");
    // With null, any answer URL is accepted, because nothing was answered on this page before.
    JSONObject registered = pageAnswer(shadow, null);
    assertEquals("down", registered.getString("fun"));
    assertEquals("01", registered.getString("status"));
    // The msspid from the registration answer is the user that getUserCert is asked about below.
    String msspId = registered.getJSONObject("result").getString("msspid");

    // Without this, pageAnswer would return the registration answer at once, since it is still the
    // last URL loaded.
    String answered = shadow.getLastLoadedUrl();
    bridge.jsToOcWithPrams("{\"fun\":\"getUserCert\",\"result\":{\"msspid\":\"" + msspId + "\"}}");
    JSONObject certs = pageAnswer(shadow, answered);
    assertEquals("01", certs.getString("status"));
    assertFalse(certs.getJSONObject("result").getString("SM2_SIGN_CERT").isEmpty());
  }

  @Test
  public void caPageQrSignSignsTheJobOfTheScannedLink() {
    String msspId = driver.register("钱七", "110101199912121234", "13800005555").getMsspID();
    String signId = driver.server.openJob(msspId, "登录网站", "SIGN", "扫码签名");
    openCaPage();
    bridge.jsToOcWithPrams("{\"fun\":\"qrSign\",\"result\":{\"msspid\":\"" + msspId + "\"}}");
    driver.openScreen();
    driver.clickDialog("政策与协议", DialogInterface.BUTTON_POSITIVE);
    // qrSign names no job; the job reaches the open screen only through the scanned sign link.
    SignetQrApi.scan(driver.server.signLink(signId));
    driver.enterPin(SignetScreenDriver.PIN);
    assertEquals("01", pageAnswer(shadow, null).getString("status"));
    assertTrue(driver.server.jobSignatureValid(signId));
  }

  @Test
  public void caPageVerifyAnswersTheTokenOfTheSignedVerifyJob() {
    String msspId = driver.register("孙八", "110101198808081234", "13800006666").getMsspID();
    openCaPage();
    bridge.jsToOcWithPrams("{\"fun\":\"verify\",\"result\":{\"msspid\":\"" + msspId + "\",\"type\":\"BJCA\"}}");
    driver.openScreen();
    driver.enterPin(SignetScreenDriver.PIN);
    // The verify job is created during the request, so its id is known only as the token in the
    // page's answer.
    assertTrue(driver.server.jobSignatureValid(pageAnswer(shadow, null).getJSONObject("result").getString("token")));
  }

  @Test
  public void caPageFileSignSignsTheJobOfTheContent() {
    String msspId = driver.register("李四", "110101198505051111", "13800002222").getMsspID();
    String signId = driver.server.openJob(msspId, "合同正文", "SIGN", "签署合同");
    openCaPage();
    // The sign link goes in content, and the screen signs the job it names.
    bridge.jsToOcWithPrams("{\"fun\":\"fileSign\",\"result\":{\"msspid\":\"" + msspId + "\",\"type\":\"BJCA\","
        + "\"content\":\"" + driver.server.signLink(signId) + "\"}}");
    driver.openScreen();
    driver.clickDialog("政策与协议", DialogInterface.BUTTON_POSITIVE);
    driver.enterPin(SignetScreenDriver.PIN);
    assertEquals("01", pageAnswer(shadow, null).getString("status"));
    assertTrue(driver.server.jobSignatureValid(signId));
  }

  /** Opens a CA page in the web container and takes its window.javascript bridge. */
  private void openCaPage() {
    // A plain activity serves as the launcher's host; open only records a started
    // DefaultWebViewActivity intent on the application.
    FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    WebLauncher.getInstance().open(home, DomainManager.getH5Url("/ca"));
    // getNextStartedActivity removes the intent from the queue, so the container activity is built
    // from exactly the intent that open started.
    FragmentActivity page = Robolectric.buildActivity(DefaultWebViewActivity.class,
        shadowOf(driver.app).getNextStartedActivity()).setup().get();
    // The fragment in the container frame wraps its web view, and the getView chain unwraps it
    // down to the Android WebView that the shadow needs.
    android.webkit.WebView webView = (android.webkit.WebView) ((WebViewFragment) page.getSupportFragmentManager()
        .findFragmentById(R.id.lib_webview_core_activity_fl)).getWebView().getView().getView();
    shadow = shadowOf(webView);
    // The bridge is the object the page registered under the JavaScriptService.JAVASCRIPT name.
    bridge = (JavaScriptService) shadow.getJavascriptInterface(JavaScriptService.JAVASCRIPT);
  }

  /** The ocToJsWithPrams(json) the native side ran on the page after the previous one. */
  private static JSONObject pageAnswer(ShadowWebView shadow, String previous) {
    // There is a 20-second deadline; fail throws, which ends the loop.
    long end = System.currentTimeMillis() + 20000;
    String prefix = "javascript:ocToJsWithPrams(";
    while (shadow.getLastLoadedUrl() == null || !shadow.getLastLoadedUrl().startsWith(prefix)
        || shadow.getLastLoadedUrl().equals(previous)) {
      if (System.currentTimeMillis() > end) {
        fail("the page got no answer");
      }
      // Running the main looper's posted tasks is what lets the native side load its answer URL.
      shadowOf(Looper.getMainLooper()).idle();
    }
    String url = shadow.getLastLoadedUrl();
    // The prefix and the closing parenthesis are stripped, so "javascript:ocToJsWithPrams({...})"
    // yields "{...}".
    return JSON.parseObject(url.substring(prefix.length(), url.length() - 1));
  }
}
