/*
 * Runs a certificate update as a chain of asynchronous steps, where each step starts the next from
 * inside the previous step's success callback. certUpdate gets the certificate PIN, either from
 * two dialogs or from userInfo. certApplyRegister checks the container's registration state and
 * fetches its current certificate, certApplyGetRandom gets a server random, and certApplyGetAppId
 * builds business data to obtain an appId. changeCert then submits the change and may finish with
 * cloud-sign binding. No fields are shared, so every value travels as a parameter, and each
 * failure branch stops the chain by writing a code and message into resultVo.
 */
package com.melnorix.mobilesncaapi.util;

import android.content.Context;
import android.util.Log;

import com.melnorix.mobilesncaapi.CertResultVo;
import com.melnorix.mobilesncaapi.UserInfo;
import com.melnorix.mobilesncaapi.widget.SMPinDialog;
import com.melnorix.mobilesncaapi.widget.SMPinView;

import quatetix.saas.mobileshield.sdk.cert.base.bean.BaseMSInfo;
import quatetix.saas.mobileshield.sdk.cert.base.bean.CertResponse;
import quatetix.saas.mobileshield.sdk.postinfo.bean.CertBaseDataBean;
import quatetix.saas.mobileshield.sdk.postinfo.bean.CertInfoDataBean;
import quatetix.saas.mobileshield.sdk.postinfo.define.PostModel;
import quatetix.saas.mobileshield.sdk.postinfo.define.PostModelimpl;
import quatetix.saas.mobileshield.sdk.postinfo.listener.ICertInfoReturnListener;
import quatetix.saas.mobileshield.sdk.postinfo.listener.ICertListReturnListener;
import quatetix.saas.mobileshield.sdk.postinfo.listener.ILoginReturnListener;
import quatetix.saas.mobileshield.sdk.sxca.bean.SXCACertRequestData;
import quatetix.saas.mobileshield.sdk.sxca.bean.SXCACertResponseCert;
import quatetix.saas.mobileshield.sdk.sxca.bean.SXCACertResponseStr;
import quatetix.saas.mobileshield.sdk.sxca.define.EsealModel;
import quatetix.saas.mobileshield.sdk.sxca.define.EsealModelimpl;
import quatetix.saas.mobileshield.sdk.sxca.listener.SXCACertBaseListener;

/** 证书变更工具类 */
public class SMCertUpdateUtil {
    /**
     * 证书更新
     *
     * @param context 上下文
     * @param userInfo {@link UserInfo} 用户信息封装对象
     * @param reqTime 请求时间
     * @param businessNo 流程编号
     * @param resultVo {@link CertResultVo} 结果类
     */
    public static void certUpdate(Context context, UserInfo userInfo, String reqTime, String businessNo, CertResultVo resultVo) {
        // A null isDisplayPinBox is rejected first because the equals check in the next branch
        // would otherwise be called on null.
        if (userInfo.getIsDisplayPinBox() == null) {
            SMResultUtil.resultVo(
                    resultVo, "0x010", "isDisplayPinBox参数为空");
            return;
        } else if (userInfo.getIsDisplayPinBox().equals("10")) {
            // The value "10" means the PIN is typed in by the user. This dialog takes the first
            // entry, certApplyConfirmPin asks for it again, and any other value falls through to
            // the PIN stored in userInfo.
            SMPinDialog smPinDialog = new SMPinDialog(context);
            smPinDialog.showPinDlg("输入证书密码", new SMPinView.OnResultCallBack() {
                @Override
                public void onResult(Integer result, String certPin) {
                    // Only PIN_RESULT_OK continues the chain; any other result is treated as a
                    // cancel and reported as 0x011.
                    if (result == SMPinView.PIN_RESULT_OK) {
                        certApplyConfirmPin(context, userInfo, certPin, reqTime, businessNo, resultVo);
                    } else {
                        SMResultUtil.resultVo(resultVo, "0x011", "取消输入密码");
                    }
                }
            });
        } else if (userInfo.getPin() == null || userInfo.getPin().length() == 0) {
            // In the non-dialog mode, a null or zero-length stored PIN is reported as 0x010, the
            // same code used for a missing isDisplayPinBox.
            SMResultUtil.resultVo(resultVo, "0x010", "证书密码为空");
            return;
        } else {
            // A stored PIN is used as given, with no confirmation step, and goes straight to the
            // registration check.
            certApplyRegister(context, userInfo.getPin(), userInfo, reqTime, businessNo, resultVo);
        }
    }

    /**
     * 确认证书密码
     *
     * @param context 上下文
     * @param userInfo {@link UserInfo} 用户信息封装对象
     * @param setPin 设置的证书密码
     * @param reqTime 请求时间
     * @param businessNo 流程编号
     * @param resultVo {@link CertResultVo} 结果类
     */
    public static void certApplyConfirmPin(Context context, UserInfo userInfo, String setPin, String reqTime, String businessNo, CertResultVo resultVo) {
        // Only the certUpdate dialog path calls this method, with setPin as the value typed into
        // the first dialog.
        SMPinDialog smPinDialog = new SMPinDialog(context);
        smPinDialog.showPinDlg("确认证书密码", new SMPinView.OnResultCallBack() {
            @Override
            public void onResult(Integer result, String confirmPin) {
                if (result == SMPinView.PIN_RESULT_OK) {
                    // The comparison is exact and case-sensitive, so "1234" against "1243" stops
                    // with 0x012. On a match, confirmPin (equal to setPin) is carried forward as
                    // the certificate PIN.
                    if (!confirmPin.equals(setPin)) {
                        SMResultUtil.resultVo(resultVo, "0x012", "两次密码输入不一致");
                    } else {
                        certApplyRegister(context, confirmPin, userInfo, reqTime, businessNo, resultVo);
                    }
                } else {
                    // A cancel on this second dialog is reported as 0x010, whereas a cancel on the
                    // first dialog uses 0x011.
                    SMResultUtil.resultVo(resultVo, "0x010", "取消输入证书密码");
                }
            }
        });
    }

    /**
     * 申请注册用户
     *
     * @param context 上下文
     * @param certPin 证书密码
     * @param userInfo {@link UserInfo} 用户信息封装对象
     * @param reqTime 请求时间
     * @param businessNo 流程编号
     * @param resultVo {@link CertResultVo} 结果类
     */
    public static void certApplyRegister(
            Context context,
            String certPin,
            UserInfo userInfo,
            String reqTime,
            String businessNo,
            CertResultVo resultVo) {
        Log.d("SMCertUpdateUtil[91]", "certApplyRegister()传入参数： certContainerID=" + userInfo.getCertContainerID());
        // mPostModel1 carries the secret key and is used only for the registration check below.
        PostModel mPostModel1 = new PostModelimpl(context, userInfo.getCompanyId(), userInfo.getSecretKey());
        // mPostModel2 is built with a null secret key and is used only for the certificate fetch
        // in the error branch.
        PostModel mPostModel2 = new PostModelimpl(context, userInfo.getCompanyId(), null);
        try {
            // The callback outcomes are read in reverse. onSuccess ends the update as "user does
            // not exist" (0x023), and only a specific onError result lets the update go on.
            mPostModel1.canRegisterUser(userInfo.getCertContainerID(), new ILoginReturnListener() {
                @Override
                public void onSuccess() {
                    SMResultUtil.resultVo(resultVo, "0x023", "用户不存在");
                }

                @Override
                public void onError(String error) {
                    Log.d("SMCertUpdateUtil[104]", "canRegisterUser() 调用成功，返回参数： " + error);
                    // Only the exact string "0X08000000" continues to the certificate fetch. Any
                    // other error text is reported as 0x023 with that text appended.
                    if (error.equals("0X08000000")) {
                        try {
                            mPostModel2.getCert(userInfo.getCertContainerID(), userInfo.getKeyLen(), userInfo.getKeyType(), new ICertInfoReturnListener() {
                                @Override
                                public void onSuccess(CertInfoDataBean certInfoDataBean) {
                                    Log.d("SMCertUpdateUtil[110]", "getCert()获取证书成功，返回证书： " + certInfoDataBean.info.signCert);
                                    // A returned bean without signCert counts as a failure.
                                    if (certInfoDataBean.info.signCert != null) {
                                        // The certificate itself is only checked for presence
                                        // here; just the PIN and userInfo are passed to the
                                        // random-number step.
                                        certApplyGetRandom(context, userInfo, certPin, reqTime, businessNo, resultVo);
                                    } else {
                                        SMResultUtil.resultVo(resultVo, "0x018", "获取证书失败 签名证书为空");
                                    }
                                }

                                @Override
                                public void onError(String error) {
                                    Log.d("SMCertUpdateUtil[119]", "getCert()获取证书失败： " + error);
                                    // A fetch failure reports 0x018 with the returned error text
                                    // appended.
                                    SMResultUtil.resultVo(resultVo, "0x018", "获取证书失败 " + error);
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                            // This catch appends the outer error, which in this branch is always
                            // "0X08000000", giving "获取证书失败 0X08000000".
                            SMResultUtil.resultVo(resultVo, "0x018", "获取证书失败 " + error);
                        }
                    } else {
                        SMResultUtil.resultVo(resultVo, "0x023", "用户不存在 " + error);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // Reported as 0x013 when canRegisterUser throws instead of calling back.
            SMResultUtil.resultVo(resultVo, "0x013", "获取用户注册失败");
        }
    }

    /**
     * 申请获取随机数
     *
     * @param context 上下文
     * @param userInfo {@link UserInfo} 用户信息封装对象
     * @param certPin 证书密码
     * @param reqTime 请求时间
     * @param businessNo 流程编号
     * @param resultVo {@link CertResultVo} 结果类
     */
    public static void certApplyGetRandom(Context context, UserInfo userInfo, String certPin, String reqTime, String businessNo, CertResultVo resultVo) {
        Log.d("SMCertUpdateUtil[133]", "certApplyGetRandom()传入参数： certContainerID=" + userInfo.getCertContainerID());
        // This EsealModel instance is created once and passed down, so certApplyGetAppId and
        // changeCert reuse it for their own SXCA calls.
        EsealModel esealModel = new EsealModelimpl(context, null);
        try {
            esealModel.SXCAGetServerRandom(new SXCACertBaseListener() {
                @Override
                public void onReqSuccess(SXCACertResponseStr sxcaCertResponseStr) {
                    Log.d("SMCertUpdateUtil[138]", "SXCAGetServerRandom() 调用成功，返回参数： " + SMJsonUtil.toJson(sxcaCertResponseStr));
                    // randomB must be non-null and non-empty. It is carried through
                    // certApplyGetAppId into changeCert, where it becomes the request's random
                    // field.
                    if (sxcaCertResponseStr.randomB != null && !sxcaCertResponseStr.randomB.isEmpty()) {
                        certApplyGetAppId(context, esealModel, userInfo, certPin, sxcaCertResponseStr.randomB, reqTime, businessNo, resultVo);
                    } else {
                        // The message joins the response's msg and result with one space, for
                        // example "msg result", under code 0x015.
                        SMResultUtil.resultVo(resultVo, "0x015", sxcaCertResponseStr.getMsg() + " " + sxcaCertResponseStr.getResult());
                    }
                }

                @Override
                public void onReqError(CertResponse certResponse) {
                    Log.d("SMCertUpdateUtil[147]", "SXCAGetServerRandom() 调用失败，返回参数： " + SMJsonUtil.toJson(certResponse));
                    SMResultUtil.resultVo(resultVo, "0x015", certResponse.getMsg() + " " + certResponse.getResult());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // A thrown exception here is reported as 0x018, not the 0x015 that the callbacks use.
            SMResultUtil.resultVo(resultVo, "0x018", "获取随机数失败");
        }
    }

    /**
     * 申请获取appId
     *
     * @param context 上下文
     * @param esealModel 对接对象
     * @param userInfo {@link UserInfo} 用户信息封装对象
     * @param certPin 证书密码
     * @param random 随机数
     * @param reqTime 请求时间
     * @param businessNo 流程编号
     * @param resultVo {@link CertResultVo} 结果类
     */
    public static void certApplyGetAppId(Context context, EsealModel esealModel, UserInfo userInfo, String certPin, String random, String reqTime, String businessNo, CertResultVo resultVo) {
        Log.d("SMCertUpdateUtil[157]", "certApplyGetAppId() 传入参数： certContainerID=" + userInfo.getCertContainerID() + " random=" + random);
        try {
            // This lookup uses a PostModel that carries the secret key; it supplies the trust and
            // certId values needed for the business data request.
            PostModel mPostModel1 = new PostModelimpl(context, userInfo.getCompanyId(), userInfo.getSecretKey());
            mPostModel1.getCertInfo(userInfo.getCertContainerID(), userInfo.getKeyLen(), userInfo.getKeyType(), new ICertListReturnListener() {
                @Override
                public void onSuccess(CertBaseDataBean certBaseDataBean) {
                    // The request bean mirrors the caller's userInfo field by field. Only the two
                    // values set at the end come from the server lookup.
                    SXCACertResponseCert sxcaCertResponseCert = new SXCACertResponseCert();
                    sxcaCertResponseCert.setLegalNumber(userInfo.getLegalNumber());
                    sxcaCertResponseCert.setSubCert(userInfo.getSubCert());
                    sxcaCertResponseCert.setClientName(userInfo.getClientName());
                    sxcaCertResponseCert.setCountryName(userInfo.getCountryName());
                    sxcaCertResponseCert.setAgentTel(userInfo.getAgentTel());
                    sxcaCertResponseCert.setAppType(userInfo.getAppType());
                    sxcaCertResponseCert.setCertType(userInfo.getCertType());
                    sxcaCertResponseCert.setSource(userInfo.getSource());
                    sxcaCertResponseCert.setLegalPersonTel(userInfo.getLegalPersonTel());
                    sxcaCertResponseCert.setAgentNumber(userInfo.getAgentNumber());
                    sxcaCertResponseCert.setPaymentMode(userInfo.getPaymentMode());
                    sxcaCertResponseCert.setOrganizationName(userInfo.getOrganizationName());
                    sxcaCertResponseCert.setLegalPerson(userInfo.getLegalPerson());
                    sxcaCertResponseCert.setAgent(userInfo.getAgent());
                    sxcaCertResponseCert.setSocialCreditCode(userInfo.getSocialCreditCode());
                    sxcaCertResponseCert.setCustomerType(userInfo.getCustomerType());
                    sxcaCertResponseCert.setCertStartDate(userInfo.getCertStartDate());
                    sxcaCertResponseCert.setCertEndDate(userInfo.getCertEndDate());
                    // trust and certId are read from certBaseDataBean.cert, the certificate record
                    // returned by getCertInfo for this container.
                    sxcaCertResponseCert.setTrustId(certBaseDataBean.cert.trust);
                    sxcaCertResponseCert.setCertId(certBaseDataBean.cert.certId);
                    Log.d("SMCertUpdateUtil[178]", "SXCAGetBusinessData() 传入参数： " + SMJsonUtil.toJson(sxcaCertResponseCert));
                    try {
                        esealModel.SXCAGetBusinessData(sxcaCertResponseCert, new SXCACertBaseListener() {
                            @Override
                            public void onReqSuccess(SXCACertResponseStr sxcaCertResponseStr) {
                                Log.d("SMCertUpdateUtil[182]", "SXCAGetBusinessData() 调用成功，返回参数： " + SMJsonUtil.toJson(sxcaCertResponseStr));
                                // A non-empty appId is passed to changeCert as its businessCode.
                                // The return stops the 0x016 report below from running after the
                                // change has started.
                                if (sxcaCertResponseStr.appId != null && !sxcaCertResponseStr.appId.isEmpty()) {
                                    changeCert(context, esealModel, userInfo, certPin, random, sxcaCertResponseStr.appId, reqTime, businessNo, resultVo);
                                    return;
                                }
                                // Reached when appId is null or empty; the response's msg and
                                // result are reported under 0x016.
                                SMResultUtil.resultVo(resultVo, "0x016", sxcaCertResponseStr.getMsg() + " " + sxcaCertResponseStr.getResult());
                            }

                            @Override
                            public void onReqError(CertResponse certResponse) {
                                Log.d("SMCertUpdateUtil[192]", "SXCAGetBusinessData() 调用失败，返回参数： " + SMJsonUtil.toJson(certResponse));
                                // SDK-reported failures of the business data call use the same
                                // 0x016 code as an empty appId.
                                SMResultUtil.resultVo(resultVo, "0x016", certResponse.getMsg() + " " + certResponse.getResult());
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        SMResultUtil.resultVo(resultVo, "0x016", "获取业务数据失败");
                    }
                }

                @Override
                public void onError(String error) {
                    Log.d("SMCertUpdateUtil[235]", "getCertInfo()获取证书信息失败： " + error);
                    // A failed certificate-info lookup is reported as 0x018 with the error text
                    // appended.
                    SMResultUtil.resultVo(resultVo, "0x018", "获取证书信息失败 " + error);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // Reported as 0x018 when building the PostModel or calling getCertInfo throws.
            SMResultUtil.resultVo(resultVo, "0x018", "获取证书信息失败");
        }
    }

    /**
     * 证书变更
     *
     * @param context 上下文
     * @param esealModel 对接对象
     * @param userInfo {@link UserInfo} 用户信息封装对象
     * @param certPin 证书密码
     * @param random 随机数
     * @param businessCode 业务码
     * @param reqTime 请求时间
     * @param businessNo 流程编号
     * @param resultVo {@link CertResultVo} 结果类
     */
    public static void changeCert(
            Context context,
            EsealModel esealModel,
            UserInfo userInfo,
            String certPin,
            String random,
            String businessCode,
            String reqTime,
            String businessNo,
            CertResultVo resultVo) {
        Log.d(
                "SMCertUpdateUtil[199]",
                "changeCert() 传入参数：  certContainerID= "
                        + userInfo.getCertContainerID()
                        + "ramdom = "
                        + random
                        + " businessCode="
                        + businessCode);
        // localMSInfo identifies the local container and its key parameters (user name, PIN, key
        // length and type, company credentials) for SXCAchangeCert.
        BaseMSInfo localMSInfo = new BaseMSInfo();
        // This PostModel has a null secret key and is used only if cloud-sign binding is requested
        // after the change.
        PostModel mPostModel = new PostModelimpl(context, userInfo.getCompanyId(), null);
        localMSInfo.username = userInfo.getCertContainerID();
        localMSInfo.pin = certPin;
        localMSInfo.algLength = userInfo.getKeyLen();
        localMSInfo.keyType = userInfo.getKeyType();
        localMSInfo.companyId = userInfo.getCompanyId();
        localMSInfo.secretKey = userInfo.getSecretKey();
        SXCACertRequestData sxcaCertRequestData = new SXCACertRequestData();
        // requestID is always sent as "0".
        sxcaCertRequestData.requestID = "0";
        // The certType values are mapped: userInfo "2" becomes "1", and "9" becomes "0". Any other
        // value leaves the request's certType unset and the request is still sent.
        if (userInfo.getCertType().equals("2")) {
            sxcaCertRequestData.certType = "1";
        } else if (userInfo.getCertType().equals("9")) {
            sxcaCertRequestData.certType = "0";
        }
        sxcaCertRequestData.commonName = userInfo.getClientName();
        sxcaCertRequestData.random = random;
        sxcaCertRequestData.notAfter = userInfo.getCertEndDate();
        sxcaCertRequestData.organizationName = userInfo.getOrganizationName();
        sxcaCertRequestData.notBefore = userInfo.getCertStartDate();
        sxcaCertRequestData.countryName = userInfo.getCountryName();
        // For SM2, algorithm is set to the fixed identifier below. RSA stops with 0x020 before any
        // SXCA call, and any other key type continues with algorithm unset.
        if (userInfo.getKeyType().equals("SM2")) {
            sxcaCertRequestData.algorithm = "1.2.156.10197.1.301";
        } else if (userInfo.getKeyType().equals("RSA")) {
            SMResultUtil.resultVo(resultVo, "0x020", "不支持RSA算法");
            return;
        }
        // businessCode is the appId obtained in certApplyGetAppId.
        sxcaCertRequestData.businessCode = businessCode;
        Log.d(
                "SMCertUpdateUtil[240]",
                "SXCArevokeCert() 传入参数： "
                        + SMJsonUtil.toJson(sxcaCertRequestData));
        try {
            esealModel.SXCAchangeCert(
                    localMSInfo,
                    sxcaCertRequestData,
                    new SXCACertBaseListener() {
                        @Override
                        public void onReqSuccess(SXCACertResponseStr sxcaCertResponseStr) {
                            Log.d("SMCertUpdateUtil[245]", "SXCArevokeCert() 调用成功，返回参数： " + SMJsonUtil.toJson(sxcaCertResponseStr));
                            // If isBindCloudSign is "10", the new certificate is fetched and bound
                            // to cloud signing before success is reported. Any other value reports
                            // update success right away.
                            if (userInfo.getIsBindCloudSign().equals("10")) {
                                try {
                                    mPostModel.getCert(
                                            userInfo.getCertContainerID(),
                                            userInfo.getKeyLen(),
                                            userInfo.getKeyType(),
                                            new ICertInfoReturnListener() {
                                                @Override
                                                public void onSuccess(CertInfoDataBean certInfoDataBean) {
                                                    // The bound certificate is info.signCert, read from
                                                    // the container after the change succeeded.
                                                    certApplyBindCloudSign(
                                                            context, userInfo, certInfoDataBean.info.signCert, reqTime, businessNo, resultVo);
                                                }

                                                @Override
                                                public void onError(String error) {
                                                    // A failed read after a successful change is still
                                                    // reported as the failure 0x018.
                                                    SMResultUtil.resultVo(resultVo, "0x018", "读取证书失败：" + error);
                                                }
                                            });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    SMResultUtil.resultVo(resultVo, "0x018", "获取证书失败");
                                }
                            } else {
                                SMResultUtil.smUpdateCertSuccessResuleVo(resultVo);
                            }
                        }

                        @Override
                        public void onReqError(CertResponse certResponse) {
                            Log.d("SMCertUpdateUtil[]", "更新证书失败，返回参数：" + SMJsonUtil.toJson(certResponse));
                            // SDK-reported change failures are reported as 0x041 with a fixed
                            // message. The response details go only to the log line above.
                            SMResultUtil.resultVo(resultVo, "0x041", "读取证书失败：");
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            // Reported as 0x041 when SXCAchangeCert throws instead of calling back.
            SMResultUtil.resultVo(resultVo, "0x041", "证书变更失败");
        }
    }

    /**
     * 申请云签绑定
     *
     * @param context 上下文
     * @param userInfo {@link UserInfo} 用户信息封装对象
     * @param cert 证书
     * @param reqTime 请求时间
     * @param businessNo 流程编号
     * @param resultVo {@link CertResultVo} 结果类
     */
    public static void certApplyBindCloudSign(Context context, UserInfo userInfo, String cert, String reqTime, String businessNo, CertResultVo resultVo) {
        Log.d("SMCertUpdateUtil[]", "certApplyBindCloudSign(){} 传入参数：certContainerID=" + userInfo.getCertContainerID() + "  cert=" + cert);
        // The request data (userInfo, the certificate, reqTime and businessNo) is passed to
        // SMNetUtil.bindCloudSign. The outcome arrives only through the callback.
        SMNetUtil.bindCloudSign(
                context,
                userInfo,
                cert,
                reqTime,
                businessNo,
                new SMNetUtil.BindCloudSignCallBack() {
                    @Override
                    public void onResult(BindCloudSignResponse bindCloudSignResponse) {
                        // Only a head code of 10 counts as success. Any other code, for example
                        // 20, is reported as 0x017 with the head's message.
                        if (bindCloudSignResponse.getHead().getCode() != 10) {
                            SMResultUtil.resultVo(resultVo, "0x017", "绑定云签返回信息：" + bindCloudSignResponse.getHead().getMsg());
                        } else {
                            SMResultUtil.smUpdateCertSuccessResuleVo(resultVo);
                        }
                    }
                });
    }
}
