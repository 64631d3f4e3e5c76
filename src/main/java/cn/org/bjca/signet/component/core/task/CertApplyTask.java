package cn.org.bjca.signet.component.core.task;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

/**
 * New certificates for a known user (1005, 2201): the signing server sends the activation SMS
 * (cert/apply); the activation page then makes the keys (2023). CertReapplyTask (1007, 2202) has
 * the server revoke the user's certificates first.
 */
public class CertApplyTask extends BaseTask {

  private final Bundle extras;

  public CertApplyTask(Activity activity, Handler handler, Bundle extras) {
    super(activity, handler);
    this.extras = extras;
  }

  boolean reapply() {
    return false;
  }

  @Override
  protected void execute() throws Exception {
    keepUser(callServer("cert/apply", body("appId", appId(), "msspId", extras.getString("BUNDLE_KEY_MSSP_ID"),
        "reapply", String.valueOf(reapply()))));
    send(2023, null);
  }
}
