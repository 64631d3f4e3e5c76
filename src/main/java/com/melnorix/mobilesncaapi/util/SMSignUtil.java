/*
 * Drives certificate signing on the device as a chain of asynchronous steps, each handing on to
 * the next from a success callback and writing any failure to the shared ApplicationResultVo
 * through SMResultUtil. certSign fetches the public key of the container, and certSignInputPin
 * gets the PIN from a dialog or from ApplicationInfo. certSignHashSign then hashes and signs the
 * content, and certSignScanBind can send the signature to the cloud-sign platform through
 * SMNetUtil.scanBindSign. The key type picks the SM2 or RSA business model, with the same rule in
 * two places, and the key length picks the hashing path.
 */
package com.melnorix.mobilesncaapi.util;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.melnorix.mobilesncaapi.ApplicationInfo;
import com.melnorix.mobilesncaapi.ApplicationResultVo;
import com.melnorix.mobilesncaapi.widget.SMPinDialog;
import com.melnorix.mobilesncaapi.widget.SMPinView;

import quatetix.saas.mobileshield.sdk.business.define.BusinessModel;
import quatetix.saas.mobileshield.sdk.business.define.BusinessModelRSAimpl;
import quatetix.saas.mobileshield.sdk.business.define.BusinessModelSM2impl;
import quatetix.saas.mobileshield.sdk.business.listener.BaseListener;
import quatetix.saas.mobileshield.sdk.postinfo.define.PostModelimpl;

public class SMSignUtil {

    /**
     * 证书签名
     *
     * @param context
     * @param app
     * @param reqTime
     * @param businessNo
     * @param resultVo
     */
    public static void certSign(final Context context, final ApplicationInfo app, final String reqTime, final String businessNo, final ApplicationResultVo resultVo) {
        Log.d("SMSignUtil[27]", "certSign(){}传入参数：" + " certContainerID=" + app.getCertContainerID());
        new PostModelimpl(context, app.getCompanyId(), null);
        final BusinessModel entity;
        // Key type selects the model: "RSA1024" and "RSA2048" both use the RSA model, while "SM2"
        // and any other value use SM2; getKeyType must not be null, since equals is called on it.
        if (app.getKeyType().equals("SM2")) {
            entity = new BusinessModelSM2impl(context, app.getCompanyId(), app.getSecretKey());
        } else if (app.getKeyType().equals("RSA1024")) {
            entity = new BusinessModelRSAimpl(context, app.getCompanyId(), app.getSecretKey());
        } else if (app.getKeyType().equals("RSA2048")) {
            entity = new BusinessModelRSAimpl(context, app.getCompanyId(), app.getSecretKey());
        } else {
            entity = new BusinessModelSM2impl(context, app.getCompanyId(), app.getSecretKey());
        }
        /**获取公钥*/
        Log.d("SMSignUtil[39]","getPublicKey(){}传入参数：");
        Log.d("SMSignUtil[40]","certContainerId=" + app.getCertContainerID());
        Log.d("SMSignUtil[41]","keyLen=" + app.getKeyLen());
        try {
            // The public key string returned on success becomes signCert for the rest of the
            // chain; a listener error and a thrown exception both end in 0x050.
            entity.getPublicKey(app.getKeyLen(), app.getCertContainerID(), new BaseListener() {
                @Override
                public void onSuccess(String s) {
                    Log.d("SMSignUtil[46]", "getPublicKey()调用成功，返回参数" + s);
                    certSignInputPin(context, app, s, reqTime, businessNo, resultVo);
                }

                @Override
                public void onError(String s) {
                    Log.d("SMSignUtil[52]", "getPublicKey()调用失败，返回参数" + s);
                    SMResultUtil.appResultVo(resultVo, "0x050", "本地无证书，请下载或办理证书:" + s);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            SMResultUtil.appResultVo(resultVo, "0x050", "本地无证书，请下载或办理证书");
        }
    }

    /**
     * 签名 输入pin码
     *
     * @param context
     * @param app
     * @param signCert
     * @param reqTime
     * @param businessNo
     * @param resultVo
     */
    public static void certSignInputPin(final Context context, final ApplicationInfo app, final String signCert, final String reqTime, final String businessNo, final ApplicationResultVo resultVo) {
        Log.d("SMSignUtil[61]", "certSignInputPin(){} 传入参数：" + " signCert: " + signCert);
        // Null isDisplayPinBox is checked first, so the equals call below cannot throw.
        if (app.getIsDisplayPinBox() == null) {
            SMResultUtil.appResultVo(resultVo, "0x010", "isDisplayPinBox参数为空");
            return;
        }
        // Only "10" shows the PIN dialog; any other value uses the PIN stored in ApplicationInfo,
        // which must be non-empty.
        if (app.getIsDisplayPinBox().equals("10")) {
            SMPinDialog pinDialog = new SMPinDialog(context);
            pinDialog.showPinDlg("校验证书密码", new SMPinView.OnResultCallBack() {
                @Override
                public void onResult(Integer result, String pin) {
                    // A confirmed entry continues with the typed PIN; any other result is reported
                    // as a cancel, 0x011.
                    if (result == SMPinView.PIN_RESULT_OK) {
                        certSignHashSign(context, app, pin, signCert, reqTime, businessNo, resultVo);
                    } else {
                        SMResultUtil.appResultVo(resultVo, "0x011", "取消输入证书密码");
                    }
                }
            });
        } else {
            if (app.getPin() == null || app.getPin().length() == 0) {
                SMResultUtil.appResultVo(resultVo, "0x010", "证书密码为空");
                return;
            }
            certSignHashSign(context, app, app.getPin(), signCert, reqTime, businessNo, resultVo);
        }
    }

    /**
     * 签名 HashSign
     *
     * @param context
     * @param app
     * @param pin
     * @param signCert
     * @param reqTime
     * @param businessNo
     * @param resultVo
     */
    public static void certSignHashSign(final Context context, final ApplicationInfo app, final String pin, final String signCert, final String reqTime, final String businessNo, final ApplicationResultVo resultVo) {

        Log.d("SMSignUtil[89]", "certSignHashSign(){} 传入参数：" + " signCert: " + signCert);
        // Each required string is rejected if null or empty; "".equals(x) is false for null, so
        // the order within each pair does not matter.
        if ("".equals(pin) || pin == null || "".equals(signCert) || signCert == null || reqTime == null || "".equals(reqTime) || "".equals(businessNo) || businessNo == null) {
            SMResultUtil.appResultVo(resultVo, "0x010", "传入参数为空");
            return;
        }
        final BusinessModel entity;
        // Same key-type rule as certSign; a fresh model is built because the one there is local to
        // that method.
        if (app.getKeyType().equals("SM2")) {
            entity = new BusinessModelSM2impl(context, app.getCompanyId(), app.getSecretKey());
        } else if (app.getKeyType().equals("RSA1024")) {
            entity = new BusinessModelRSAimpl(context, app.getCompanyId(), app.getSecretKey());
        } else if (app.getKeyType().equals("RSA2048")) {
            entity = new BusinessModelRSAimpl(context, app.getCompanyId(), app.getSecretKey());
        } else {
            entity = new BusinessModelSM2impl(context, app.getCompanyId(), app.getSecretKey());
        }

        byte[] hash;
        // Key length 1024 or 2048 takes a SHA256 digest of the content with its algorithm encoded;
        // any other length hashes a pipe-joined string together with the certificate's public key.
        if (app.getKeyLen() == 1024 || app.getKeyLen() == 2048) {
            try {
                hash = entity.hashDataAndEncodeHashAlg(app.getContent().getBytes(), "SHA256");
            } catch (Exception e) {
                e.printStackTrace();
                SMResultUtil.appResultVo(resultVo, "0x051", "数据预处理失败");
                return;
            }
        } else {

            // signCert is Base64 without line breaks and is decoded to the bytes that
            // SM3DataWithPublicKey takes.
            byte[] cer = Base64.decode(signCert, Base64.NO_WRAP);
            Log.d("SMSignUtil[105]", "signCert: " + signCert);
            // Fields are joined with "|": userName "u", content "c", serviceType "s", cid "7" and
            // reqTime "t" give "u|c|s|7|t".
            String hashSignData = app.getUserName() + "|" + app.getContent() + "|" + app.getServiceType() + "|" + app.getCid() + "|" + reqTime;
            Log.d("SMSignUtil[109]", "source: " + hashSignData);
            hash = entity.SM3DataWithPublicKey(hashSignData.getBytes(), cer);
        }


        // Only signType "PKCS#1" is signed; the hash is computed before this check, and any other
        // type ends in 0x010.
        if ("PKCS#1".equals(app.getSignType())) {

            Log.d("SMSignUtil[114]", "sign(){}传入参数： keyLen=" + app.getKeyLen() + ",certContainerId=" + app.getCertContainerID() + ",hsah=" + hash);
            try {
                entity.sign(app.getKeyLen(), app.getCertContainerID(), pin, hash, new BaseListener() {
                    @Override
                    public void onSuccess(String signData) {
                        Log.d("SMSignUtil[118]", "sign(){}调用成功，返回参数： " + signData);
                        /**二维码扫码 */
                        if (app.getIsBindCloudSign().equals("10")) {
                            certSignScanBind(context, app, signCert, signData, reqTime, businessNo, resultVo);
                        } else {
                            SMResultUtil.smCertSignSuccessResultVo(resultVo, signCert, "签名返回：" + signData);
                        }

                    }

                    @Override
                    public void onError(String s) {
                        Log.d("SMSignUtil[129]", "sign(){}调用失败，返回参数： " + s);
                        SMResultUtil.appResultVo(resultVo, "0x051", "签名失败" + s);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                SMResultUtil.appResultVo(resultVo, "0x051", "签名失败");
            }
        } else {
            SMResultUtil.appResultVo(resultVo, "0x010", "不支持的签名类型:" + app.getSignType());
        }
    }

    /**
     * 扫码绑定
     *
     * @param context
     * @param appInfo
     * @param signCert
     * @param signValue
     * @param reqTime
     * @param businessNo
     * @param resultVo
     */
    public static void certSignScanBind(final Context context, final ApplicationInfo appInfo, final String signCert, final String signValue, final String reqTime, final String businessNo, final ApplicationResultVo resultVo) {

        Log.d("SMSignUtil[140]", "certSignScanBind(){}传入参数： " + "signCert=" + signCert + ",signData=" + signValue);

        // The callback runs on the main thread, because SMNetUtil delivers its replies there.
        SMNetUtil.scanBindSign(context, appInfo, signValue, reqTime, businessNo, new SMNetUtil.ScanBindSignCallBack() {
            @Override
            public void onResult(ScanBindSignResponse response) {
                Log.d("SMSignUtil[144]", "certSignScanBind(){}返回参数： " + SMJsonUtil.toJson(response));
                int code = response.getHead().getCode();
                // Code -120 maps to 0x024 and code 10 to success with the signature; every other
                // code, including 33 and 18 built by SMNetUtil for failed or unparsable replies,
                // maps to 0x052 with the returned message.
                if (code == -120) {
                    SMResultUtil.appResultVo(resultVo, "0x024", response.getHead().getMsg());
                } else {
                    if (code != 10) {
                        SMResultUtil.appResultVo(resultVo, "0x052", response.getHead().getMsg());
                    } else {
                        SMResultUtil.smCertSignSuccessResultVo(resultVo, signCert, signValue);
                    }
                }
            }
        });

    }

}
