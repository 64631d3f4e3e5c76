package cn.org.bjca.signet.component.core.task;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import cn.org.bjca.signet.component.core.session.SessionData;

import com.google.gson.JsonObject;

/**
 * What a sign link's QR request code (QR_GENERAL_REQUESTCODE) stands for, asked of the QR server
 * (query): a sign job (2031) or an authentication job (2033), whose id becomes the request's
 * BUNDLE_KEY_SIGN_ID, or a register code (QR_GENERAL_REGISTERCODE, 2032).
 */
public class QueryTask extends BaseTask {

  final Bundle extras;

  public QueryTask(Activity activity, Handler handler, Bundle extras) {
    super(activity, handler);
    this.extras = extras;
  }

  @Override
  protected void execute() throws Exception {
    query(String.valueOf(SessionData.resultMap.get("QR_GENERAL_REQUESTCODE")));
  }

  final void query(String requestCode) throws Exception {
    JsonObject answer = callQrServer("query", body("appId", appId(), "requestCode", requestCode,
        "msspId", extras.getString("BUNDLE_KEY_MSSP_ID")));
    if ("ActiveUser".equals(text(answer, "operType"))) {
      SessionData.resultMap.put("QR_GENERAL_REGISTERCODE", text(answer, "registerCode"));
      send(2032, null);
    } else {
      extras.putString("BUNDLE_KEY_SIGN_ID", text(answer, "signId"));
      send("AUTH".equals(text(answer, "operType")) ? 2033 : 2031, null);
    }
  }
}
