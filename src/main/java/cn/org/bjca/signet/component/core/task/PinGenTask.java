package cn.org.bjca.signet.component.core.task;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import cn.org.bjca.signet.component.core.base.SignetException;
import cn.org.bjca.signet.component.core.util.StringUtil;

import com.google.gson.JsonObject;

/**
 * Activation by a register code (BUNDLE_KEY_ACTIVE_CODE: a scanned code, or one built from a QR
 * link's QR_GENERAL_REGISTERCODE), the JSON {"version":"2.0","operType":"ActiveUser","data":code}:
 * the signing server names the user and sends the activation SMS (user/activeCode); then the
 * activation page, where the PIN is set (2023).
 */
public class PinGenTask extends BaseTask {

  private final Bundle bundle;

  public PinGenTask(Activity activity, Handler handler, Bundle bundle) {
    super(activity, handler);
    this.bundle = bundle;
  }

  @Override
  protected void execute() throws Exception {
    JsonObject code = jsonObject(bundle.getString("BUNDLE_KEY_ACTIVE_CODE"));
    if (code == null || !"ActiveUser".equals(text(code, "operType")) || StringUtil.isEmpty(text(code, "data"))) {
      throw new SignetException("0x12100000", "参数异常 : 二维码格式错误");
    }
    keepUser(callServer("user/activeCode", body("appId", appId(), "registerCode", text(code, "data"))));
    send(2023, null);
  }
}
