package cn.org.bjca.signet.component.core.task;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import cn.org.bjca.signet.component.core.session.SessionData;
import cn.org.bjca.signet.component.core.util.StringUtil;

import com.google.gson.JsonObject;

/**
 * What a code scanned for QrGeneralCallBack (1081) asks. A sign link "http...=<32-character
 * request code>" is asked of the QR server (QueryTask); the JSON of a register code
 * ({"operType":"ActiveUser","data":code}) registers (2032); the JSON of a sign code
 * ({"data":signId}) signs that job (2031). Anything else is no code of the service (2029).
 */
public class QrConfirmTask extends QueryTask {

  private final String code;

  public QrConfirmTask(Activity activity, String code, Handler handler, Bundle extras) {
    super(activity, handler, extras);
    this.code = code;
  }

  @Override
  protected void execute() throws Exception {
    if (code.startsWith("http") && code.contains("=")) {
      String requestCode = code.substring(code.indexOf("=") + 1);
      if (requestCode.length() != 32) {
        send(2029, null);
        return;
      }
      SessionData.resultMap.put("QR_GENERAL_REQUESTCODE", requestCode);
      query(requestCode);
      return;
    }
    JsonObject json = jsonObject(code);
    if (json == null || StringUtil.isEmpty(text(json, "data"))) {
      send(2029, null);
    } else if ("ActiveUser".equals(text(json, "operType"))) {
      SessionData.resultMap.put("QR_GENERAL_REGISTERCODE", text(json, "data"));
      send(2032, null);
    } else {
      extras.putString("BUNDLE_KEY_SIGN_ID", text(json, "data"));
      send(2031, null);
    }
  }
}
