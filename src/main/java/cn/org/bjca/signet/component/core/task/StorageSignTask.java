package cn.org.bjca.signet.component.core.task;

import android.app.Activity;
import android.os.Handler;

import cn.org.bjca.signet.component.core.util.FileUtil;

/**
 * AddSignJobTask over a file in the device's storage (1050, after the storage permission): the
 * job's data is the file BUNDLE_KEY_SIGN_FILE of the request.
 */
public class StorageSignTask extends AddSignJobTask {

  public StorageSignTask(Activity activity, Handler handler) {
    super(activity, handler, activity.getIntent().getExtras());
  }

  @Override
  byte[] signData() throws Exception {
    return FileUtil.readBytes(extras.getString("BUNDLE_KEY_SIGN_FILE"));
  }
}
