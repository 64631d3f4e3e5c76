package cn.org.bjca.signet.component.core.callback;

import android.content.Context;

import cn.org.bjca.signet.component.core.bean.results.QrGeneralResult;
import cn.org.bjca.signet.component.core.bean.results.SignetBaseResult;

/**
 * Scans a QR code of the signing service and does what it asks (request 1081): a sign job to
 * sign, or a user to register.
 */
public abstract class QrGeneralCallBack extends SignetBaseCallBack {

  public QrGeneralCallBack(Context context, String msspId) {
    super(context, 1081, msspId);
  }

  public abstract void onQrGeneralResult(QrGeneralResult result);

  @Override
  SignetBaseResult newResult() {
    return new QrGeneralResult();
  }

  @Override
  void handResult(SignetBaseResult result) {
    onQrGeneralResult((QrGeneralResult) result);
  }
}
