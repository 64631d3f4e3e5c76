package cn.org.bjca.signet.component.core.task;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

/**
 * SignJobTask for a document job (1042, BUNDLE_KEY_SIGN_ID): its init is kept as
 * TEMP_SIGNDOC_INIT_RESULT.
 */
public class DocuSignInitTask extends SignJobTask {

  public DocuSignInitTask(Activity activity, Handler handler, Bundle extras) {
    super(activity, handler, extras.getString("BUNDLE_KEY_SIGN_ID"));
  }

  @Override
  String resultKey() {
    return "TEMP_SIGNDOC_INIT_RESULT";
  }
}
