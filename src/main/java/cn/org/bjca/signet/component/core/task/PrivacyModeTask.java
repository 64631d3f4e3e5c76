package cn.org.bjca.signet.component.core.task;

import android.app.Activity;
import android.os.Handler;

import cn.org.bjca.signet.component.core.config.SignetConfigLoader;
import cn.org.bjca.signet.component.core.util.StringUtil;

/**
 * Whether the privacy policy must be accepted first. The codes of privacyExemptCodesB ask once
 * for each user (the answer is kept as _PRIVACY_READ_STATUS): 2028 goes on when it was accepted,
 * 2027 asks. The registration codes (privacyExemptCodesA only) ask every time (2026).
 */
public class PrivacyModeTask extends BaseTask {

  private final int reqCode;
  private final String msspId;

  public PrivacyModeTask(Activity activity, Handler handler, int reqCode, String msspId) {
    super(activity, handler);
    this.reqCode = reqCode;
    this.msspId = msspId;
  }

  @Override
  protected void execute() throws Exception {
    if (!SignetConfigLoader.privacyExemptCodesB.contains(reqCode)) {
      send(2026, null);
    } else if (!StringUtil.isEmpty(msspId) && "true".equals(store().getValue(msspId, "_PRIVACY_READ_STATUS"))) {
      send(2028, null);
    } else {
      send(2027, null);
    }
  }
}
