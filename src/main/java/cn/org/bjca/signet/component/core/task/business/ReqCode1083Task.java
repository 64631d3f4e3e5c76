package cn.org.bjca.signet.component.core.task.business;

import android.app.Activity;
import android.os.Handler;

/**
 * A login confirmed by the user (1083): an authentication job over a fresh challenge, as
 * ReqCode1082Task's.
 */
public class ReqCode1083Task extends ReqCode1082Task {

  public ReqCode1083Task(Activity activity, Handler handler, String msspId) {
    super(activity, handler, msspId, "AUTH", null, challenge(), "登录确认");
  }
}
