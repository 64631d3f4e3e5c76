package cn.org.bjca.signet.component.core.task;

import android.app.Activity;
import android.os.Handler;

/**
 * The certificate check of the QR paths (a scanned sign code, a sign link's job): CertSignTask's,
 * after which the follow-up (2117) opens the job now in BUNDLE_KEY_SIGN_ID.
 */
public class SignConfirmTask extends CertSignTask {

  public SignConfirmTask(Activity activity, Handler handler) {
    super(activity, handler);
  }
}
