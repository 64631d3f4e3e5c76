package cn.org.bjca.signet.component.core.task;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import cn.org.bjca.signet.component.core.base.SignetException;
import cn.org.bjca.signet.component.core.session.SessionData;
import cn.org.bjca.signet.component.core.util.KeyUtil;
import cn.org.bjca.signet.component.core.util.StringUtil;

import java.nio.charset.StandardCharsets;

/**
 * Offline signing (1051): the text BUNDLE_KEY_SIGN_DATA signed on the device alone with the
 * offline key of BUNDLE_KEY_ADD_SIGN_ALGO / BUNDLE_KEY_ADD_SIGN_TYPE, the PIN checked against its
 * certificate. The signature (Base64) goes back as SIGN_DATA_RESULT, the certificate as
 * SIGN_CERT; then success (2020).
 */
public class OfflineSignTask extends BaseTask {

  protected final Bundle extras;
  private final String userPin;

  public OfflineSignTask(Activity activity, Handler handler, Bundle extras, String userPin) {
    super(activity, handler);
    this.extras = extras;
    this.userPin = userPin;
  }

  protected String certGenType() {
    return "OFFLINE";
  }

  @Override
  protected void execute() throws Exception {
    String data = extras.getString("BUNDLE_KEY_SIGN_DATA");
    if (StringUtil.isEmpty(data)) {
      throw new SignetException("0x12200001", "参数不能为空");
    }
    String signType = "AUTH".equalsIgnoreCase(extras.getString("BUNDLE_KEY_ADD_SIGN_TYPE")) ? "AUTH" : "SIGN";
    String alias = keyAlias(certGenType(), extras.getString("BUNDLE_KEY_ADD_SIGN_ALGO"), signType);
    byte[] signature = KeyUtil.sign(unlock(msspId(), alias, userPin, true), data.getBytes(StandardCharsets.UTF_8));
    SessionData.resultMap.put("SIGN_DATA_RESULT", base64(signature));
    SessionData.resultMap.put("SIGN_CERT", store().getValue(msspId(), alias + "_CERT"));
    send(2020, "成功");
  }
}
