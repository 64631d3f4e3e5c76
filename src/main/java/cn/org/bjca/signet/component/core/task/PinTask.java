/*
 * Finishes a request with the user's PIN, in one of two modes chosen by whether userInfo holds an
 * SMS auth code. Activation makes one SM2 key pair for each certificate policy, sends all the
 * public keys in a single cert/issue call, and stores each certificate it gets back with its
 * PIN-protected private key. Signing reads the job JSON that an earlier task kept in
 * SessionData.tempResults, signs it through signJob and posts the result; DocuSignTask reuses
 * signJob for document jobs.
 */
package cn.org.bjca.signet.component.core.task;

import android.app.Activity;
import android.os.Handler;

import cn.org.bjca.signet.component.core.base.SignetException;
import cn.org.bjca.signet.component.core.bean.params.AppPolicy;
import cn.org.bjca.signet.component.core.bean.params.CertPolicy;
import cn.org.bjca.signet.component.core.bean.protocols.UserSignInitResponse;
import cn.org.bjca.signet.component.core.session.SessionData;
import cn.org.bjca.signet.component.core.util.DeviceIdUtil;
import cn.org.bjca.signet.component.core.util.JsonUtil;
import cn.org.bjca.signet.component.core.util.KeyUtil;
import cn.org.bjca.signet.component.core.util.PrefsUtil;
import cn.org.bjca.signet.component.core.util.StringUtil;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.bouncycastle.crypto.AsymmetricCipherKeyPair;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

/**
 * The PIN step.
 * <p>
 * After the activation page (userInfo USER_AUTH_CODE): a key for every certificate policy of the
 * APP_POLICY, certified by the signing server with the SMS code (cert/issue) and kept under the
 * PIN (for 2201 / 2202 the caller's PIN_GEN_CERT), the certificate beside it; then the request's
 * follow-up (2117).
 * <p>
 * Otherwise it signs the sign job the request opened (TEMP_ADD_SIGN_RESULT for 1036 / 1050, else
 * TEMP_SIGNINIT_RESULT) and hands the signature to the server (job/sign), which verifies it and so
 * the PIN; then success (2020).
 */
public class PinTask extends BaseTask {

  /**
   * May be empty during activation, which then takes the PIN from PIN_GEN_CERT instead.
   */
  final String userPin;

  public PinTask(Activity activity, String userPin, Handler handler) {
    super(activity, handler);
    this.userPin = userPin;
  }

  @Override
  protected void execute() throws Exception {
    // The activation branch returns after 2117, so a step never both activates and signs.
    if (!StringUtil.isEmpty(SessionData.userInfo.get("USER_AUTH_CODE"))) {
      activate();
      send(2117, null);
      return;
    }
    int reqCode = reqCode();
    // For example, reqCode 1036 reads the job that AddSignJobTask saved; any other code reads
    // TEMP_SIGNINIT_RESULT.
    UserSignInitResponse job = JsonUtil.fromJson(SessionData.tempResults.get(
        reqCode == 1036 || reqCode == 1050 ? "TEMP_ADD_SIGN_RESULT" : "TEMP_SIGNINIT_RESULT"), UserSignInitResponse.class);
    signJob(job.getSignId(), job.getAlgoPolicy(), job.getSignType(), job.getSignData());
    send(2020, "成功");
  }

  final void signJob(String signId, String algoPolicy, String signType, String signData) throws Exception {
    // "COORDINATION" is not "OFFLINE", so the online key is chosen: algoPolicy "SM2…" with
    // signType "SIGN" gives "_SM2_SIGN".
    String alias = keyAlias("COORDINATION", algoPolicy, signType);
    // check is false, so a wrong PIN yields a wrong key here without an error; the server's
    // rejection of the signature is what reports it.
    BigInteger key = unlock(msspId(), alias, userPin, false);
    byte[] signature = KeyUtil.sign(key, StringUtil.decodeToBytes(signData));
    callServer("job/sign", body("msspId", msspId(), "signId", signId, "signature", base64(signature),
        "cert", store().getValue(msspId(), alias + "_CERT")));
  }

  private void activate() throws Exception {
    String pin = userPin;
    // The stored PIN is cleared as soon as it is read, so it serves only one activation.
    if (StringUtil.isEmpty(pin)) {
      pin = PrefsUtil.getValue(activity, "PIN_GEN_CERT");
      PrefsUtil.putValue(activity, "PIN_GEN_CERT", "");
    }
    AppPolicy appPolicy = JsonUtil.fromJson(PrefsUtil.getConfig(activity, "APP_POLICY"), AppPolicy.class);
    List<String> aliases = new ArrayList<>();
    List<BigInteger> keys = new ArrayList<>();
    JsonArray publicKeys = new JsonArray();
    for (CertPolicy policy : appPolicy.getCertPolicys()) {
      // A policy that is not SM2 throws before cert/issue is called, so no partial keys are
      // stored.
      if (!policy.getAlgoPolicy().contains("SM2")) {
        throw new SignetException("0x12100000", "参数异常 : 不支持的算法 " + policy.getAlgoPolicy());
      }
      AsymmetricCipherKeyPair pair = KeyUtil.newSm2KeyPair();
      JsonObject publicKey = body("certGenType", policy.getCertGenType(), "algoPolicy", policy.getAlgoPolicy(),
          "signType", policy.getSignType(), "publicKey", KeyUtil.publicKeyInfo(pair));
      publicKeys.add(publicKey);
      // aliases, keys and publicKeys grow in the same order; the loop below pairs certs.get(i)
      // with aliases.get(i), so it relies on the server returning the certificates in that order.
      aliases.add(keyAlias(policy.getCertGenType(), policy.getAlgoPolicy(), policy.getSignType()));
      keys.add(KeyUtil.privateKey(pair));
    }
    JsonObject request = body("appId", appId(), "msspId", msspId(), "deviceId", DeviceIdUtil.getDeviceId(activity),
        "authCode", SessionData.userInfo.get("USER_AUTH_CODE"));
    request.add("keys", publicKeys);
    JsonArray certs = callServer("cert/issue", request).getAsJsonArray("certs");
    for (int i = 0; i < aliases.size(); i++) {
      store().putValue(msspId(), aliases.get(i) + "_CERT", certs.get(i).getAsString());
      // The private key is kept only in its PIN-protected form; unlock later rebuilds it from this
      // value and the PIN.
      store().putValue(msspId(), aliases.get(i) + "_RANDOM", KeyUtil.protect(keys.get(i), pin));
    }
  }
}
