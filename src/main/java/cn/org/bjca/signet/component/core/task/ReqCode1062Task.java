package cn.org.bjca.signet.component.core.task;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

/**
 * The user refuses the sign job BUNDLE_KEY_SIGN_ID (1062): the signing server cancels it
 * (job/cancel); then success (2022).
 */
public class ReqCode1062Task extends BaseTask {

  private final Bundle extras;

  public ReqCode1062Task(Activity activity, Handler handler, Bundle extras) {
    super(activity, handler);
    this.extras = extras;
  }

  @Override
  protected void execute() throws Exception {
    callServer("job/cancel", body("msspId", msspId(), "signId", extras.getString("BUNDLE_KEY_SIGN_ID")));
    send(2022, "成功");
  }
}
