package cn.org.bjca.signet.component.core.task;

import android.app.Activity;
import android.os.Handler;

import cn.org.bjca.signet.component.core.base.SignetException;
import cn.org.bjca.signet.component.core.config.SignetConfigLoader;
import cn.org.bjca.signet.component.core.session.SessionData;
import cn.org.bjca.signet.component.core.util.StringUtil;

import com.google.gson.JsonObject;

import java.util.Map;

/**
 * Finds the request's user on the signing server (1011, 1012, and after each identity page) by
 * SessionData.userInfo. Without a name and document number the identity is asked for first
 * (2024: the find-back page, or the OCR for 1012). A user found (user/find) gets the activation
 * SMS and goes on to the live check and activation page (2114); an unknown one registers, so the
 * phone number is asked for (2025); with it (USER_SELFREGISTER) the server registers the user
 * (user/register) and the activation page follows (2023).
 */
public class KeyTask extends BaseTask {

  public KeyTask(Activity activity, Handler handler) {
    super(activity, handler);
  }

  @Override
  protected void execute() throws Exception {
    Map<String, String> user = SessionData.userInfo;
    JsonObject identity = body("appId", appId(), "name", user.get("USER_NAME"), "idCardType", user.get("USER_ID_CARD_TYPE"),
        "idCardNumber", user.get("USER_ID_CARD_NUMBER"));
    if ("1".equals(SessionData.resultMap.get("USER_SELFREGISTER"))) {
      identity.addProperty("phone", user.get("USER_PHONE"));
      keepUser(callServer("user/register", identity));
      send(2023, null);
    } else if (StringUtil.isEmpty(user.get("USER_NAME")) || StringUtil.isEmpty(user.get("USER_ID_CARD_NUMBER"))) {
      SessionData.tempResults.put("TEMP_OCR_CURRENT_TIME", "1");
      send(2024, null);
    } else {
      try {
        keepUser(callServer("user/find", identity));
      } catch (SignetException e) {
        if (!SignetConfigLoader.errorCodeMap.get("0x8000100C").equals(e.getErrCode())) {
          throw e;
        }
        send(2025, null);
        return;
      }
      send(2114, null);
    }
  }
}
