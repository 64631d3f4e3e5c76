package cn.org.bjca.signet.component.core.task;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

/**
 * The user's new phone number (1066, BUNDLE_KEY_PHONE) at the signing server (user/phone) and in
 * the store (_USER_PHONE, as the server shows it); then success (2022).
 */
public class ReqCode1066Task extends BaseTask {

  private final Bundle extras;

  public ReqCode1066Task(Activity activity, Handler handler, Bundle extras) {
    super(activity, handler);
    this.extras = extras;
  }

  @Override
  protected void execute() throws Exception {
    keepUser(callServer("user/phone", body("msspId", msspId(), "phone", extras.getString("BUNDLE_KEY_PHONE"))));
    send(2022, "成功");
  }
}
