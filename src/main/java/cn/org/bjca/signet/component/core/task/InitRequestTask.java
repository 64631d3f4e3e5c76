package cn.org.bjca.signet.component.core.task;

import android.app.Activity;
import android.os.Handler;

import cn.org.bjca.signet.component.core.config.SignetConfigLoader;
import cn.org.bjca.signet.component.core.session.SessionData;
import cn.org.bjca.signet.component.core.util.DeviceIdUtil;
import cn.org.bjca.signet.component.core.util.JsonUtil;
import cn.org.bjca.signet.component.core.util.PrefsUtil;

import com.google.gson.JsonObject;

/**
 * A request's first step: the signing server hands the application's policy and OCR settings
 * (clientInit), kept as the configuration's APP_POLICY and OCR_CONFIG (and TEMP_OCR_CONFIG); then
 * the privacy step (2112).
 */
public class InitRequestTask extends BaseTask {

  public InitRequestTask(Activity activity, Handler handler) {
    super(activity, handler);
  }

  @Override
  protected void execute() throws Exception {
    JsonObject answer = callServer("clientInit", body("appId", appId(), "deviceId", DeviceIdUtil.getDeviceId(activity),
        "msspId", msspId(), "reqCode", String.valueOf(reqCode()), "sdkVersion", SignetConfigLoader.sdkVersion));
    String ocrConfig = JsonUtil.toJson(answer.get("ocrConfig"));
    PrefsUtil.putConfig(activity, "APP_POLICY", JsonUtil.toJson(answer.get("appPolicy")));
    PrefsUtil.putConfig(activity, "OCR_CONFIG", ocrConfig);
    SessionData.tempResults.put("TEMP_OCR_CONFIG", ocrConfig);
    send(2112, null);
  }
}
