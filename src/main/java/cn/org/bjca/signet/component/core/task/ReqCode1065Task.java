package cn.org.bjca.signet.component.core.task;

import android.app.Activity;
import android.os.Handler;

/**
 * The user leaves the service (1065): the signing server deletes the user and revokes the
 * certificates (user/delete), and the device forgets all it kept for the user; then success (2022).
 */
public class ReqCode1065Task extends BaseTask {

  public ReqCode1065Task(Activity activity, Handler handler) {
    super(activity, handler);
  }

  @Override
  protected void execute() throws Exception {
    callServer("user/delete", body("msspId", msspId()));
    store().clearAll(msspId());
    send(2022, "成功");
  }
}
