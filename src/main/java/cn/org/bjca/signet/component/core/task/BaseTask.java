package cn.org.bjca.signet.component.core.task;

import android.app.Activity;
import android.os.Handler;
import android.util.Base64;

import cn.org.bjca.signet.component.core.base.SignetException;
import cn.org.bjca.signet.component.core.config.SignetConfigLoader;
import cn.org.bjca.signet.component.core.session.SessionData;
import cn.org.bjca.signet.component.core.storage.CertStore;
import cn.org.bjca.signet.component.core.util.FileUtil;
import cn.org.bjca.signet.component.core.util.JsonUtil;
import cn.org.bjca.signet.component.core.util.KeyUtil;
import cn.org.bjca.signet.component.core.util.PrefsUtil;
import cn.org.bjca.signet.component.core.util.ResultDispatcher;
import cn.org.bjca.signet.component.core.util.StringUtil;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * One step of a core request, run on a worker thread of the signing screen. It ends in the message
 * the screen waits for; an error ends the request (2110) with its code and message.
 * <p>
 * The steps talk to the signing server (the SERV_URL setting: signetServUrl + "/MSSPServer/") and
 * the QR server (QR_CODE_SERV_URL): each call POSTs a JSON object to the URL + the call's name and
 * gets a JSON object with errCode ("0x00000000" when it went well), errMsg and the call's fields.
 * The server's codes reach the caller through SignetConfigLoader.errorCodeMap (0x8000100C no such
 * user, 0x8000100D wrong PIN, 0x8000100E PIN locked, 0x80001008 wrong SMS code, 0x80001009
 * certificate not valid, 0x8000300A no such job, 0x80004004 job already done, 0x8000402C not a
 * code of the service); a server that cannot be reached is errorMessages' 2001.
 */
public abstract class BaseTask implements Runnable {

  protected final Activity activity;
  protected final Handler handler;

  protected BaseTask(Activity activity, Handler handler) {
    this.activity = activity;
    this.handler = handler;
  }

  @Override
  public final void run() {
    try {
      execute();
    } catch (SignetException e) {
      ResultDispatcher.sendError(e, handler);
    } catch (Exception e) {
      ResultDispatcher.sendError(new SignetException("异常:" + e.getMessage()), handler);
    }
  }

  protected abstract void execute() throws Exception;

  protected final JsonObject callServer(String call, JsonObject request) throws SignetException {
    return post(PrefsUtil.getValue(activity, "SERV_URL") + call, request);
  }

  protected final JsonObject callQrServer(String call, JsonObject request) throws SignetException {
    return post(PrefsUtil.getValue(activity, "QR_CODE_SERV_URL") + call, request);
  }

  private static JsonObject post(String url, JsonObject request) throws SignetException {
    JsonObject answer;
    try {
      HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
      connection.setConnectTimeout(15000);
      connection.setReadTimeout(30000);
      connection.setRequestMethod("POST");
      connection.setDoOutput(true);
      connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
      try (OutputStream out = connection.getOutputStream()) {
        out.write(JsonUtil.toJson(request).getBytes(StandardCharsets.UTF_8));
      }
      InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
      answer = JsonUtil.fromJson(new String(FileUtil.readAll(in), StandardCharsets.UTF_8), JsonObject.class);
    } catch (IOException | JsonParseException e) {
      throw new SignetException(SignetConfigLoader.errorMessages.get(2001));
    }
    String errCode = answer == null ? null : text(answer, "errCode");
    if (errCode == null) {
      throw new SignetException(SignetConfigLoader.errorMessages.get(-1));
    }
    if (!"0x00000000".equals(errCode)) {
      String code = SignetConfigLoader.errorCodeMap.get(errCode);
      throw new SignetException(code == null ? errCode : code, text(answer, "errMsg"));
    }
    return answer;
  }

  /**
   * A request object from names and values (a null value is left out).
   */
  protected static JsonObject body(String... namesAndValues) {
    JsonObject object = new JsonObject();
    for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
      object.addProperty(namesAndValues[i], namesAndValues[i + 1]);
    }
    return object;
  }

  /**
   * The JSON object the text holds, or null when it holds none.
   */
  protected static JsonObject jsonObject(String text) {
    try {
      return JsonUtil.fromJson(text, JsonObject.class);
    } catch (RuntimeException e) {
      return null;
    }
  }

  protected static String text(JsonObject object, String name) {
    JsonElement value = object.get(name);
    return value == null || value.isJsonNull() ? null : value.getAsString();
  }

  protected static String base64(byte[] bytes) {
    return Base64.encodeToString(bytes, Base64.NO_WRAP);
  }

  protected final void send(int what, Object obj) {
    ResultDispatcher.sendMessage(what, obj, handler);
  }

  protected final String appId() {
    return PrefsUtil.getValue(activity, "APP_ID");
  }

  /**
   * The request's user: the screen keeps the caller's msspId, or the one found, as CURRENT_MSSP_ID.
   */
  protected final String msspId() {
    return PrefsUtil.getConfig(activity, "CURRENT_MSSP_ID");
  }

  protected final int reqCode() {
    return Integer.parseInt(String.valueOf(SessionData.resultMap.get("REQ_CODE")));
  }

  protected final CertStore store() {
    return CertStore.getInstance(activity);
  }

  /**
   * A user found or named by the server (msspId, phone as the SMS went to it, name) becomes the
   * request's user.
   */
  protected final void keepUser(JsonObject answer) throws SignetException {
    String msspId = text(answer, "msspId");
    PrefsUtil.putConfig(activity, "CURRENT_MSSP_ID", msspId);
    store().putValue(msspId, "_USER_PHONE", text(answer, "phone"));
    store().putValue(msspId, "_USER_NAME", text(answer, "name"));
  }

  /**
   * Where a key and its certificate are stored, without the "_CERT" / "_RANDOM" ending: for
   * example "_SM2_SIGN" or "_SM2_OFFLINE_AUTH".
   */
  protected static String keyAlias(String certGenType, String algoPolicy, String signType) {
    return (String.valueOf(algoPolicy).contains("RSA") ? "_RSA" : "_SM2")
        + ("OFFLINE".equalsIgnoreCase(certGenType) ? "_OFFLINE" : "")
        + ("SIGN".equalsIgnoreCase(signType) ? "_SIGN" : "_AUTH");
  }

  /**
   * The private key under the alias, opened with the PIN; check compares it with the certificate
   * (a wrong PIN is then this step's error, not the server's).
   */
  protected final BigInteger unlock(String msspId, String alias, String pin, boolean check) throws Exception {
    String cert = store().getValue(msspId, alias + "_CERT");
    if (StringUtil.isEmpty(cert)) {
      throw new SignetException("0x12100000", "参数异常 :  :无匹配算法的证书");
    }
    BigInteger d = KeyUtil.recover(store().getValue(msspId, alias + "_RANDOM"), pin);
    if (check && !KeyUtil.matches(d, cert)) {
      throw new SignetException(SignetConfigLoader.errorCodeMap.get("0x8000100D"), "PIN码错误");
    }
    return d;
  }
}
