package cn.org.bjca.signet.component.core.task;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

/**
 * CertApplyTask for a user whose certificates the server revokes first (1007, 2202).
 */
public class CertReapplyTask extends CertApplyTask {

  public CertReapplyTask(Activity activity, Handler handler, Bundle extras) {
    super(activity, handler, extras);
  }

  @Override
  boolean reapply() {
    return true;
  }
}
