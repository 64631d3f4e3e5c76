package cn.org.bjca.signet.component.core.task;

import android.app.Activity;
import android.os.Handler;

import cn.org.bjca.signet.component.core.base.SignetException;
import cn.org.bjca.signet.component.core.session.SessionData;
import cn.org.bjca.signet.component.core.util.JsonUtil;
import cn.org.bjca.signet.component.core.util.StringUtil;

/**
 * Opens the sign job: the signing server hands its algorithm, use, memo and the data to sign
 * (job/init), kept as TEMP_SIGNINIT_RESULT; then the confirmation and PIN (2118).
 */
public class SignJobTask extends BaseTask {

  private final String signId;

  public SignJobTask(Activity activity, Handler handler, String signId) {
    super(activity, handler);
    this.signId = signId;
  }

  String resultKey() {
    return "TEMP_SIGNINIT_RESULT";
  }

  @Override
  protected void execute() throws Exception {
    if (StringUtil.isEmpty(signId)) {
      throw new SignetException("0x12200001", "参数不能为空");
    }
    SessionData.tempResults.put(resultKey(), JsonUtil.toJson(callServer("job/init", body("msspId", msspId(), "signId", signId))));
    send(2118, null);
  }
}
