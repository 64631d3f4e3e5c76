package cn.org.bjca.signet.component.core.task;

import android.app.Activity;
import android.os.Handler;

import cn.org.bjca.signet.component.core.session.SessionData;
import cn.org.bjca.signet.component.core.util.JsonUtil;

/**
 * The user's sign jobs still to sign (1061, job/list), handed back as the JSON list
 * SIGN_JOB_LIST (signId, signType, memo of each); then success (2022).
 */
public class ReqCode1061Task extends BaseTask {

  public ReqCode1061Task(Activity activity, Handler handler) {
    super(activity, handler);
  }

  @Override
  protected void execute() throws Exception {
    SessionData.resultMap.put("SIGN_JOB_LIST", JsonUtil.toJson(callServer("job/list", body("msspId", msspId())).get("jobs")));
    send(2022, "成功");
  }
}
