package cn.org.bjca.signet.component.core.task;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import cn.org.bjca.signet.component.core.base.SignetException;
import cn.org.bjca.signet.component.core.util.KeyUtil;
import cn.org.bjca.signet.component.core.util.StringUtil;

import java.math.BigInteger;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Changing the PIN (1020) on the device: every key of the user, opened with the old PIN
 * (BUNDLE_KEY_PIN, checked against its certificate), is kept under the new one
 * (BUNDLE_KEY_NEW_PIN); then the follow-up (2117), which reports success.
 */
public class ReqCode1020Task extends BaseTask {

  private static final String[] ALIASES = { "_SM2_SIGN", "_SM2_AUTH", "_SM2_OFFLINE_SIGN", "_SM2_OFFLINE_AUTH" };

  private final Bundle extras;

  public ReqCode1020Task(Activity activity, Handler handler, Bundle extras) {
    super(activity, handler);
    this.extras = extras;
  }

  @Override
  protected void execute() throws Exception {
    String newPin = extras.getString("BUNDLE_KEY_NEW_PIN");
    if (!StringUtil.isValidPin(newPin)) {
      throw new SignetException("0x12100000", "参数异常 : 传入的pin码长度不能小于6或大于12，且不能包含特殊字符");
    }
    Map<String, BigInteger> keys = new LinkedHashMap<>();
    for (String alias : ALIASES) {
      if (!StringUtil.isEmpty(store().getValue(msspId(), alias + "_CERT"))) {
        keys.put(alias, unlock(msspId(), alias, extras.getString("BUNDLE_KEY_PIN"), true));
      }
    }
    if (keys.isEmpty()) {
      throw new SignetException("0x14300001", "本地无证书");
    }
    for (Map.Entry<String, BigInteger> key : keys.entrySet()) {
      store().putValue(msspId(), key.getKey() + "_RANDOM", KeyUtil.protect(key.getValue(), newPin));
    }
    send(2117, null);
  }
}
