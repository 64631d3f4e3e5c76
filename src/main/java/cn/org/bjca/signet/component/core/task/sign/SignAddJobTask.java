package cn.org.bjca.signet.component.core.task.sign;

import android.app.Activity;
import android.os.Handler;

import cn.org.bjca.signet.component.core.task.AddSignJobTask;

/**
 * A sign job over the request's data for the request's user (2037): AddSignJobTask.
 */
public class SignAddJobTask extends AddSignJobTask {

  public SignAddJobTask(Activity activity, Handler handler, String msspId) {
    super(activity, handler, activity.getIntent().getExtras());
  }
}
