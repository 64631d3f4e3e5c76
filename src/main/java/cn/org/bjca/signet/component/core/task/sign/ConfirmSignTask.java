package cn.org.bjca.signet.component.core.task.sign;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import cn.org.bjca.signet.component.core.task.SignConfirmTask;

/**
 * The certificate check of a job in the request's extras (2036): SignConfirmTask.
 */
public class ConfirmSignTask extends SignConfirmTask {

  public ConfirmSignTask(Activity activity, Handler handler, Bundle extras) {
    super(activity, handler);
  }
}
