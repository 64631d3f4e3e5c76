/*
 * Sends two cloud-sign requests, binding a certificate and confirming a scanned signature, as JSON
 * POSTs to the platform at cloudSignDomain, and turns every outcome into a response object for the
 * caller's callback. Each public method first rebuilds the shared static OkHttp client through
 * HttpsInit and then builds its request. For that request it computes a password digest from the
 * business number, the request time and a fixed suffix, using the SM3 call of an SM2 business
 * model, and byte2Hex hex-encodes the result. postJson enqueues the call, and StringCallback moves
 * the body or the failure onto the main thread. There the anonymous callbacks parse the body or
 * build an error head, so the caller's onResult is reached on the main thread.
 */
package com.melnorix.mobilesncaapi.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.talrolor.lib.network.net.security.ClientConfigFactory;

import com.melnorix.mobilesncaapi.ApplicationInfo;
import com.melnorix.mobilesncaapi.UserInfo;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import quatetix.saas.mobileshield.sdk.business.define.BusinessModel;
import quatetix.saas.mobileshield.sdk.business.define.BusinessModelSM2impl;

public class SMNetUtil {

    /** 云签平台地址（设置项：运行或测试时指向本机的替身） */
    public static String cloudSignDomain = "http://203.0.113.10:15482";

    /**
     * Shared by every request; it is null until HttpsInit runs and is replaced on each of its
     * calls, so postJson needs HttpsInit to have run first.
     */
    private static OkHttpClient client;

    /**
     * 字节数组转换成十六进制数组
     *
     * @param key
     * @return
     */
    private static String byte2Hex(byte[] key) {
        StringBuffer sb = new StringBuffer();
        String tmp = null;
        for (int n = 0; n < key.length; n++) {
            // 整数转成十六进制表示
            tmp = (Integer.toHexString(key[n] & 0xFF));
            if (tmp.length() == 1) {
                sb.append("0");
            }
            sb.append(tmp);
        }
        return sb.toString();
    }

    /**
     * 初始化网络请求客户端（证书、主机名校验、超时）
     */
    public static void HttpsInit() {
        // Socket factory and trust manager come as a pair from ClientConfigFactory, here created
        // with all three arguments null.
        ClientConfigFactory.TrustConfig httpsArgs = ClientConfigFactory.create(null, null, null);
        // Builds a new client on each call, with 60-second connect and read timeouts, replacing
        // any previous one in the static field.
        client = new OkHttpClient.Builder()
                .sslSocketFactory(httpsArgs.sslSocketFactory, httpsArgs.trustManager)
                .hostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        // Delegates to the platform's default HttpsURLConnection verifier, so
                        // hostnames are checked the same way as there.
                        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                    }
                })
                .connectTimeout(60L, TimeUnit.SECONDS)
                .readTimeout(60L, TimeUnit.SECONDS)

                .build();
    }

    /** POSTs JSON; the answer text (or the failure) reaches the callback on the main thread. */
    private static void postJson(String url, String json, final StringCallback callback) {
        // The body is sent as UTF-8 JSON; enqueue runs the request asynchronously, and the
        // callback gets its outcome on an OkHttp thread and relays it.
        client.newCall(new Request.Builder().url(url)
                .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)).build())
                .enqueue(callback);
    }

    /** An OkHttp callback that hands on the body text, or the failure, on the main thread. */
    private abstract static class StringCallback implements Callback {
        /**
         * Bound to the main looper, so both paths hand their results to the UI thread whatever
         * thread OkHttp calls back on.
         */
        private final Handler mainHandler = new Handler(Looper.getMainLooper());

        public abstract void onError(Call call, Exception e, int id);

        public abstract void onResponse(String response, int id);

        @Override
        public void onFailure(final Call call, final IOException e) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The id passed on is always 0; the callers here ignore it.
                    onError(call, e, 0);
                }
            });
        }

        @Override
        public void onResponse(final Call call, Response response) {
            try {
                // A non-2xx status becomes an IOException, so it takes the same route as a network
                // failure: it is caught below, passed to onFailure and reported through onError.
                if (!response.isSuccessful()) {
                    throw new IOException("request failed, response code: " + response.code());
                }
                // The body is read into a string here, on the OkHttp thread, because the response
                // is closed in finally before the posted Runnable runs.
                final String body = response.body().string();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onResponse(body, 0);
                    }
                });
            } catch (IOException e) {
                onFailure(call, e);
            } finally {
                // Closing in finally frees the connection on success, on an HTTP error status and
                // on a read failure alike.
                response.close();
            }
        }
    }

    /**
     * 云签绑定
     */

    public static void bindCloudSign(Context context, UserInfo userInfo, String cert, String reqTime, String businessNo, final BindCloudSignCallBack callBack) {
        Log.d("进入bindCloudSign(){}方法", "传入参数：userName=" + userInfo.getUserName() + " cid=" + userInfo.getCid() + " cert=" + cert + "reqTime=" + reqTime + " businessNo=" + businessNo);
        // The SM2 business model, keyed with the user's company id and secret key, is used here
        // only for its SM3 digest.
        BusinessModel entity = new BusinessModelSM2impl(context, userInfo.getCompanyId(), userInfo.getSecretKey());
        // Rebuilds the shared client before postJson uses it.
        HttpsInit();
        BindCloudSignRequest request = new BindCloudSignRequest();
        request.setAppKey("YOUR_APP_KEY");
        request.setUserName("app_user");
        request.setNonce(businessNo);
        request.setCreateTime(reqTime);
        // The digest input joins the business number, the request time and a fixed suffix with
        // underscores: businessNo "B7" and reqTime "T1" give "B7_T1" followed by the suffix; the
        // business number is also sent as the nonce.
        String passwodStr = businessNo + "_" + reqTime +"_YOUR_APP_SECRET";
        // getBytes uses the platform default charset, and byte2Hex turns the digest bytes into
        // lowercase two-digit pairs.
        String passwodDigest = byte2Hex(entity.SM3Data(passwodStr.getBytes()));

        System.out.println("sm3加密：" + passwodDigest);
        request.setPasswdDigest(passwodDigest);
        request.setGroupType("");

        // The parameter block carries the user's name, cid, the certificate passed in as cert
        // under publicKey, and the credit code; the remaining personal fields are sent as empty
        // strings.
        BindCloudSignRequest.Parameter parameterr = new BindCloudSignRequest.Parameter();

        parameterr.setUserName(userInfo.getUserName());
        parameterr.setCid(userInfo.getCid());
        parameterr.setPublicKey(cert);
        parameterr.setCreditCode(userInfo.getSocialCreditCode());
        parameterr.setUserRealName("");
        parameterr.setUserCard("");
        parameterr.setUserEmail("");
        parameterr.setUserPassword("");
        parameterr.setUserSex("");
        parameterr.setUserHead("");

        request.setParameter(parameterr);
        String jsonString = SMJsonUtil.toJson(request);//json化

        Log.d("云签1953接口入参", jsonString);

        //提交方式为post，请求服务器
        final String implLink = cloudSignDomain + "/cloudsign/resource/rest/v3/shared/IO1953/1";

        // Posts to the IO1953 endpoint; the anonymous callback runs on the main thread.
        postJson(implLink, jsonString, new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        // Transport failures and non-2xx statuses arrive here and are reported as
                        // head code 33 with the exception message; with a null callBack the
                        // outcome is dropped.
                        if (callBack != null) {
                            BindCloudSignResponse response = new BindCloudSignResponse();
                            BindCloudSignResponse.Head head = new BindCloudSignResponse.Head();
                            head.setCode(33);
                            head.setMsg(e.getLocalizedMessage());
                            response.setHead(head);
                            callBack.onResult(response);
                        }
                    }

                    @Override
                    public void onResponse(String jsonResult, int i) {
                        Log.d("APP_LOG", "云签返回JsonStr: " + jsonResult);
                        try {
                            if (callBack != null) {
                                // Parsing first tries the full response type; if SMJsonUtil
                                // returns null, the text is parsed again as
                                // BindSignNoDataResponse, and only its head code and message are
                                // copied into a fresh BindCloudSignResponse.
                                BindCloudSignResponse response = (BindCloudSignResponse) SMJsonUtil.toObject(jsonResult, BindCloudSignResponse.class);
                                if (response == null) {
                                    BindSignNoDataResponse response1 = (BindSignNoDataResponse) SMJsonUtil.toObject(jsonResult, BindSignNoDataResponse.class);
                                    Log.d(response1.getHead().getMsg(), "云签返回码：" + response1.getHead().getCode());
                                    response = new BindCloudSignResponse();
                                    BindCloudSignResponse.Head head = new BindCloudSignResponse.Head();
                                    head.setCode(response1.getHead().getCode());
                                    head.setMsg(response1.getHead().getMsg());
                                    response.setHead(head);
                                }
                                Log.d(response.getHead().getMsg(), "云签返回码：" + response.getHead().getCode());
                                callBack.onResult(response);
                            }
                        } catch (Exception e) {
                            // Any exception while parsing or reading the head, including a null
                            // from the second parse, is reported as code 18 with its message.
                            if (callBack != null) {
                                BindCloudSignResponse response = new BindCloudSignResponse();
                                BindCloudSignResponse.Head head = new BindCloudSignResponse.Head();
                                head.setCode(18);
                                head.setMsg(e.getLocalizedMessage());
                                response.setHead(head);
                                callBack.onResult(response);
                            }
                        }
                    }
                });
    }

    public interface BindCloudSignCallBack {
        void onResult(BindCloudSignResponse response);
    }

    /**
     * 二维码扫码
     */
    public static void scanBindSign(Context context, ApplicationInfo appInfo, String signValue, String reqTime, String businessNo, final ScanBindSignCallBack callBack) {
        // Same order as bindCloudSign: rebuild the client, digest the password, build the request
        // and post it; here the model is keyed from the ApplicationInfo.
        HttpsInit();
        BusinessModel entity = new BusinessModelSM2impl(context, appInfo.getCompanyId(), appInfo.getSecretKey());
        /**扫码绑定*/
        ScanBindSignRequest signRequest = new ScanBindSignRequest();
        signRequest.setAppKey("YOUR_APP_KEY");
        signRequest.setUserName("app_user");
        signRequest.setNonce(businessNo);
        signRequest.setCreateTime(reqTime);
        // Digest input has the same shape as in bindCloudSign: businessNo, "_", reqTime, then the
        // fixed suffix.
        String passwodStr = businessNo + "_" + reqTime + "_YOUR_APP_SECRET";
        String passwodDigest = byte2Hex(entity.SM3Data(passwodStr.getBytes()));

        System.out.println("sm3加密：" + passwodDigest);

        signRequest.setPasswdDigest(passwodDigest);
        signRequest.setGroupType("");

        ScanBindSignRequest.Parameter parameterr = new ScanBindSignRequest.Parameter();

        // The parameter block names the user, the service id and type, and the cid, and carries
        // signValue, the signature produced by SMSignUtil.certSignHashSign.
        parameterr.setUserName(appInfo.getUserName());
        parameterr.setServiceId(appInfo.getServiceId());
        parameterr.setServiceType(appInfo.getServiceType());
        parameterr.setCid(appInfo.getCid());
        parameterr.setSignValue(signValue);
        signRequest.setParameter(parameterr);
        String signRequestJsonString = SMJsonUtil.toJson(signRequest);
        Log.d("调用云签入参", signRequestJsonString);

        //提交方式为post，请求服务器
        final String implLink = cloudSignDomain + "/cloudsign/resource/rest/v3/shared/IO3002/1";

        // Posts to the IO3002 endpoint; error and parse handling mirror bindCloudSign, with code
        // 33 for failed requests and 18 for parse errors.
        postJson(implLink, signRequestJsonString, new StringCallback() {
                  @Override
                  public void onError(Call call, Exception e, int i) {
                      if (callBack != null) {
                          ScanBindSignResponse response = new ScanBindSignResponse();
                          ScanBindSignResponse.Head head = new ScanBindSignResponse.Head();
                          head.setCode(33);
                          head.setMsg(e.getLocalizedMessage());
                          response.setHead(head);
                          callBack.onResult(response);
                      }
                  }

                  @Override
                  public void onResponse(String jsonResult, int i) {
                      try {
                          if (callBack != null) {
                              Log.d("APP_TAG", "云签返回JsonStr: " + jsonResult);
                              ScanBindSignResponse response = (ScanBindSignResponse) SMJsonUtil.toObject(jsonResult, ScanBindSignResponse.class);
                              // A null parse falls back to the head-only response, copying its
                              // code and message as in bindCloudSign.
                              if (response == null) {
                                  BindSignNoDataResponse response1 = (BindSignNoDataResponse) SMJsonUtil.toObject(jsonResult, BindSignNoDataResponse.class);
                                  Log.d(response1.getHead().getMsg(), "云签返回码：" + response1.getHead().getCode());
                                  response = new ScanBindSignResponse();
                                  ScanBindSignResponse.Head head = new ScanBindSignResponse.Head();
                                  head.setCode(response1.getHead().getCode());
                                  head.setMsg(response1.getHead().getMsg());
                                  response.setHead(head);
                              }
                              Log.d(response.getHead().getMsg(), "云签返回码：" + response.getHead().getCode());
                              callBack.onResult(response);
                          }
                      } catch (Exception e) {
                          if (callBack != null) {
                              ScanBindSignResponse response = new ScanBindSignResponse();
                              ScanBindSignResponse.Head head = new ScanBindSignResponse.Head();
                              head.setCode(18);
                              head.setMsg(e.getLocalizedMessage());
                              response.setHead(head);
                              callBack.onResult(response);
                          }
                      }
                  }
              });
    }

    public interface ScanBindSignCallBack {
        void onResult(ScanBindSignResponse response);
    }

}
