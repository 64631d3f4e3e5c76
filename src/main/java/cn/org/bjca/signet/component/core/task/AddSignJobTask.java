package cn.org.bjca.signet.component.core.task;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import cn.org.bjca.signet.component.core.base.SignetException;
import cn.org.bjca.signet.component.core.session.SessionData;
import cn.org.bjca.signet.component.core.util.JsonUtil;
import cn.org.bjca.signet.component.core.util.StringUtil;

import java.nio.charset.StandardCharsets;

/**
 * A sign job over the caller's own data (1036: the text BUNDLE_KEY_SIGN_DATA, with
 * BUNDLE_KEY_ADD_SIGN_ALGO, BUNDLE_KEY_ADD_SIGN_TYPE and the memo BUNDLE_KEY_SIGN_MEMO): the
 * signing server opens it (job/add) and answers as a job's init, kept as TEMP_ADD_SIGN_RESULT;
 * then the confirmation and PIN (2118).
 */
public class AddSignJobTask extends BaseTask {

  final Bundle extras;

  public AddSignJobTask(Activity activity, Handler handler, Bundle extras) {
    super(activity, handler);
    this.extras = extras;
  }

  byte[] signData() throws Exception {
    String data = extras.getString("BUNDLE_KEY_SIGN_DATA");
    if (StringUtil.isEmpty(data)) {
      throw new SignetException("0x12200001", "参数不能为空");
    }
    return data.getBytes(StandardCharsets.UTF_8);
  }

  @Override
  protected void execute() throws Exception {
    SessionData.tempResults.put("TEMP_ADD_SIGN_RESULT", JsonUtil.toJson(callServer("job/add", body("msspId", msspId(),
        "signData", base64(signData()), "algoPolicy", extras.getString("BUNDLE_KEY_ADD_SIGN_ALGO"),
        "signType", extras.getString("BUNDLE_KEY_ADD_SIGN_TYPE"), "memo", extras.getString("BUNDLE_KEY_SIGN_MEMO")))));
    send(2118, null);
  }
}
