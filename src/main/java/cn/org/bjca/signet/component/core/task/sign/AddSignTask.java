package cn.org.bjca.signet.component.core.task.sign;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import cn.org.bjca.signet.component.core.task.AddSignJobTask;

/**
 * A sign job over the given data for the request's user (2038): AddSignJobTask.
 */
public class AddSignTask extends AddSignJobTask {

  public AddSignTask(Activity activity, Handler handler, String msspId, Bundle extras) {
    super(activity, handler, extras);
  }
}
