package cn.org.bjca.signet.component.core.callback;

import android.content.Context;

/**
 * Signs the sign job signId with the PIN the caller gives (request 1079, BUNDLE_KEY_PIN), so no
 * PIN is asked for.
 */
public abstract class SignDataWithPinCallBack extends SignDataCallBack {

  public SignDataWithPinCallBack(Context context, String msspId, String signId, String pin) {
    super(context, 1079, msspId, signId);
    bundle.putString("BUNDLE_KEY_PIN", pin);
  }
}
