package cn.org.bjca.signet.component.core.adapter;

import android.app.Activity;
import android.os.Handler;
import android.webkit.WebView;

import cn.org.bjca.signet.component.core.bean.results.SignetBaseResult;
import cn.org.bjca.signet.component.core.callback.SignetBaseCallBack;
import cn.org.bjca.signet.component.core.session.SessionData;
import cn.org.bjca.signet.component.core.util.JsonUtil;
import cn.org.bjca.signet.component.core.util.ResultDispatcher;
import cn.org.bjca.signet.component.core.util.StringUtil;

import java.util.Map;

/**
 * Handles what the SDK's pages send through the "signet" bridge. data is a JSON object whose
 * "type" names the request:
 * <ul>
 * <li>findBack (olduser / olduseren): name, idCardType, idCardNumber -> userInfo, then the key
 * step (2021);</li>
 * <li>phone (inputPhoneNum): phone -> userInfo USER_PHONE, a self-registration from then on,
 * then the key step (2021);</li>
 * <li>active (active_pin / active_nopin): authCode -> userInfo USER_AUTH_CODE, then the PIN
 * (the page's, "" on the no-PIN page) goes to the PIN step (2119);</li>
 * <li>confirmId / retryOcr (confirmID): the identity read goes to userInfo and on to the key
 * step (2021), or the document is read again (2024);</li>
 * <li>cancel: the user cancels (2115).</li>
 * </ul>
 * A request that is refused is answered with signetCallBack(callbackId, {errCode, errMsg}).
 */
public class SignetWebReqAdapter {

  private final Activity activity;
  private final WebView webView;
  private final Handler handler;

  /**
   * The request's callback is not kept: the pages end a request through the activity's handler,
   * which reports to it.
   */
  public SignetWebReqAdapter(Activity activity, WebView webView, SignetBaseCallBack callBack, Handler handler) {
    this.activity = activity;
    this.webView = webView;
    this.handler = handler;
  }

  public void handleRequest(String data, String callbackId) {
    Map<?, ?> request = JsonUtil.fromJson(data, Map.class);
    String type = text(request, "type");
    if ("findBack".equals(type)) {
      if (StringUtil.isEmpty(text(request, "name")) || StringUtil.isEmpty(text(request, "idCardNumber"))) {
        answer(callbackId, "0x12200001", "参数不能为空");
        return;
      }
      SessionData.userInfo.put("USER_NAME", text(request, "name"));
      SessionData.userInfo.put("USER_ID_CARD_TYPE", text(request, "idCardType"));
      SessionData.userInfo.put("USER_ID_CARD_NUMBER", text(request, "idCardNumber"));
      ResultDispatcher.sendMessage(2021, null, handler);
    } else if ("phone".equals(type)) {
      if (!String.valueOf(text(request, "phone")).matches("\\d{11}")) {
        answer(callbackId, "0x12100000", "参数异常 : 手机号格式不正确");
        return;
      }
      SessionData.userInfo.put("USER_PHONE", text(request, "phone"));
      SessionData.resultMap.put("USER_SELFREGISTER", "1");
      ResultDispatcher.sendMessage(2021, null, handler);
    } else if ("active".equals(type)) {
      String pin = request.containsKey("pin") ? text(request, "pin") : "";
      if (StringUtil.isEmpty(text(request, "authCode"))) {
        answer(callbackId, "0x12200001", "参数不能为空");
      } else if (request.containsKey("pin") && !StringUtil.isValidPin(pin)) {
        answer(callbackId, "0x12100000", "参数异常 : 传入的pin码长度不能小于6或大于12，且不能包含特殊字符");
      } else {
        SessionData.userInfo.put("USER_AUTH_CODE", text(request, "authCode"));
        ResultDispatcher.sendMessage(2119, pin, handler);
      }
    } else if ("confirmId".equals(type) && SessionData.lastOcrResult != null) {
      SessionData.userInfo.put("USER_NAME", SessionData.lastOcrResult.get("NAME"));
      SessionData.userInfo.put("USER_ID_CARD_NUMBER", SessionData.lastOcrResult.get("IDNUM"));
      ResultDispatcher.sendMessage(2021, null, handler);
    } else if ("retryOcr".equals(type)) {
      ResultDispatcher.sendMessage(2024, null, handler);
    } else if ("cancel".equals(type)) {
      ResultDispatcher.sendMessage(2115, null, handler);
    } else {
      answer(callbackId, "0x12100000", "参数异常 : 不支持的请求 " + type);
    }
  }

  private void answer(String callbackId, String errCode, String errMsg) {
    SignetBaseResult result = new SignetBaseResult();
    result.setErrCode(errCode);
    result.setErrMsg(errMsg);
    String call = "signetCallBack(" + JsonUtil.toJson(callbackId) + "," + JsonUtil.toJson(result) + ")";
    if (!activity.isFinishing()) {
      webView.evaluateJavascript(call, null);
    }
  }

  private static String text(Map<?, ?> request, String key) {
    Object value = request.get(key);
    return value == null ? null : String.valueOf(value);
  }
}
