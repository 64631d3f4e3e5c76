package cn.org.bjca.signet.component.core.callback;

import android.content.Context;

import cn.org.bjca.signet.component.core.bean.results.SignDataResult;
import cn.org.bjca.signet.component.core.bean.results.SignetBaseResult;

/**
 * Signs the sign job signId (request 1001) with the user's key; signId may also be an
 * "https://...=<32-character request code>" sign link, as a sign QR code holds.
 */
public abstract class SignDataCallBack extends SignetBaseCallBack {

  public SignDataCallBack(Context context, String msspId, String signId) {
    this(context, 1001, msspId, signId);
  }

  SignDataCallBack(Context context, int reqCode, String msspId, String signId) {
    super(context, reqCode, msspId);
    bundle.putString("BUNDLE_KEY_SIGN_ID", signId);
  }

  public abstract void onSignDataResult(SignDataResult result);

  @Override
  SignetBaseResult newResult() {
    return new SignDataResult();
  }

  @Override
  void handResult(SignetBaseResult result) {
    onSignDataResult((SignDataResult) result);
  }
}
