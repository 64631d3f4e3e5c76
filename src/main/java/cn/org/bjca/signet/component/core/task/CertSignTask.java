package cn.org.bjca.signet.component.core.task;

import android.app.Activity;
import android.os.Handler;

import cn.org.bjca.signet.component.core.base.SignetException;
import cn.org.bjca.signet.component.core.enums.CertType;
import cn.org.bjca.signet.component.core.util.StringUtil;

/**
 * Before a request uses the user's keys (and for 1080 on its own): the signing server confirms
 * that the certificate kept here is still the user's, not revoked and not locked (cert/status);
 * then the request's follow-up (2117).
 */
public class CertSignTask extends BaseTask {

  private static final CertType[] ONLINE = { CertType.SM2_SIGN_CERT, CertType.SM2_AUTH_CERT, CertType.RSA_SIGN_CERT,
      CertType.RSA_AUTH_CERT };

  public CertSignTask(Activity activity, Handler handler) {
    super(activity, handler);
  }

  @Override
  protected void execute() throws Exception {
    for (CertType type : ONLINE) {
      String cert = store().getValue(msspId(), "_" + type);
      if (!StringUtil.isEmpty(cert)) {
        callServer("cert/status", body("appId", appId(), "msspId", msspId(), "cert", cert));
        send(2117, null);
        return;
      }
    }
    throw new SignetException("0x14300001", "本地无证书");
  }
}
