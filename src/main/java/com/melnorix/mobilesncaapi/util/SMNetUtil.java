package com.melnorix.mobilesncaapi.util;

import a.e;
import a.w;
import a.y;

import android.content.Context;
import android.util.Log;

import com.a.a.b.f;
import com.a.a.d.a_2;
import com.melnorix.mobilesncaapi.ApplicationInfo;
import com.melnorix.mobilesncaapi.UserInfo;

import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import quatetix.saas.mobileshield.sdk.business.define.BusinessModel;
import quatetix.saas.mobileshield.sdk.business.define.BusinessModelSM2impl;

public class SMNetUtil {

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
        a_2.b_2 httpsArgs = a_2.a(null, null, null);
        com.a.a.a_2.a(new y.a_2()
                .a(httpsArgs.a, httpsArgs.b)
                .a(new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                    }
                })
                .a(60L, TimeUnit.SECONDS)
                .b(60L, TimeUnit.SECONDS)

                .c());
    }

    /**
     * 云签绑定
     */

    public static void bindCloudSign(Context context, UserInfo userInfo, String cert, String reqTime, String businessNo, final BindCloudSignCallBack callBack) {
        Log.d("进入bindCloudSign(){}方法", "传入参数：" + SMJsonUtil.toJson(userInfo) + " cert=" + cert + "reqTime=" + reqTime + " businessNo=" + businessNo);
        BusinessModel entity = new BusinessModelSM2impl(context, userInfo.getCompanyId(), userInfo.getSecretKey());
        HttpsInit();
        BindCloudSignRequest request = new BindCloudSignRequest();
        request.setAppKey("YOUR_APP_KEY");
        request.setUserName("app_user");
        request.setNonce(businessNo);
        request.setCreateTime(reqTime);
        String passwodStr = businessNo + "_" + reqTime +"_YOUR_APP_SECRET";
        String passwodDigest = byte2Hex(entity.SM3Data(passwodStr.getBytes()));

        System.out.println("sm3加密：" + passwodDigest);
        request.setPasswdDigest(passwodDigest);
        request.setGroupType("");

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
        final String implLink = "http://203.0.113.10:15482/cloudsign/resource/rest/v3/shared/IO1953/1";

        com.a.a.a_2.e().a(implLink)
                .b(jsonString)
                .a(w.a("application/json; charset=utf-8"))
                .a()
                .b(new f() {
                    @Override
                    public void onError(e call, Exception e, int i) {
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
                                BindCloudSignResponse response = (BindCloudSignResponse) SMJsonUtil.toObject(jsonResult, BindCloudSignResponse.class);
                                Log.d(response.getHead().getMsg(), "云签返回码：" + response.getHead().getCode());
                                if (response == null) {
                                    BindSignNoDataResponse response1 = (BindSignNoDataResponse) SMJsonUtil.toObject(jsonResult, BindSignNoDataResponse.class);
                                    Log.d(response1.getHead().getMsg(), "云签返回码：" + response1.getHead().getCode());
                                    response = new BindCloudSignResponse();
                                    BindCloudSignResponse.Head head = new BindCloudSignResponse.Head();
                                    head.setCode(response1.getHead().getCode());
                                    head.setMsg(response1.getHead().getMsg());
                                    response.setHead(head);
                                }
                                callBack.onResult(response);
                            }
                        } catch (Exception e) {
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
        HttpsInit();
        BusinessModel entity = new BusinessModelSM2impl(context, appInfo.getCompanyId(), appInfo.getSecretKey());
        /**扫码绑定*/
        ScanBindSignRequest signRequest = new ScanBindSignRequest();
        signRequest.setAppKey("YOUR_APP_KEY");
        signRequest.setUserName("app_user");
        signRequest.setNonce(businessNo);
        signRequest.setCreateTime(reqTime);
        String passwodStr = businessNo + "_" + reqTime + "_YOUR_APP_SECRET";
        String passwodDigest = byte2Hex(entity.SM3Data(passwodStr.getBytes()));

        System.out.println("sm3加密：" + passwodDigest);

        signRequest.setPasswdDigest(passwodDigest);
        signRequest.setGroupType("");

        ScanBindSignRequest.Parameter parameterr = new ScanBindSignRequest.Parameter();

        parameterr.setUserName(appInfo.getUserName());
        parameterr.setServiceId(appInfo.getServiceId());
        parameterr.setServiceType(appInfo.getServiceType());
        parameterr.setCid(appInfo.getCid());
        parameterr.setSignValue(signValue);
        signRequest.setParameter(parameterr);
        String signRequestJsonString = SMJsonUtil.toJson(signRequest);
        Log.d("调用云签入参", signRequestJsonString);

        //提交方式为post，请求服务器
        final String implLink = "http://203.0.113.10:15482/cloudsign/resource/rest/v3/shared/IO3002/1";

        com.a.a.a_2.e().a(implLink)
                .b(signRequestJsonString)
                .a(w.a("application/json; charset=utf-8"))
                .a()
              .b(new f() {
                  @Override
                  public void onError(e call, Exception e, int i) {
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
                              Log.d(response.getHead().getMsg(), "云签返回码：" + response.getHead().getCode());
                              if (response == null) {
                                  BindSignNoDataResponse response1 = (BindSignNoDataResponse) SMJsonUtil.toObject(jsonResult, BindSignNoDataResponse.class);
                                  Log.d(response1.getHead().getMsg(), "云签返回码：" + response1.getHead().getCode());
                                  response = new ScanBindSignResponse();
                                  ScanBindSignResponse.Head head = new ScanBindSignResponse.Head();
                                  head.setCode(response1.getHead().getCode());
                                  head.setMsg(response1.getHead().getMsg());
                                  response.setHead(head);
                              }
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
