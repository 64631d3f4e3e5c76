package cn.org.bjca.signet.component.core.task;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The user's certificates again from the signing server (1060, cert/query), kept in place of those
 * stored here; then success (2022).
 */
public class ReqCode1060Task extends BaseTask {

  public ReqCode1060Task(Activity activity, Handler handler, Bundle extras) {
    super(activity, handler);
  }

  @Override
  protected void execute() throws Exception {
    for (JsonElement element : callServer("cert/query", body("msspId", msspId())).getAsJsonArray("certs")) {
      JsonObject cert = element.getAsJsonObject();
      store().putValue(msspId(), keyAlias(text(cert, "certGenType"), text(cert, "algoPolicy"), text(cert, "signType"))
          + "_CERT", text(cert, "cert"));
    }
    send(2022, "成功");
  }
}
