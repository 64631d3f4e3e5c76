package cn.org.bjca.signet.component.core.task.business;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import cn.org.bjca.signet.component.core.enums.AlgoPolicy;
import cn.org.bjca.signet.component.core.session.SessionData;
import cn.org.bjca.signet.component.core.task.BaseTask;
import cn.org.bjca.signet.component.core.util.RandomUtil;
import cn.org.bjca.signet.component.core.util.StringUtil;

import java.nio.charset.StandardCharsets;

/**
 * Verifying the user (1082, InitCallBack): the signing server opens an authentication job over a
 * fresh challenge in BUNDLE_KEY_ALGO_POLICY (job/add); its id is kept as TEMP_REQ_VERIFYID, which
 * the follow-up (2117) hands back as XTX_INIT_SIGNJOBID and has the user sign. 1083 to 1085 open
 * their own jobs the same way.
 */
public class ReqCode1082Task extends BaseTask {

  private final String msspId;
  private final String signType;
  private final String algoPolicy;
  private final byte[] data;
  private final String memo;

  public ReqCode1082Task(Activity activity, Handler handler, Bundle extras) {
    this(activity, handler, extras.getString("BUNDLE_KEY_MSSP_ID"), "AUTH", extras.getString("BUNDLE_KEY_ALGO_POLICY"),
        challenge(), "身份认证");
  }

  ReqCode1082Task(Activity activity, Handler handler, String msspId, String signType, String algoPolicy, byte[] data,
      String memo) {
    super(activity, handler);
    this.msspId = msspId;
    this.signType = signType;
    this.algoPolicy = StringUtil.isEmpty(algoPolicy) ? AlgoPolicy.SM3withSM2.toString() : algoPolicy;
    this.data = data;
    this.memo = memo;
  }

  static byte[] challenge() {
    return RandomUtil.randomString(32).getBytes(StandardCharsets.UTF_8);
  }

  static byte[] signData(Bundle extras) {
    return String.valueOf(extras.getString("BUNDLE_KEY_SIGN_DATA")).getBytes(StandardCharsets.UTF_8);
  }

  @Override
  protected void execute() throws Exception {
    SessionData.tempResults.put("TEMP_REQ_VERIFYID", text(callServer("job/add", body("msspId", msspId, "signData",
        base64(data), "algoPolicy", algoPolicy, "signType", signType, "memo", memo)), "signId"));
    send(2117, null);
  }
}
