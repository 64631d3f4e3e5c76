/*
 * Routes a scanned QR string to one of two signing services for the holder identified by msspId.
 * Text that starts with "http" and contains "isignet" goes to SignetCoreApi as data to sign.
 * Otherwise, text naming both ACTION_NAME and BIZ_SN is read as JSON and sent as a sign request
 * through MobileSNCAApi, whose reply is shown in a Toast and logged. Any other text is ignored.
 * The class is a lazily created, process-wide singleton with no per-call state.
 */
package cn.talrolor.lib.webview.tbs;

import android.app.Activity;
import android.support.annotation.Keep;
import android.util.Log;
import android.widget.Toast;

import cn.org.bjca.signet.component.core.activity.SignetCoreApi;
import cn.org.bjca.signet.component.core.bean.results.SignDataResult;
import cn.org.bjca.signet.component.core.callback.SignDataCallBack;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.melnorix.mobilesncaapi.ApplicationInfo;
import com.melnorix.mobilesncaapi.ApplicationResult;
import com.melnorix.mobilesncaapi.ApplicationResultVo;
import com.melnorix.mobilesncaapi.MobileSNCAApi;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@Keep
public class HandleQrCodeMessageUtil {
    /**
     * Copied into each MobileSNCAApi sign request as the app id and secret key.
     */
    private final static String appId = "YOUR_APP_ID";
    private final static String secret = "YOUR_SECRET_KEY";
    /**
     * volatile makes the double-checked locking in getInstance correct; without it, another thread
     * could see the reference before the constructor's writes are visible.
     */
    private volatile static HandleQrCodeMessageUtil instance;
    private HandleQrCodeMessageUtil(){}
    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * creating an instance.
     */
    public static HandleQrCodeMessageUtil getInstance(){
        if (instance==null){
            synchronized (HandleQrCodeMessageUtil.class){
                if (instance==null){
                    instance=new HandleQrCodeMessageUtil();
                }
            }
        }
        return instance;
    }

    /**
     * QRCode must be non-null because startsWith is called on it first. The http test wins, so a
     * URL containing "isignet" and also both key names still goes to the Signet branch.
     */
    public void handleMessage(Activity activity, String msspId, String QRCode){
        if(QRCode.startsWith("http")&&QRCode.contains("isignet")){
            SignetCoreApi.useCoreFunc(new SignDataCallBack(activity, msspId, QRCode) {
                @Override
                public void onSignDataResult(SignDataResult signDataResult) {
                }
            });
        }else {
            // The key test is a plain substring match on the raw text, so text that only mentions
            // both names is still handed to JSON.parseObject even if it is not a JSON object.
            if (QRCode.contains("ACTION_NAME")&&QRCode.contains("BIZ_SN")){
                JSONObject jsonObject = JSON.parseObject(QRCode);
                String ACTION_NAME = jsonObject.getString("ACTION_NAME");
                String BIZ_SN = jsonObject.getString("BIZ_SN");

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
                // BIZ_SN serves as both the content to sign and the service id, and ACTION_NAME
                // becomes the service type.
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
                // Both values are the current time as a 14-digit yyyyMMddHHmmss string, each
                // formatted from its own Date.
                String reqTime = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
                String businessNo = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
                MobileSNCAApi.mobileApplicationRequestToSNCA(activity, activity, applicationInfo, MobileSNCAApi.CERT_SIGN,
                        reqTime, businessNo, "xggzy", new ApplicationResultVo() {
                            @Override
                            public void onApplicationResultVo(ApplicationResult applicationResult) {
                                Toast.makeText(activity,applicationResult.getMsg(),Toast.LENGTH_SHORT).show();
                                Log.e("sxca", JSON.toJSONString(applicationResult));
                            }
                        });
            }

        }
    }
}
