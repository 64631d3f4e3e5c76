package cn.org.bjca.signet.component.core.task;

import android.app.Activity;
import android.os.Handler;

import cn.org.bjca.signet.component.core.bean.protocols.UserSignDocuInitResponse;
import cn.org.bjca.signet.component.core.session.SessionData;
import cn.org.bjca.signet.component.core.util.JsonUtil;

/**
 * The PIN step of a document job (1042): PinTask's signing, of the job DocuSignInitTask opened
 * (TEMP_SIGNDOC_INIT_RESULT), always with the sign key; then success (2020).
 */
public class DocuSignTask extends PinTask {

  public DocuSignTask(Activity activity, String userPin, Handler handler) {
    super(activity, userPin, handler);
  }

  @Override
  protected void execute() throws Exception {
    UserSignDocuInitResponse job = JsonUtil.fromJson(SessionData.tempResults.get("TEMP_SIGNDOC_INIT_RESULT"),
        UserSignDocuInitResponse.class);
    signJob(job.getSignId(), job.getSignAlgo(), "SIGN", job.getSignData());
    send(2020, "成功");
  }
}
