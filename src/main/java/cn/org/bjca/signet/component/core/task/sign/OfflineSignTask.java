package cn.org.bjca.signet.component.core.task.sign;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

/**
 * Offline signing for the request's user with the PIN in the extras (2039, BUNDLE_KEY_PIN): the
 * task package's OfflineSignTask.
 */
public class OfflineSignTask extends cn.org.bjca.signet.component.core.task.OfflineSignTask {

  public OfflineSignTask(Activity activity, Handler handler, Bundle extras, String msspId) {
    super(activity, handler, extras, extras.getString("BUNDLE_KEY_PIN"));
  }
}
