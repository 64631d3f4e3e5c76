/*
 * The constructor clears the static request flag and SessionData, starts the server, and writes an
 * SDK config pointing at it under the app's files directory. It also grants the permissions the
 * requests use. A test calls start, or useCoreFunc followed by openScreen, then answers the screen
 * with clickDialog, enterPin and page(...).transmit, and finally calls await. Each of these waits
 * through waitFor, which runs the main looper and sleeps until its condition holds or 20 seconds
 * pass. screen is the state they share; openScreen sets it.
 */
package cn.org.bjca.signet.component.core.activity;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import cn.org.bjca.signet.component.core.bean.results.FindBackUserResult;
import cn.org.bjca.signet.component.core.callback.FindBackUserCallBack;
import cn.org.bjca.signet.component.core.callback.SignetBaseCallBack;
import cn.org.bjca.signet.component.core.config.SignetConfigLoader;
import cn.org.bjca.signet.component.core.enums.IdCardType;
import cn.org.bjca.signet.component.core.session.SessionData;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.SignetServer;

/**
 * Test helper: runs core requests on the signing screen against the signing server's stand-in, and
 * does what the user does there (the dialogs' buttons, the PIN, the pages' bridge calls).
 */
final class SignetScreenDriver {

  /**
   * The PIN set at every registration; entering it signs, and any other PIN fails.
   */
  static final String PIN = "123456";

  final Application app = RuntimeEnvironment.getApplication();
  final SignetServer server;
  /**
   * The activity built by the latest openScreen; page reads its webView.
   */
  SignetCoreApiActivity screen;

  SignetScreenDriver() throws Exception {
    // A request left open by an earlier test would keep this flag set, and useCoreFunc would then
    // start nothing.
    SignetConfigLoader.coreFuncUsed = false;
    SessionData.clear();
    server = new SignetServer().start();
    server.writeSdkConfig(app.getFilesDir(), "APP_XAHYZ_SIGNET");
    // Granted before any request runs; SignetToolApi.getDeviceId, for one, answers an error
    // without READ_PHONE_STATE.
    shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.CAMERA);
  }

  /**
   * Starts the request as its caller does and opens the screen it starts.
   */
  void start(SignetBaseCallBack callBack) {
    SignetCoreApi.useCoreFunc(callBack);
    openScreen();
  }

  /**
   * Opens the signing screen its caller last started.
   */
  void openScreen() {
    // This takes the next started intent off the queue, so each started request must be opened
    // exactly once.
    screen = Robolectric.buildActivity(SignetCoreApiActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
  }

  /**
   * Registers a person through FindBackUserCallBack (the phone and activation pages answered as
   * their HTML does, the PIN set) and answers the result.
   */
  FindBackUserResult register(String name, String idNumber, String phone) {
    AtomicReference<FindBackUserResult> result = new AtomicReference<>();
    start(new FindBackUserCallBack(app, name, idNumber, IdCardType.SF) {
      @Override
      public void onFindBackResult(FindBackUserResult findBackUserResult) {
        result.set(findBackUserResult);
      }
    });
    clickDialog("政策与协议", DialogInterface.BUTTON_POSITIVE);
    page("inputPhoneNum.html").transmit("phone", "{\"type\":\"phone\",\"phone\":\"" + phone + "\"}", "1");
    page("active_pin.html").transmit("active",
        "{\"type\":\"active\",\"authCode\":\"" + server.smsCode(phone) + "\",\"pin\":\"" + PIN + "\"}", "2");
    return await(result);
  }

  /**
   * Waits for the page to be shown, as the bridge's caller.
   */
  SignetCoreApiActivity page(String name) {
    // String.valueOf turns a null URL into "null", so the check is false instead of throwing
    // before the page loads.
    waitFor(() -> screen.webView != null && String.valueOf(screen.webView.getUrl()).endsWith("/MsspClient/" + name));
    return screen;
  }

  void clickDialog(String title, int button) {
    // A dismissed dialog, or one with another title, keeps the wait going; the click runs only on
    // the right dialog.
    waitFor(() -> title.equals(titleOf(ShadowDialog.getLatestDialog())));
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
    // Running the looper processes what the click posted before the next step looks at the screen.
    idle();
  }

  void enterPin(String pin) {
    waitFor(() -> "PIN码".equals(titleOf(ShadowDialog.getLatestDialog())));
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    ((EditText) shadowOf(dialog).getView()).setText(pin);
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    idle();
  }

  <T> T await(AtomicReference<T> result) {
    waitFor(() -> result.get() != null);
    return result.get();
  }

  void stop() {
    server.stop();
  }

  private static String titleOf(android.app.Dialog dialog) {
    // Only a showing AlertDialog has a title here; anything else gives null, so waitFor keeps
    // polling.
    return dialog instanceof AlertDialog && dialog.isShowing()
        ? String.valueOf(shadowOf((AlertDialog) dialog).getTitle()) : null;
  }

  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static void waitFor(BooleanSupplier condition) {
    long end = System.currentTimeMillis() + 20000;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > end) {
        // The session map is printed so the failure shows the code the screen ended with, if any.
        fail("the signing screen did not get there; session " + SessionData.resultMap);
      }
      idle();
      try {
        // The short sleep gives background work, such as calls to the server, time to finish
        // between looper runs.
        Thread.sleep(10);
      } catch (InterruptedException e) {
        // The interrupt flag is restored, and the loop keeps polling until the deadline.
        Thread.currentThread().interrupt();
      }
    }
  }
}
