/*
 * Drives the signing component's screens end to end under Robolectric against the test server held
 * by SignetScreenDriver. Most tests register a user, open a job on that server, start a callback
 * and answer the privacy-policy dialog and PIN prompt. Each test then waits for the callback's
 * result and checks its error code and, where it applies, the job's state on the server. A new
 * driver is built before each test and stopped after it, so no user or job carries over between
 * tests.
 */
package cn.org.bjca.signet.component.core.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import cn.org.bjca.signet.component.core.bean.results.FindBackUserResult;
import cn.org.bjca.signet.component.core.bean.results.InitVerifyResult;
import cn.org.bjca.signet.component.core.bean.results.QrGeneralResult;
import cn.org.bjca.signet.component.core.bean.results.SignDataResult;
import cn.org.bjca.signet.component.core.callback.InitCallBack;
import cn.org.bjca.signet.component.core.callback.QrGeneralCallBack;
import cn.org.bjca.signet.component.core.callback.SignDataCallBack;
import cn.org.bjca.signet.component.core.enums.AlgoPolicy;
import cn.org.bjca.signet.component.core.enums.CertType;
import cn.org.bjca.signet.component.core.storage.CertStore;
import cn.org.bjca.signet.component.qr.activity.SignetQrApi;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SignetCoreApiActivityTest {

  /**
   * Created anew for each test; it gives access to the app context, the test server and the dialog
   * controls.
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

  @Test
  public void findBackRegistersAnUnknownPersonWhoseCertificatesToolApiReturns() {
    FindBackUserResult result = driver.register("张三", "110101199003071234", "13800001111");

    // 0x00000000 is the code every successful flow in these tests expects.
    assertEquals("0x00000000", result.getErrCode());
    // Reads back all certificates through the tool API, then checks that the sign certificate
    // names the registered user and that an auth certificate exists.
    Map<CertType, String> certs = SignetToolApi.getUserCert(driver.app, result.getMsspID(), CertType.ALL_CERT).getUserCertMap();
    assertEquals("张三", SignetToolApi.analyzeCert(certs.get(CertType.SM2_SIGN_CERT)).getInfoMap().get("user"));
    assertFalse(certs.get(CertType.SM2_AUTH_CERT).isEmpty());
  }

  @Test
  public void signDataSignsTheJobOfASignLinkWithThePin() {
    String msspId = driver.register("李四", "110101198505051111", "13800002222").getMsspID();
    String signId = driver.server.openJob(msspId, "合同正文", "SIGN", "签署合同");

    // Here the callback gets the job's sign link, while the wrong-PIN test passes the bare sign
    // id.
    AtomicReference<SignDataResult> result = signData(msspId, driver.server.signLink(signId));
    driver.clickDialog("政策与协议", DialogInterface.BUTTON_POSITIVE);
    driver.enterPin(SignetScreenDriver.PIN);

    assertEquals("0x00000000", driver.await(result).getErrCode());
    assertTrue(driver.server.jobSignatureValid(signId));
  }

  @Test
  public void aWrongPinEndsWithThePinErrorAndLeavesTheJobUnsigned() {
    String msspId = driver.register("王五", "110101197001011234", "13800003333").getMsspID();
    String signId = driver.server.openJob(msspId, "付款确认", "SIGN", "确认付款");

    AtomicReference<SignDataResult> result = signData(msspId, signId);
    driver.clickDialog("政策与协议", DialogInterface.BUTTON_POSITIVE);
    // Any PIN other than SignetScreenDriver.PIN is wrong. The job must then stay PENDING, showing
    // that nothing was signed.
    driver.enterPin("654321");

    assertEquals("0x8120000A", driver.await(result).getErrCode());
    assertEquals("PENDING", driver.server.jobStatus(signId));
  }

  @Test
  public void aCancelledPinEndsWithTheCancelCode() {
    String msspId = driver.register("赵六", "110101196006061234", "13800004444").getMsspID();

    AtomicReference<SignDataResult> result = signData(msspId, driver.server.openJob(msspId, "授权", "SIGN", "授权"));
    driver.clickDialog("政策与协议", DialogInterface.BUTTON_POSITIVE);
    // Pressing the negative button on the PIN dialog cancels the prompt instead of submitting it.
    driver.clickDialog("PIN码", DialogInterface.BUTTON_NEGATIVE);

    assertEquals("0x11000001", driver.await(result).getErrCode());
  }

  @Test
  public void aJobWithoutAMatchingCertificateEndsWithoutAPinPrompt() throws Exception {
    String msspId = driver.register("周九", "110101199101011234", "13800007777").getMsspID();
    // Blanks the stored SM2 auth certificate, so the AUTH job finds no matching certificate.
    CertStore.getInstance(driver.app).putValue(msspId, "_SM2_AUTH_CERT", "");

    AtomicReference<SignDataResult> result = signData(msspId, driver.server.openJob(msspId, "授权", "AUTH", "授权"));
    driver.clickDialog("政策与协议", DialogInterface.BUTTON_POSITIVE);

    assertEquals("0x12100000", driver.await(result).getErrCode());
    android.app.Dialog latest = ShadowDialog.getLatestDialog();
    // Passes unless the newest dialog is a visible PIN prompt, showing that the flow ended before
    // asking for the PIN.
    assertFalse(latest.isShowing() && "PIN码".equals(String.valueOf(shadowOf((AlertDialog) latest).getTitle())));
  }

  @Test
  public void refusingThePrivacyPolicyEndsTheRequest() {
    // These ids are never registered, and the request ends with its own code as soon as the policy
    // is refused.
    AtomicReference<SignDataResult> result = signData("SF_0000", "SJ0000");
    driver.clickDialog("政策与协议", DialogInterface.BUTTON_NEGATIVE);

    assertEquals("0x14100002", driver.await(result).getErrCode());
  }

  @Test
  public void aUserWithoutCertificatesCannotSign() {
    // Uses the same unregistered ids, but the policy is accepted, so the result carries the
    // no-certificate code instead of the refusal code.
    AtomicReference<SignDataResult> result = signData("SF_0000", "SJ0000");
    driver.clickDialog("政策与协议", DialogInterface.BUTTON_POSITIVE);

    assertEquals("0x14300001", driver.await(result).getErrCode());
  }

  @Test
  public void qrGeneralSignsTheJobOfTheScannedLink() {
    String msspId = driver.register("钱七", "110101199912121234", "13800005555").getMsspID();
    String signId = driver.server.openJob(msspId, "登录网站", "SIGN", "扫码签名");
    AtomicReference<QrGeneralResult> result = new AtomicReference<>();

    driver.start(new QrGeneralCallBack(driver.app, msspId) {
      @Override
      public void onQrGeneralResult(QrGeneralResult qrGeneralResult) {
        result.set(qrGeneralResult);
      }
    });
    driver.clickDialog("政策与协议", DialogInterface.BUTTON_POSITIVE);
    // The link is scanned only after the policy is accepted, and the PIN then signs the scanned
    // job.
    SignetQrApi.scan(driver.server.signLink(signId));
    driver.enterPin(SignetScreenDriver.PIN);

    assertEquals("0x00000000", driver.await(result).getErrCode());
    assertTrue(driver.server.jobSignatureValid(signId));
  }

  @Test
  public void initCallBackHandsBackTheVerifyJobTheUserSigned() {
    String msspId = driver.register("孙八", "110101198808081234", "13800006666").getMsspID();
    AtomicReference<InitVerifyResult> result = new AtomicReference<>();

    // No policy dialog is clicked in this flow. The PIN alone completes it, and the result's token
    // serves as the job id checked on the server.
    driver.start(new InitCallBack(driver.app, msspId, AlgoPolicy.SM3withSM2) {
      @Override
      public void onInitResult(InitVerifyResult initVerifyResult) {
        result.set(initVerifyResult);
      }
    });
    driver.enterPin(SignetScreenDriver.PIN);

    assertEquals("0x00000000", driver.await(result).getErrCode());
    assertTrue(driver.server.jobSignatureValid(result.get().getToken()));
  }

  /**
   * The holder starts empty and is filled when the callback fires; tests hand it to driver.await.
   */
  private AtomicReference<SignDataResult> signData(String msspId, String signId) {
    AtomicReference<SignDataResult> result = new AtomicReference<>();
    driver.start(new SignDataCallBack(driver.app, msspId, signId) {
      @Override
      public void onSignDataResult(SignDataResult signDataResult) {
        result.set(signDataResult);
      }
    });
    return result;
  }
}
