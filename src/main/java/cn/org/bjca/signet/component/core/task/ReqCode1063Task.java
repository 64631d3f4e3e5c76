package cn.org.bjca.signet.component.core.task;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

/**
 * The caller's handwritten signature image (1063, BUNDLE_KEY_SIGN_IMAGE, Base64) becomes the
 * user's, as the seal plug-in's does (SecondaryTask).
 */
public class ReqCode1063Task extends SecondaryTask {

  public ReqCode1063Task(Activity activity, Handler handler, Bundle extras) {
    super(activity, handler, extras.getString("BUNDLE_KEY_SIGN_IMAGE"));
  }
}
