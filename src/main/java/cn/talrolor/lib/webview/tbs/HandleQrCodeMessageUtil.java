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
    private final static String appId = "YOUR_APP_ID";
    private final static String secret = "YOUR_SECRET_KEY";
    private volatile static HandleQrCodeMessageUtil instance;
    private HandleQrCodeMessageUtil(){}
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

    public void handleMessage(Activity activity, String msspId, String QRCode){
        if(QRCode.startsWith("http")&&QRCode.contains("isignet")){
            SignetCoreApi.useCoreFunc(new SignDataCallBack(activity, msspId, QRCode) {
                @Override
                public void onSignDataResult(SignDataResult signDataResult) {
                }
            });
        }else {
            if (QRCode.contains("ACTION_NAME")&&QRCode.contains("BIZ_SN")){
                JSONObject jsonObject = JSON.parseObject(QRCode);
                String ACTION_NAME = jsonObject.getString("ACTION_NAME");
                String BIZ_SN = jsonObject.getString("BIZ_SN");

                ApplicationInfo userInfo = new ApplicationInfo();
                userInfo.setCertContainerID(msspId);
                userInfo.setKeyType("SM2");
                userInfo.setKeyLen(256);
                userInfo.setPin("111111");
                userInfo.setCompanyId("100023");
                userInfo.setSecretKey(secret);
                userInfo.setAppId(appId);
                userInfo.setIsDisplayPinBox("10");
                userInfo.setSignType("PKCS#1");
                userInfo.setContent(BIZ_SN);
                userInfo.setIsBindCloudSign("10");
                userInfo.setUserName(msspId);
                userInfo.setServiceId(BIZ_SN);
                userInfo.setServiceType(ACTION_NAME);
                userInfo.setExtend1("");
                userInfo.setExtend2("");
                userInfo.setExtend3("");
                userInfo.setExtend4("");
                userInfo.setExtend5("");
                String startTime = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
                String endTime = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
                MobileSNCAApi.mobileApplicationRequestToSNCA(activity, activity, userInfo, MobileSNCAApi.CERT_SIGN,
                        startTime, endTime, "xggzy", new ApplicationResultVo() {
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
