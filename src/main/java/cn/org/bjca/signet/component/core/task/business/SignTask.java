package cn.org.bjca.signet.component.core.task.business;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import cn.org.bjca.signet.component.core.task.OfflineSignTask;

/**
 * Signing on the device with the user's online key (1086) and the caller's PIN (BUNDLE_KEY_PIN),
 * without the server: OfflineSignTask's work with the key of the certificate policy.
 */
public class SignTask extends OfflineSignTask {

  public SignTask(Activity activity, Handler handler, Bundle extras) {
    super(activity, handler, extras, extras.getString("BUNDLE_KEY_PIN"));
  }

  @Override
  protected String certGenType() {
    return "COORDINATION";
  }
}
