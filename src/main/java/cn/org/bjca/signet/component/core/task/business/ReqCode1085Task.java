package cn.org.bjca.signet.component.core.task.business;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

/**
 * The caller's own challenge (1085, BUNDLE_KEY_SIGN_DATA) signed with the authentication key
 * through a job, as ReqCode1082Task's.
 */
public class ReqCode1085Task extends ReqCode1082Task {

  public ReqCode1085Task(Activity activity, Handler handler, Bundle extras, String msspId) {
    super(activity, handler, msspId, "AUTH", extras.getString("BUNDLE_KEY_ALGO_POLICY"), signData(extras), "身份认证");
  }
}
