package cn.org.bjca.signet.component.core.activity;

import android.content.Context;

import cn.org.bjca.signet.component.core.callback.SignDataWithPinCallBack;
import cn.org.bjca.signet.component.core.callback.SignetBaseCallBack;
import cn.org.bjca.signet.component.core.config.SignetConfigLoader;
import cn.org.bjca.signet.component.core.util.PrefsUtil;

public final class SignetCoreApi {

  /**
   * Only one request runs at a time: both overloads share coreFuncUsed, so a call while a request
   * runs does nothing. The request's callback resets it when the request ends.
   */
  public static final void useCoreFunc(SignetBaseCallBack signetBaseCallBack)
  {
   if (SignetConfigLoader.coreFuncUsed) {
      return;
    }
 SignetConfigLoader.coreFuncUsed = true;
    signetBaseCallBack.jump();
  }

  public static final void useCoreFunc(SignDataWithPinCallBack signDataWithPinCallBack)
  {
    if (SignetConfigLoader.coreFuncUsed) {
      return;
    }
    SignetConfigLoader.coreFuncUsed = true;
    signDataWithPinCallBack.jump();
  }

  /**
   * Stored as text. ActivityMessageHandler compares it with "0", ignoring case.
   */
  public static final void setShowPrivacyMode(Context context, int mode)
  {
    PrefsUtil.putValue(context, "SHOW_PRIVACY_MODE", String.valueOf(mode));
  }
}
