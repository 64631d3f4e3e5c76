/*
 * All behaviour, the check and what follows it, comes from CertSignTask; the constructor only
 * passes the activity and handler on.
 */
package cn.org.bjca.signet.component.core.task.sign;

import android.app.Activity;
import android.os.Handler;

import cn.org.bjca.signet.component.core.task.CertSignTask;

/**
 * The certificate check before signing (2034): CertSignTask.
 */
public class SignWorkerTask extends CertSignTask {

  public SignWorkerTask(Activity activity, Handler handler) {
    super(activity, handler);
  }
}
