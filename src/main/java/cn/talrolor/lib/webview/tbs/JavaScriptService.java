/*
 * Bridges a page's JavaScript to two certificate back ends. The page calls jsToOcWithPrams with a
 * JSON string whose "fun" field picks the action and whose "result" object carries its arguments.
 * Requests with type "SXCA" go through MobileSNCAApi; others go through SignetCoreApi or
 * SignetToolApi. Each action except closeWebview and skip answers by running ocToJsWithPrams(json)
 * in the same webView. The reply carries a fun tag, status "01" for success or "02" otherwise, a
 * message, and sometimes a result object. The context must be an Activity wherever it is cast.
 */
package cn.talrolor.lib.webview.tbs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Keep;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import cn.org.bjca.signet.component.core.activity.SignetCoreApi;
import cn.org.bjca.signet.component.core.activity.SignetToolApi;
import cn.org.bjca.signet.component.core.bean.results.FindBackUserResult;
import cn.org.bjca.signet.component.core.bean.results.GetCertResult;
import cn.org.bjca.signet.component.core.bean.results.InitVerifyResult;
import cn.org.bjca.signet.component.core.bean.results.QrGeneralResult;
import cn.org.bjca.signet.component.core.bean.results.SignDataResult;
import cn.org.bjca.signet.component.core.callback.FindBackUserCallBack;
import cn.org.bjca.signet.component.core.callback.InitCallBack;
import cn.org.bjca.signet.component.core.callback.QrGeneralCallBack;
import cn.org.bjca.signet.component.core.callback.SignDataCallBack;
import cn.org.bjca.signet.component.core.enums.AlgoPolicy;
import cn.org.bjca.signet.component.core.enums.CertType;
import cn.org.bjca.signet.component.core.enums.IdCardType;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.melnorix.mobilesncaapi.ApplicationInfo;
import com.melnorix.mobilesncaapi.ApplicationResult;
import com.melnorix.mobilesncaapi.ApplicationResultVo;
import com.melnorix.mobilesncaapi.CertResult;
import com.melnorix.mobilesncaapi.CertResultVo;
import com.melnorix.mobilesncaapi.MobileSNCAApi;
import com.melnorix.mobilesncaapi.UserInfo;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

@Keep
public class JavaScriptService {
    private final static String bjca = "BJCA";
    private final static String sxca = "SXCA";
    /**
     * App id and secret copied into every MobileSNCAApi user and application request built below.
     */
    private final static String appId = "YOUR_APP_ID";
    private final static String secret = "YOUR_SECRET_KEY";
    /**
     * Target of every reply; loadUrl on it runs ocToJsWithPrams inside the page.
     */
    BaseWebView webView;
    /**
     * Serves as the SDK context and, cast to Activity, for runOnUiThread, finish and the first
     * SNCA argument, so those paths fail with a ClassCastException if it is not an Activity.
     */
    Context context;
    public static final String JAVASCRIPT = "javascript";

    /**
     * Neither argument is checked; both are kept for the lifetime of the service.
     */
    public JavaScriptService(BaseWebView webView, Context context) {
        this.context = context;
        this.webView = webView;
    }


    @JavascriptInterface
    public void jsToOcWithPrams(String message) {
        Log.e("中控方法json",message);
        JSONObject jsonObject = JSON.parseObject(message);
        String fun = jsonObject.getString("fun");
        // Registration: idCardNumber becomes msspId, the container id that later actions receive
        // back from the page as msspid.
        if ("register".equals(fun)){
            JSONObject result = jsonObject.getJSONObject("result");
            String name = result.getString("name");
            String msspId = result.getString("idCardNumber");
            String type = result.getString("type");
            // Type "SXCA" applies for a new certificate through MobileSNCAApi from the page's
            // fields; any other type, including null, recovers an existing user through Signet by
            // name and id number.
            if (Objects.equals(type, sxca)){
                String phone = result.getString("phone");
                String cid = result.getString("cid");
                String cStartDate = result.getString("startTime");
                String cEndDate = result.getString("endTime");
                // The id number fills the container id, agent number and user name, while cid
                // fills both the organisation name and the social credit code; the remaining
                // fields are fixed values sent on every request.
                UserInfo userInfo = new UserInfo();
                userInfo.setCertContainerID(msspId);
                userInfo.setAppType("1");
                userInfo.setCertType("9");
                userInfo.setSubCert("1");
                userInfo.setcKey("601");
                userInfo.setSource("xianggzy");
                userInfo.setClientName(name);
                userInfo.setOrganizationName(cid);// 统一社会信用代码
                userInfo.setCountryName("CN");
                userInfo.setLegalPerson("0");
                userInfo.setLegalNumber("0");
                userInfo.setLegalPersonTel("0");
                userInfo.setAgent(name);
                userInfo.setAgentTel(phone);
                userInfo.setAgentNumber(msspId);// 经办人证件号码
                userInfo.setUserName(msspId);
                userInfo.setPaymentMode("1");
                userInfo.setCid(0);
                userInfo.setCustomerType("701");
                userInfo.setSocialCreditCode(cid);

                // If either date is null or empty, both are replaced. For example, a page that
                // sends a startTime but an empty endTime still gets start = now and end = now plus
                // one calendar year, both as yyyy-MM-dd HH:mm:ss.
                if (cStartDate==null||Objects.equals("",cStartDate)||cEndDate==null||Objects.equals("",cEndDate)){
                    Calendar calendar = Calendar.getInstance();
                    Date time = calendar.getTime();
                    String format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(time);
                    userInfo.setCertStartDate(format);
                    // Setting YEAR to year+1 keeps month, day and time of day, so the end string
                    // is exactly one calendar year after the start string.
                    calendar.set(Calendar.YEAR,calendar.get(Calendar.YEAR)+1);
                    Date time1 = calendar.getTime();
                    String format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(time1);
                    userInfo.setCertEndDate(format1);
                }else {
                    userInfo.setCertStartDate(cStartDate);
                    userInfo.setCertEndDate(cEndDate);
                }
                userInfo.setIsDisplayPinBox("10");
                userInfo.setKeyType("SM2");
                userInfo.setKeyLen(256);
                userInfo.setPin("111111");
                userInfo.setNewPin("222222");
                userInfo.setEmail("1@.com");
                userInfo.setCompanyId("100023");
                userInfo.setSecretKey(secret);
                userInfo.setAppId(appId);
                userInfo.setIsBindCloudSign("10");

                // The request time and business number are both the current 14-digit
                // yyyyMMddHHmmss timestamp.
                String reqTime = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
                String businessNo = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
                // Nothing is sent to the page until onCertResultVo fires; there is no direct
                // return value to report.
                MobileSNCAApi.mobileCertRequestToSNCA((Activity) context, context, userInfo, MobileSNCAApi.CERT_APPLY,
                        reqTime, businessNo, "xggzy", new CertResultVo() {
                            @Override
                            public void onCertResultVo(CertResult certResult) {
                                ((Activity)context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(context,certResult.getMsg(),Toast.LENGTH_SHORT).show();
                                        Log.e("中控findBackUserResult", JSON.toJSONString(certResult));
                                        // SNCA success is codeStr "0x001"; anything else,
                                        // including null, maps to "02". The reply is tagged "down"
                                        // and echoes the request's msspId rather than a value from
                                        // the certificate result.
                                        String errorCode = "0x001".equals(certResult.getCodeStr()) ? "01" : "02";
                                        Map<String, Object> errorMap = new HashMap();
                                        errorMap.put("fun","down");
                                        errorMap.put("status",errorCode);
                                        errorMap.put("message",certResult.getMsg());

                                        Map<String, Object> map = new HashMap();
                                        map.put("msspid",msspId);
                                        errorMap.put("result",map);
                                        String json = JSON.toJSONString(errorMap);
                                        Log.e("json", json);
                                        // The JSON object text is spliced directly into a
                                        // javascript: URL, so the page receives an object literal
                                        // as the argument, not a quoted string.
                                        webView.loadUrl("javascript:ocToJsWithPrams("+ json + ")");
                                    }
                                });
                            }
                        });

            }else {
                SignetCoreApi.useCoreFunc(new FindBackUserCallBack(context, name, msspId, IdCardType.SF) {
                    @Override
                    public void onFindBackResult(FindBackUserResult findBackUserResult) {
                        Log.e("中控findBackUserResult", JSON.toJSONString(findBackUserResult));
                        // Signet results count as success only for errCode "0x00000000". The reply
                        // is again tagged "down", but its msspid is the one returned in the
                        // recovery result.
                        String errorCode = "0x00000000".equals(findBackUserResult.getErrCode()) ? "01" : "02";
                        Map<String, Object> errorMap = new HashMap();
                        errorMap.put("fun","down");
                        errorMap.put("status",errorCode);
                        errorMap.put("message",findBackUserResult.getErrMsg());

                        Map<String, Object> map = new HashMap();
                        map.put("msspid",findBackUserResult.getMsspID());
                        errorMap.put("result",map);
                        String json = JSON.toJSONString(errorMap);
                        Log.e("json", json);
                        webView.loadUrl("javascript:ocToJsWithPrams("+ json + ")");
                    }
                });
            }
        }else if ("qrSign".equals(fun)){
            JSONObject result = jsonObject.getJSONObject("result");
            String msspId = result.getString("msspid");
            // Starts Signet's QR flow for the given container; the reply carries only fun, status
            // and message, with no result object.
            SignetCoreApi.useCoreFunc(new QrGeneralCallBack(context, msspId) {
                 @Override
                 public void onQrGeneralResult(QrGeneralResult qrGeneralResult) {
                     Log.e("signDataResult", JSON.toJSONString(qrGeneralResult));
                     Map<String, Object> map = new HashMap();
                     String errorStatus = "0x00000000".equals(qrGeneralResult.getErrCode()) ? "01" : "02";
                     map.put("fun","qrSign");
                     map.put("status",errorStatus);
                     map.put("message",qrGeneralResult.getErrMsg());
                     webView.loadUrl("javascript:ocToJsWithPrams("+ JSON.toJSONString(map) + ")");
                 }
             });
        }else if ("closeWebview".equals(fun)){
            ((Activity)context).finish();
        }else if ("getUserCert".equals(fun)){
            JSONObject params = jsonObject.getJSONObject("result");
            String msspid = params.getString("msspid");
            // A synchronous query of all certificates in the container, whose user cert map
            // becomes the reply's result. The reply is tagged "qrSign", not "getUserCert", so the
            // page must match on that tag.
            GetCertResult getCertResult = SignetToolApi.getUserCert(context, msspid, CertType.ALL_CERT);
            Map<String, Object> map = new HashMap<>();
            String errorStatus = "0x00000000".equals(getCertResult.getErrCode()) ? "01" : "02";
            map.put("fun","qrSign");
            map.put("status",errorStatus);
            map.put("message",getCertResult.getErrMsg());
            map.put("result",getCertResult.getUserCertMap());
            Log.e("getUserCert", JSON.toJSONString(map));
            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:ocToJsWithPrams("+ JSON.toJSONString(map) + ")");
                }
            });
        }else if ("verify".equals(fun)){
            JSONObject result = jsonObject.getJSONObject("result");
            String msspId = result.getString("msspid");
            String type = result.getString("type");
            // For "SXCA", verification is done as a QR_AUTH sign request over a freshly generated
            // id; other types initialise a Signet verification with SM3withSM2.
            if (Objects.equals(type, sxca)){
                ApplicationInfo applicationInfo = new ApplicationInfo();
                applicationInfo.setCertContainerID(msspId);
                applicationInfo.setKeyType("SM2");
                applicationInfo.setKeyLen(256);
                applicationInfo.setPin("111111");
                applicationInfo.setCompanyId("100023");
                applicationInfo.setSecretKey(secret);
                applicationInfo.setAppId(appId);
                applicationInfo.setIsDisplayPinBox("10");
                applicationInfo.setSignType("PKCS#1");
                // serviceId is "zksk" plus ten random digits, e.g. "zksk0384716259". It is both
                // the signed content and the service id, so each verify call signs a different
                // value.
                String serviceId = "zksk" + createRandom();
                applicationInfo.setContent(serviceId);
                applicationInfo.setIsBindCloudSign("10");
                applicationInfo.setUserName(msspId);
                applicationInfo.setServiceId(serviceId);
                applicationInfo.setServiceType("QR_AUTH");
                applicationInfo.setExtend1("");
                applicationInfo.setExtend2("");
                applicationInfo.setExtend3("");
                applicationInfo.setExtend4("");
                applicationInfo.setExtend5("");
                String reqTime = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
                String businessNo = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());

                // The sign request uses CERT_SIGN; its outcome reaches the page only through
                // onApplicationResultVo.
                MobileSNCAApi.mobileApplicationRequestToSNCA((Activity) context, context, applicationInfo, MobileSNCAApi.CERT_SIGN,
                        reqTime, businessNo, "xggzy", new ApplicationResultVo() {
                            @Override
                            public void onApplicationResultVo(ApplicationResult applicationResult) {
                                ((Activity)context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Log.e("中控verify", JSON.toJSONString(applicationResult));
                                        // Status again follows codeStr "0x001". The reply's token
                                        // is simply the msspId the page sent, whereas the Signet
                                        // branch below returns the token produced by its SDK.
                                        String errorStatus = "0x001".equals(applicationResult.getCodeStr()) ? "01" : "02";
                                        Map<String, Object> map = new HashMap<>();
                                        map.put("fun","verify");
                                        map.put("status",errorStatus);
                                        map.put("message",applicationResult.getMsg());
                                        Map<String, Object> map2 = new HashMap<>();
                                        map2.put("token",msspId);
                                        map.put("result",map2);
                                        webView.loadUrl("javascript:ocToJsWithPrams("+ JSON.toJSONString(map) + ")");

                                    }
                                });

                            }
                        });

            }else {
                SignetCoreApi.useCoreFunc(new InitCallBack(context, msspId, AlgoPolicy.SM3withSM2) {
                    @Override
                    public void onInitResult(InitVerifyResult initVerifyResult) {
                        Log.e("中控verify", JSON.toJSONString(initVerifyResult));
                        String errorStatus = "0x00000000".equals(initVerifyResult.getErrCode()) ? "01" : "02";
                        Map<String, Object> map = new HashMap<>();
                        map.put("fun","verify");
                        map.put("status",errorStatus);
                        map.put("message",initVerifyResult.getErrMsg());
                        Map<String, Object> map2 = new HashMap<>();
                        // The token is taken from the Signet verification result and passed on
                        // unchanged.
                        map2.put("token",initVerifyResult.getToken());
                        map.put("result",map2);
                        webView.loadUrl("javascript:ocToJsWithPrams("+ JSON.toJSONString(map) + ")");
                    }
                });
            }

        }else if ("fileSign".equals(fun)){
            // MSSPID
            JSONObject result = jsonObject.getJSONObject("result");
            String msspId = result.getString("msspid");
            // content is the data to sign. It is used as raw text for Signet and must be a JSON
            // string for "SXCA".
            String content = result.getString("content");
            String type = result.getString("type");
            if (Objects.equals(type, sxca)){
                // content must parse as a JSON object; ACTION_NAME and BIZ_SN are read from it
                // exactly as HandleQrCodeMessageUtil does, with BIZ_SN used as both content and
                // service id.
                JSONObject contentJson = JSON.parseObject(content);
                String ACTION_NAME = contentJson.getString("ACTION_NAME");
                String BIZ_SN = contentJson.getString("BIZ_SN");

                ApplicationInfo applicationInfo = new ApplicationInfo();
                applicationInfo.setCertContainerID(msspId);
                applicationInfo.setKeyType("SM2");
                applicationInfo.setKeyLen(256);
                applicationInfo.setPin("111111");
                applicationInfo.setCompanyId("100023");
                applicationInfo.setSecretKey(secret);
                applicationInfo.setAppId(appId);
                applicationInfo.setIsDisplayPinBox("10");
                applicationInfo.setSignType("PKCS#1");
                applicationInfo.setContent(BIZ_SN);
                applicationInfo.setIsBindCloudSign("10");
                applicationInfo.setUserName(msspId);
                applicationInfo.setServiceId(BIZ_SN);
                applicationInfo.setServiceType(ACTION_NAME);
                applicationInfo.setExtend1("");
                applicationInfo.setExtend2("");
                applicationInfo.setExtend3("");
                applicationInfo.setExtend4("");
                applicationInfo.setExtend5("");
                String reqTime = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
                String businessNo = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());

                MobileSNCAApi.mobileApplicationRequestToSNCA((Activity) context, context, applicationInfo, MobileSNCAApi.CERT_SIGN,
                        reqTime, businessNo, "xggzy", new ApplicationResultVo() {
                            @Override
                            public void onApplicationResultVo(ApplicationResult applicationResult) {
                                Log.e("中控fileSign", JSON.toJSONString(applicationResult));
                                ((Activity)context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // A Toast appears only when getRet() is not 1, while
                                        // status is derived separately from codeStr, so the two
                                        // tests are independent of each other.
                                        if (applicationResult.getRet()!=1){
                                            Toast.makeText(context,applicationResult.getMsg(),Toast.LENGTH_SHORT).show();
                                        }
                                        String errorStatus = "0x001".equals(applicationResult.getCodeStr()) ? "01" : "02";
                                        Map<String, Object> map = new HashMap<>();
                                        map.put("fun","fileSign");
                                        map.put("status",errorStatus);
                                        map.put("message",applicationResult.getMsg());
                                        Map<String, Object> map2 = new HashMap<>();
                                        // As in verify, the token echoes the request's msspId.
                                        map2.put("token",msspId);
                                        map.put("result",map2);
                                        webView.loadUrl("javascript:ocToJsWithPrams("+ JSON.toJSONString(map) + ")");
                                    }
                                });
                            }
                        });

            }else {
                // Signet signs content exactly as received; the reply has no result object.
                SignetCoreApi.useCoreFunc(new SignDataCallBack(context, msspId, content) {
                    @Override
                    public void onSignDataResult(SignDataResult signDataResult) {
                        Log.e("中控SignDataResult", JSON.toJSONString(signDataResult));
                        Map<String, Object> map = new HashMap<>();
                        String errorStatus = "0x00000000".equals(signDataResult.getErrCode()) ? "01" : "02";
                        map.put("fun","fileSign");
                        map.put("status",errorStatus);
                        map.put("message",signDataResult.getErrMsg());
                        webView.loadUrl("javascript:ocToJsWithPrams("+ JSON.toJSONString(map) + ")");
                    }
                });
            }
        }else if ("skip".equals(fun)){
            JSONObject result = jsonObject.getJSONObject("result");
            // The url is opened with a generic ACTION_VIEW intent, so whichever app handles its
            // scheme receives it; nothing is sent back to the page.
            String url = result.getString("url");
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW,uri);
            context.startActivity(intent);
        }
    }

    /**
     * Builds a ten-character string of decimal digits, each from (int)(Math.random()*10) in the
     * range 0 to 9. Leading zeros are kept because the result is text, e.g. digits 0, 3, 8 start
     * "038". Values are random, not unique, so two calls can return the same string.
     */
    private String createRandom(){
        String returnStr = "";
        for (int i=0;i<10;i++){
            returnStr += String.valueOf((int)(Math.random()*10));
        }
        return returnStr;
    }
}
