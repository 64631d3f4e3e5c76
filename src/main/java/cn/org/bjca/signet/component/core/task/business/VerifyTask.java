/*
 * Picks a certificate, requires all three inputs, then verifies through KeyUtil; a missing input
 * and a failed check end with different exception codes, and only a valid signature sends 2035.
 */
package cn.org.bjca.signet.component.core.task.business;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import cn.org.bjca.signet.component.core.base.SignetException;
import cn.org.bjca.signet.component.core.task.BaseTask;
import cn.org.bjca.signet.component.core.util.KeyUtil;
import cn.org.bjca.signet.component.core.util.StringUtil;

import java.nio.charset.StandardCharsets;

/**
 * Checks a signature on the device (1087): BUNDLE_KEY_SIGN_DATA_RESULT (Base64 SM3withSM2) over
 * the text BUNDLE_KEY_SIGN_DATA against the certificate BUNDLE_KEY_CERT, or else the user's sign
 * certificate; success (2035) or 0x12100000.
 */
public class VerifyTask extends BaseTask {

  private final Bundle extras;

  public VerifyTask(Activity activity, Handler handler, Bundle extras) {
    super(activity, handler);
    this.extras = extras;
  }

  @Override
  protected void execute() throws Exception {
    String cert = extras.getString("BUNDLE_KEY_CERT");
    if (StringUtil.isEmpty(cert)) {
      // Only an empty BUNDLE_KEY_CERT falls back to the current user's stored sign certificate.
      cert = store().getValue(msspId(), "_SM2_SIGN_CERT");
    }
    String data = extras.getString("BUNDLE_KEY_SIGN_DATA");
    String signature = extras.getString("BUNDLE_KEY_SIGN_DATA_RESULT");
    // The check comes after the fallback, so having no certificate in either the extras or the
    // store also gives 0x12200001.
    if (StringUtil.isEmpty(cert) || StringUtil.isEmpty(data) || StringUtil.isEmpty(signature)) {
      throw new SignetException("0x12200001", "参数不能为空");
    }
    // The text's UTF-8 bytes must be exactly those the signer signed, and the signature is
    // Base64-decoded first.
    if (!KeyUtil.verify(cert, data.getBytes(StandardCharsets.UTF_8), StringUtil.decodeToBytes(signature))) {
      throw new SignetException("0x12100000", "参数异常 : 验签失败");
    }
    send(2035, "成功");
  }
}
