package cn.org.bjca.signet.component.core.task.business;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

/**
 * The caller's text (1084, BUNDLE_KEY_SIGN_DATA, in BUNDLE_KEY_ALGO_POLICY) signed with the sign
 * key through a job, as ReqCode1082Task's.
 */
public class ReqCode1084Task extends ReqCode1082Task {

  public ReqCode1084Task(Activity activity, Handler handler, String msspId, Bundle extras) {
    super(activity, handler, msspId, "SIGN", extras.getString("BUNDLE_KEY_ALGO_POLICY"), signData(extras), "数据签名");
  }
}
