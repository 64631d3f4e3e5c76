/*
 * Extends a certificate held in a key container through a chain of asynchronous calls. The chain
 * collects the pin, checks that the user exists and has a signing certificate, fetches a server
 * random and an appId, sends the extension request and, when asked for, binds the new signing
 * certificate to cloud signing. Each step is a static method that starts the next one from inside
 * a listener callback, so control moves through nested callbacks rather than return values. The
 * CertResultVo passed in holds the shared outcome. Each branch that stops the chain writes a code
 * and message into it through SMResultUtil, and the last step writes the success result instead.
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

/**
 * 证书延期
 */
public class SMCertDelayUtil {


    /**
     * Entry point of certificate extension. Only isDisplayPinBox "10" opens the pin dialogs. With
     * any other non-null value the stored pin is used, and a null or empty one gives 0x010. Every later step ends by setting resultVo once, either a failure code or the
     * extension success.
     */
    public static void certDelay(final Context context, final UserInfo userInfo, final String reqTime, final String businessNo, final CertResultVo resultVo) {

        // userInfo must be non-null, because it is dereferenced here before any check runs.
        Log.d("SMCertDelayUtil[44]", "certDelay()传入参数： certContainerID=" + userInfo.getCertContainerID());

        // The null check comes first so that the equals call below cannot throw on a missing flag.
        if (userInfo.getIsDisplayPinBox() == null) {
            SMResultUtil.resultVo(resultVo, "0x010", "isDisplayPinBox参数为空");
            return;
        } else if (userInfo.getIsDisplayPinBox().equals("10")) {

            // This first dialog only collects the pin. The pin is used only after
            // certApplyConfirmPin gets the same value a second time.
            new SMPinDialog(context).showPinDlg("输入证书密码", new SMPinView.OnResultCallBack() {
                @Override
                public void onResult(Integer pinResult, String pinValue) {
                    if (pinResult == SMPinView.PIN_RESULT_OK) {
                        SMCertDelayUtil.certApplyConfirmPin(context, userInfo, pinValue, reqTime, businessNo, resultVo);
                    } else {
                        SMResultUtil.resultVo(resultVo, "0x011", "取消输入密码");
                    }
                }
            });

        } else {

            // The stored pin goes straight to registration with no confirmation, so a missing or
            // empty pin is rejected here instead.
            if (userInfo.getPin() == null || userInfo.getPin().length() == 0) {
                SMResultUtil.resultVo(resultVo, "0x010", "证书密码为空");
                return;
            }
            certApplyRegister(context, userInfo.getPin(), userInfo, reqTime, businessNo, resultVo);
        }

    }


    /**
     * Shows a second dialog and compares its entry with setPin using equals, which is case
     * sensitive. Only an exact match moves on, and it passes the confirmed pin to
     * certApplyRegister. A mismatch gives 0x012. Cancelling here gives 0x010, while cancelling the
     * first dialog gives 0x011.
     */
    public static void certApplyConfirmPin(final Context context, final UserInfo userInfo, final String setPin, final String reqTime, final String businessNo, final CertResultVo resultVo) {

        new SMPinDialog(context).showPinDlg("确认证书密码", new SMPinView.OnResultCallBack() {
            @Override
            public void onResult(Integer pinResult, String pinValue) {
                if (pinResult == SMPinView.PIN_RESULT_OK) {
                    if (pinValue.equals(setPin)) {
                        certApplyRegister(context, pinValue, userInfo, reqTime, businessNo, resultVo);
                    } else {
                        SMResultUtil.resultVo(resultVo, "0x012", "两次密码输入不一致");
                    }
                } else {
                    SMResultUtil.resultVo(resultVo, "0x010", "取消输入证书密码");
                }
            }

        });
    }


    /**
     * Checks that the container user already exists before any extension work starts. Two
     * PostModelimpl instances are built: the one with the secret key runs the registration check,
     * and the one with a null key reads the certificate. A successful canRegisterUser ends the
     * chain with 0x013 and the message that the user does not exist. Only the error path can lead
     * on to getCert.
     */
    public static void certApplyRegister(final Context context, final String certPin, final UserInfo userInfo, final String reqTime, final String businessNo, final CertResultVo resultVo) {

        Log.d("SMCertDelayUtil[90]", "certApplyRegister()传入参数： certContainerID=" + userInfo.getCertContainerID());
        try {
            final PostModel postModel = new PostModelimpl(context, userInfo.getCompanyId(), userInfo.getSecretKey());
            final PostModel postModelNoKey = new PostModelimpl(context, userInfo.getCompanyId(), null);
            postModel.canRegisterUser(userInfo.getCertContainerID(), new ILoginReturnListener() {
                @Override
                public void onSuccess() {
                    SMResultUtil.resultVo(resultVo, "0x013", "不存在该用户");
                }

                @Override
                public void onError(String e) {
                    Log.d("SMCertDelayUtil[102]", "canRegisterUser() 调用成功，返回参数： " + e);
                    // The comparison is exact and case sensitive. Only the error text 0X08000000
                    // continues to getCert, and any other text ends the chain with 0x023 with that
                    // text appended.
                    if (e.equals("0X08000000")) {
                        try {
                            postModelNoKey.getCert(userInfo.getCertContainerID(), userInfo.getKeyLen(), userInfo.getKeyType(), new ICertInfoReturnListener() {
                                @Override
                                public void onSuccess(CertInfoDataBean certInfoDataBean) {
                                    Log.d("SMCertDelayUtil[108]", "getCert()获取证书成功，返回证书： " + certInfoDataBean.info.signCert);
                                    // A returned entry whose signCert is null or empty counts as a
                                    // failure. Only a present signing certificate moves on to
                                    // fetching the server random.
                                    if (certInfoDataBean.info.signCert != null && !certInfoDataBean.info.signCert.isEmpty()) {
                                        certApplyGetRandom(context, userInfo, certPin, reqTime, businessNo, resultVo);
                                    } else {
                                        SMResultUtil.resultVo(resultVo, "0x018", "获取证书失败 签名证书为空");
                                    }
                                }

                                @Override
                                public void onError(String s) {
                                    Log.d("SMCertDelayUtil[117]", "getCert()获取证书失败： " + s);
                                    SMResultUtil.resultVo(resultVo, "0x018", "获取证书失败 " + s);
                                }
                            });
                        } catch (Exception eex) {
                            eex.printStackTrace();
                            SMResultUtil.resultVo(resultVo, "0x018", "获取证书失败" + e);
                        }

                    } else {
                        SMResultUtil.resultVo(resultVo, "0x023", "用户不存在 " + e);
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            // This catch covers exceptions thrown while building the models or starting
            // canRegisterUser, not failures reported later through the listener.
            SMResultUtil.resultVo(resultVo, "0x013", "获取注册用户失败");
        }
    }


    /**
     * Asks the server for a random value through a new EsealModelimpl built with a null second
     * argument. The same esealModel instance is handed to certApplyGetAppId and then to delayCert,
     * which sends the random with the extension request.
     */
    public static void certApplyGetRandom(final Context context, final UserInfo userInfo, final String certPin, final String reqTime, final String businessNo, final CertResultVo resultVo) {

        Log.d("SMCertDelayUtil[132]", "certApplyGetRandom()传入参数： certContainerID=" + userInfo.getCertContainerID());
        try {
            final EsealModel esealModel = new EsealModelimpl(context, null);
            esealModel.SXCAGetServerRandom(new SXCACertBaseListener() {
                @Override
                public void onReqSuccess(SXCACertResponseStr data) {
                    Log.d("SMCertDelayUtil[138]", "SXCAGetServerRandom() 调用成功，返回参数： " + SMJsonUtil.toJson(data));
                    // A missing or empty randomB ends the chain with 0x023. A request error ends
                    // it with 0x015, built from the server message and result.
                    if (data.randomB != null && !data.randomB.isEmpty()) {

                        certApplyGetAppId(context, esealModel, userInfo, certPin, data.randomB, reqTime, businessNo, resultVo);

                    } else {
                        SMResultUtil.resultVo(resultVo, "0x023", "用户不存在 ");
                    }
                }

                @Override
                public void onReqError(CertResponse error) {
                    Log.d("SMCertDelayUtil[151]", "SXCAGetServerRandom() 调用失败，返回参数： " + SMJsonUtil.toJson(error));
                    SMResultUtil.resultVo(resultVo, "0x015", error.getMsg() + " " + error.getResult());
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            SMResultUtil.resultVo(resultVo, "0x015", "获取随机数失败");
        }
    }


    /**
     * Reads the certificate's trust and certId through getCertInfo and merges them with the
     * applicant details copied from userInfo into an SXCACertResponseCert. It then asks
     * SXCAGetBusinessData for an appId, which delayCert receives as its businessCode.
     */
    public static void certApplyGetAppId(final Context context, final EsealModel esealModel, final UserInfo userInfo, final String certPin, final String random, final String reqTime, final String businessNo, final CertResultVo resultVo) {

        Log.d("SMCertDelayUtil[162]", "certApplyGetAppId() 传入参数： certContainerID=" + userInfo.getCertContainerID() + " random=" + random);

        try {
            PostModel postModel = new PostModelimpl(context, userInfo.getCompanyId(), userInfo.getSecretKey());
            postModel.getCertInfo(userInfo.getCertContainerID(), userInfo.getKeyLen(), userInfo.getKeyType(), new ICertListReturnListener() {
                @Override
                public void onSuccess(CertBaseDataBean certBaseDataBean) {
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
                    // Only these two fields come from the server response. All the fields above
                    // are taken as given in userInfo, including the start and end dates that
                    // delayCert reuses as notBefore and notAfter.
                    sxcaCertResponseCert.setTrustId(certBaseDataBean.cert.trust);
                    sxcaCertResponseCert.setCertId(certBaseDataBean.cert.certId);
                    try {
                        esealModel.SXCAGetBusinessData(sxcaCertResponseCert, new SXCACertBaseListener() {
                            @Override
                            public void onReqSuccess(SXCACertResponseStr data) {
                                Log.d("SMCertDelayUtil[187]", "SXCAGetBusinessData() 调用成功，返回参数： " + SMJsonUtil.toJson(data));
                                // A reply with a missing or empty appId still ends with 0x016,
                                // built from the reply's own message and result.
                                if (data.appId != null && !data.appId.isEmpty()) {

                                    delayCert(context, esealModel, userInfo, certPin, random, data.appId, reqTime, businessNo, resultVo);

                                } else {
                                    SMResultUtil.resultVo(resultVo, "0x016", data.getMsg() + " " + data.getResult());
                                }
                            }

                            @Override
                            public void onReqError(CertResponse error) {
                                Log.d("SMCertDelayUtil[198]", "SXCAGetBusinessData() 调用失败，返回参数： " + SMJsonUtil.toJson(error));
                                SMResultUtil.resultVo(resultVo, "0x016", error.getMsg() + error.getResult());
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        SMResultUtil.resultVo(resultVo, "0x016", "获取业务数据失败");
                    }

                }

                @Override
                public void onError(String e) {
                    Log.d("SMCertDelayUtil[247]", "getCertInfo()获取证书信息失败： " + e);
                    // A failure to read the certificate information reuses code 0x018, the same
                    // code used for a failed certificate read in certApplyRegister.
                    SMResultUtil.resultVo(resultVo, "0x018", "获取证书信息失败 " + e);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            SMResultUtil.resultVo(resultVo, "0x018", "获取证书信息失败");
        }
    }


    /**
     * Builds the local key description from the container name, pin, key length, key type and
     * company credentials, then builds the request data and calls SXCAdelayCert. The certType and
     * keyType are checked here, after the random and appId have already been fetched from the
     * server.
     */
    public static void delayCert(final Context context, final EsealModel esealModel, final UserInfo userInfo, final String pin, final String random, final String businessCode, final String reqTime, final String businessNo, final CertResultVo resultVo) {
        Log.d("SMCertDelayUtil[207]", "delayCert() 传入参数： certContainerID= " + userInfo.getCertContainerID() + "ramdom = " + random + " businessCode=" + businessCode);
        BaseMSInfo localMSInfo = new BaseMSInfo();
        final PostModel postModelNoKey = new PostModelimpl(context, userInfo.getCompanyId(), null);
        localMSInfo.username = userInfo.getCertContainerID();
        localMSInfo.pin = pin;
        localMSInfo.algLength = userInfo.getKeyLen();
        localMSInfo.keyType = userInfo.getKeyType();
        localMSInfo.companyId = userInfo.getCompanyId();
        localMSInfo.secretKey = userInfo.getSecretKey();

        SXCACertRequestData certRequestData = new SXCACertRequestData();
        certRequestData.requestID = "0"; //直接传入0默认生成
        // Maps certType in userInfo to the request's own code: "2" becomes "1" and "9" becomes
        // "0". Any other value leaves certRequestData.certType unassigned here.
        if (userInfo.getCertType().equals("2")) {
            certRequestData.certType = "1";
        } else if (userInfo.getCertType().equals("9")) {
            certRequestData.certType = "0";
        }

        certRequestData.commonName = userInfo.getClientName(); //姓名
        certRequestData.random = random;//获取到的随机数
        certRequestData.notAfter = userInfo.getCertEndDate();//结束日期
        certRequestData.organizationName = userInfo.getOrganizationName();//所属公司
        certRequestData.notBefore = userInfo.getCertStartDate();//开始日期
        certRequestData.countryName = userInfo.getCountryName();//国家代码
        // SM2 sets the algorithm identifier, while RSA stops with 0x020 before any request is
        // sent. Any other keyType carries on with no algorithm assigned.
        if (userInfo.getKeyType().equals("SM2")) certRequestData.algorithm = "1.2.156.10197.1.301";//国密1.2.156.10197.1.301
        else if (userInfo.getKeyType().equals("RSA")) {
            SMResultUtil.resultVo(resultVo, "0x020", "不支持RSA算法");
            return;
        }
        certRequestData.businessCode = businessCode;
        // The log shows the full request, including the random and businessCode, just before it is
        // sent.
        Log.d("SMCertDelayUtil[247]", "SXCAdelayCert() 传入参数： " + SMJsonUtil.toJson(certRequestData));

        try {
            esealModel.SXCAdelayCert(localMSInfo, certRequestData, new SXCACertBaseListener() {
                @Override
                public void onReqSuccess(SXCACertResponseStr data) {
                    Log.d("SMCertDelayUtil[253]", "SXCAdelayCert() 调用成功，返回参数： " + SMJsonUtil.toJson(data));
                    // getIsBindCloudSign must be non-null at this point. With "10" the renewed
                    // signing certificate is read again through the keyless model and bound to
                    // cloud signing before success is reported. Any other value reports success
                    // straight away.
                    if (userInfo.getIsBindCloudSign().equals("10")) {

                        try {
                            postModelNoKey.getCert(userInfo.getCertContainerID(), userInfo.getKeyLen(), userInfo.getKeyType(), new ICertInfoReturnListener() {
                                @Override
                                public void onSuccess(CertInfoDataBean certInfoDataBean) {
                                    Log.d("SMCertDelayUtil[260]", "getCert() 调用成功，返回参数： " + SMJsonUtil.toJson(certInfoDataBean));

                                    // reqTime and businessNo are carried unchanged from certDelay
                                    // through every step and are first used in the binding call.
                                    certApplyBindCloudSign(context, userInfo, certInfoDataBean.info.signCert, reqTime, businessNo, resultVo);
                                }

                                @Override
                                public void onError(String s) {
                                    Log.d("SMCertDelayUtil[265]", "getCert() 调用失败，返回参数： " + s);
                                    SMResultUtil.resultVo(resultVo, "0x018", "读取证书失败： " + s);
                                }
                            });

                        } catch (Exception e) {
                            e.printStackTrace();
                            SMResultUtil.resultVo(resultVo, "0x018", "获取证书失败");
                        }

                    } else {

                        // This branch and a successful binding in certApplyBindCloudSign are the
                        // two places that report extension success.
                        SMResultUtil.smDelayCertSuccessResuleVo(resultVo);
                    }
                }

                @Override
                public void onReqError(CertResponse error) {
                    Log.d("SMCertDelayUtil[278]", "SXCAdelayCert() 调用失败，返回参数： " + SMJsonUtil.toJson(error));
                    // Every request error maps to 0x031 with a fixed message, so the server's
                    // error details reach only the log.
                    SMResultUtil.resultVo(resultVo, "0x031", "延期失败");
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            SMResultUtil.resultVo(resultVo, "0x031", "延期证书失败");
        }
    }


    /**
     * Binds the certificate through SMNetUtil.bindCloudSign and reads the code in the response
     * head. Code 10 is the only success. Any other code ends with 0x017 and the server's head
     * message.
     */
    public static void certApplyBindCloudSign(final Context context, final UserInfo userInfo, String signCert, String reqTime, String businessNo, final CertResultVo resultVo) {
        Log.d("SMCertDelayUtil[285]", "certApplyBindCloudSign() 传入参数： certContainerID=" + userInfo.getCertContainerID() + "cert = " + signCert);
//调用底层请求绑定云签
        SMNetUtil.bindCloudSign(context, userInfo, signCert, reqTime, businessNo, new SMNetUtil.BindCloudSignCallBack() {
            @Override
            public void onResult(BindCloudSignResponse bindCloudSignResponse) {
                Log.d("SMCertDelayUtil[290]", "bindCloudSign() 返回参数： " + SMJsonUtil.toJson(bindCloudSignResponse));
                // The response and its head must be non-null, because both are dereferenced with
                // no check.
                if (bindCloudSignResponse.getHead().getCode() == 10) {
                    SMResultUtil.smDelayCertSuccessResuleVo(resultVo);
                } else {
                    SMResultUtil.resultVo(resultVo, "0x017", "绑定云签返回信息：" + bindCloudSignResponse.getHead().getMsg());
                }
            }
        });
    }


}
