package cn.org.bjca.signet.component.core.task;

import android.app.Activity;
import android.os.Handler;

import cn.org.bjca.signet.component.core.session.SessionData;
import cn.org.bjca.signet.component.core.util.FileUtil;

/**
 * The live check's best face (the file TEMP_BESTFACE_PATH) goes to the signing server with the
 * user being found back (user/face); then the activation page (2023).
 */
public class FaceUploadTask extends BaseTask {

  public FaceUploadTask(Activity activity, Handler handler) {
    super(activity, handler);
  }

  @Override
  protected void execute() throws Exception {
    byte[] image = FileUtil.readBytes(SessionData.tempResults.get("TEMP_BESTFACE_PATH"));
    callServer("user/face", body("msspId", msspId(), "image", base64(image)));
    send(2023, null);
  }
}
