package cn.org.bjca.signet.component.core.callback;

import android.content.Context;

import cn.org.bjca.signet.component.core.bean.results.InitVerifyResult;
import cn.org.bjca.signet.component.core.bean.results.SignetBaseResult;
import cn.org.bjca.signet.component.core.enums.AlgoPolicy;

/**
 * Verifies the user (request 1082, BUNDLE_KEY_ALGO_POLICY): the signing server opens a verify job
 * that the user signs. On success the answer's token is that job's id (XTX_INIT_SIGNJOBID), which
 * the caller's server can check with the signing server.
 */
public abstract class InitCallBack extends SignetBaseCallBack {

  public InitCallBack(Context context, String msspId, AlgoPolicy algoPolicy) {
    super(context, 1082, msspId);
    bundle.putString("BUNDLE_KEY_ALGO_POLICY", String.valueOf(algoPolicy));
  }

  public abstract void onInitResult(InitVerifyResult result);

  @Override
  SignetBaseResult newResult() {
    InitVerifyResult result = new InitVerifyResult();
    if (succeeded()) {
      result.setToken(sessionValue("XTX_INIT_SIGNJOBID"));
    }
    return result;
  }

  @Override
  void handResult(SignetBaseResult result) {
    onInitResult((InitVerifyResult) result);
  }
}
