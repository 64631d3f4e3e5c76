package cn.org.bjca.signet.component.core.callback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.org.bjca.signet.component.core.bean.results.SignetBaseResult;
import cn.org.bjca.signet.component.core.config.SignetConfigLoader;
import cn.org.bjca.signet.component.core.session.SessionData;

/**
 * A core request and the callback its caller gets at the end. jump() starts the signing screen
 * (SignetCoreApiActivity) with the request in its extras (BUNDLE_KEY_REQ_CODE,
 * BUNDLE_KEY_MSSP_ID and the request's own keys); the screen calls onSignetResult() when the
 * request ends, with the answer in SessionData.
 */
public abstract class SignetBaseCallBack {

  private static final String ACTIVITY = "cn.org.bjca.signet.component.core.activity.SignetCoreApiActivity";

  final Context context;
  final Bundle bundle = new Bundle();

  SignetBaseCallBack(Context context, int reqCode, String msspId) {
    this.context = context;
    bundle.putInt("BUNDLE_KEY_REQ_CODE", reqCode);
    bundle.putString("BUNDLE_KEY_MSSP_ID", msspId);
  }

  /**
   * Starts a fresh session and the signing screen, this callback being the one it reports to
   * (the screen's static callBack, reached by name like the screen itself).
   */
  public void jump() {
    SessionData.clear();
    keepSessionData();
    Intent intent = new Intent().setClassName(context, ACTIVITY).putExtras(bundle);
    if (!(context instanceof Activity)) {
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
    try {
      Class.forName(ACTIVITY).getField("callBack").set(null, this);
    } catch (ReflectiveOperationException e) {
      Log.e("SignetBaseCallBack", "signing screen not found: " + e);
    }
    context.startActivity(intent);
  }

  /**
   * Ends the request: the answer is taken from SessionData, the session is cleared and a new
   * core request may start (SignetConfigLoader.coreFuncUsed) before the caller gets the answer.
   */
  public void onSignetResult() {
    SignetBaseResult result = newResult();
    result.setErrCode(sessionValue("ERR_CODE"));
    result.setErrMsg(sessionValue("ERR_MSG"));
    SessionData.clear();
    SignetConfigLoader.coreFuncUsed = false;
    handResult(result);
  }

  /**
   * What the request puts in the session before the screen starts; nothing by default.
   */
  void keepSessionData() {
  }

  /**
   * The request's result, its own fields filled from the session.
   */
  abstract SignetBaseResult newResult();

  abstract void handResult(SignetBaseResult result);

  static String sessionValue(String key) {
    Object value = SessionData.resultMap.get(key);
    return value == null ? null : String.valueOf(value);
  }

  static boolean succeeded() {
    return "0x00000000".equals(sessionValue("ERR_CODE"));
  }
}
