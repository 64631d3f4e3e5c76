/*
 * Revokes a user's certificate through a chain of asynchronous SDK calls. Each call is started
 * from the previous call's success callback, so control runs from certRevoke through PIN entry,
 * certApplyRegister, certApplyGetRandom and certApplyGetAppId to the seven-argument certRevoke.
 * The PIN either comes from two dialog entries that must match or is the value already held in
 * UserInfo. At each stage, a failed call, a caught exception or a missing field reports a
 * stage-specific code through SMResultUtil.resultVo on the shared CertResultVo and ends the chain.
 * No state is kept between calls: context, UserInfo, PIN, server random and app id are passed
 * along as arguments.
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
 * Has only static methods and no fields, so separate revocations share no state inside this class.
 */
public class SMCertRevokeUtil {


    /**
     * 证书废止接口
     * @param cert  回调类
     */
    public static void certRevoke(Context context, UserInfo userInfo, CertResultVo cert){
        // A null display flag stops the flow with 0x010 before any dialog or network call.
        if (userInfo.getIsDisplayPinBox() == null){
            SMResultUtil.resultVo(cert, "0x010", "isDisplayPinBox参数为空");
            return;
        }
        // The value "10" selects interactive PIN entry; any other non-null value, for example "0"
        // or "", takes the stored-PIN branch below.
        if (userInfo.getIsDisplayPinBox().equals("10")){
            SMPinDialog smPinDialog = new SMPinDialog(context);
            smPinDialog.showPinDlg("输入证书密码", new SMPinView.OnResultCallBack() {
                @Override
                public void onResult(Integer iResult, String retStr) {
                    // The first entry is not used directly but handed to certApplyConfirmPin,
                    // which asks again and compares; any non-OK dialog result reports 0x011.
                    if (iResult == SMPinView.PIN_RESULT_OK){
                        certApplyConfirmPin(context, userInfo, retStr, cert);
                    }else{
                        SMResultUtil.resultVo(cert, "0x011", "取消输入密码");
                    }
                }
            });
            // Returns at once; the rest of this branch runs later from the dialog callback, so
            // certRevoke finishes before any result is reported.
            return;
        }else {
            // Null and empty PINs are both rejected with 0x010, the same code as a null display
            // flag, so only the message text tells them apart.
            if (userInfo.getPin() == null || userInfo.getPin().length() == 0) {
                SMResultUtil.resultVo(cert, "0x010", "证书密码为空");
                return;
            }
            // A stored PIN skips confirmation and goes straight to the user check.
            certApplyRegister(context, userInfo.getPin(), userInfo, cert);
        }
    }

    /**
     * Shows a second PIN dialog and continues only when its text equals setPin exactly; for
     * example "123456" then "123465" reports 0x012, and cancelling reports 0x010.
     */
    public static void certApplyConfirmPin(Context context, UserInfo userInfo, String setPin, CertResultVo cert){

        SMPinDialog smPinDialog = new SMPinDialog(context);

        smPinDialog.showPinDlg("确认证书密码", new SMPinView.OnResultCallBack() {
            @Override
            public void onResult(Integer iResult, String retStr) {
                if (iResult == SMPinView.PIN_RESULT_OK){
                    if (!retStr.equals(setPin)){
                        SMResultUtil.resultVo(cert, "0x012", "两次密码输入不一致");
                        return;
                    }
                    // retStr equals setPin at this point, so the confirmed value is the one passed
                    // on.
                    certApplyRegister(context, retStr, userInfo, cert);
                }else{
                    SMResultUtil.resultVo(cert, "0x010", "取消输入证书密码");
                }
            }
        });
    }

    /**
     * Checks that the certificate container account exists and that a signing certificate can be
     * fetched for it, before a server random is requested.
     */
    public static void certApplyRegister(Context context,
                                          String certPin,
                                          UserInfo userInfo,
                                          CertResultVo cert){

        Log.d("SMCertRevokeUtil[92]", "certApplyRegister()传入参数： ");

        // Built with the secret key for the registration check; mPostModel2 uses the same company
        // id with a null secret key for the certificate fetch.
        PostModel postModel = new PostModelimpl(context, userInfo.getCompanyId(), userInfo.getSecretKey());

        PostModel mPostModel2 = new PostModelimpl(context, userInfo.getCompanyId(), null);

        try {
            // The callbacks are read in reverse here: success of canRegisterUser is reported as
            // user not found (0x023), and the flow continues from onError.
            postModel.canRegisterUser(userInfo.getCertContainerID(), new ILoginReturnListener() {
                @Override
                public void onSuccess() {
                    SMResultUtil.resultVo(cert,"0x023","用户不存在");
                }

                @Override
                public void onError(String s) {
                    Log.d("SMCertRevokeUtil[104]", "canRegisterUser() 调用成功，返回参数： " + s);
                    // Only this exact, case-sensitive code continues to getCert; any other error
                    // string is reported as 0x023 with the code appended.
                    if(s.equals("0X08000000"))
                    {
                        try {
                            mPostModel2.getCert(userInfo.getCertContainerID(),userInfo.getKeyLen(), userInfo.getKeyType(), new ICertInfoReturnListener() {

                                @Override
                                public void onSuccess(CertInfoDataBean certInfoDataBean) {
                                    Log.d("SMCertRevokeUtil[108]", "getCert()获取证书成功，返回证书： " + certInfoDataBean.info.signCert);
                                    //获取证书或导入证书成功，请判断info.SignCert是否有证书数据，如有，请走后续流程
                                    if (certInfoDataBean.info.signCert != null)
                                    {
                                        // The fetched certificate is not passed on; a non-null
                                        // signCert only decides whether the flow goes on.
                                        certApplyGetRandom(context, userInfo, certPin, cert);
                                    }
                                    else
                                    {
                                        SMResultUtil.resultVo(cert, "0x018", "获取证书失败 签名证书为空");
                                    }
                                }

                                @Override
                                public void onError(String s) {
                                    Log.d("SMCertRevokeUtil[120]", "getCert()获取证书失败： " + s);
                                    SMResultUtil.resultVo(cert, "0x018", "获取证书失败 "+ s);
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                            // The message appends s, the canRegisterUser code, not the exception
                            // text.
                            SMResultUtil.resultVo(cert, "0x018", "获取证书失败 "+ s);
                        }
                    }else
                    {
                        //用户不存在
                        SMResultUtil.resultVo(cert, "0x023", "用户不存在返回码  "+ s);
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            // Catches exceptions thrown synchronously while canRegisterUser is called and reports
            // them as 0x013.
            SMResultUtil.resultVo(cert, "0x013", "获取注册用户失败");
        }
    }

    /**
     * Requests a server random that the revoke request later carries; a null or empty randomB
     * stops the flow with 0x015 and the server message.
     */
    public static void  certApplyGetRandom(Context context,
                                            UserInfo userInfo,
                                            String certPin,
                                            CertResultVo cert){

        Log.d("SMCertRevokeUtil[133]", "certApplyGetRandom()传入参数： ");

        // This instance is passed down to certApplyGetAppId and the final revoke, so the random,
        // business-data and revoke calls all use the same object.
        EsealModel esealModel = new EsealModelimpl(context, null);
        try {
            esealModel.SXCAGetServerRandom(new SXCACertBaseListener() {
                @Override
                public void onReqSuccess(SXCACertResponseStr sxcaCertResponseStr) {
                    Log.d("SMCertRevokeUtil[140]", "SXCAGetServerRandom() 调用成功，返回参数： " + SMJsonUtil.toJson(sxcaCertResponseStr));
                    if (sxcaCertResponseStr.randomB != null && !sxcaCertResponseStr.randomB.isEmpty()) {
                        certApplyGetAppId(context, esealModel, userInfo, certPin, sxcaCertResponseStr.randomB, cert);
                        return;
                    }
                    // Reached when the call reported success but returned no random.
                    SMResultUtil.resultVo(cert, "0x015", sxcaCertResponseStr.getMsg());

                }

                @Override
                public void onReqError(CertResponse certResponse) {
                    Log.d("SMCertRevokeUtil[151]", "SXCAGetServerRandom() 调用失败，返回参数： " + SMJsonUtil.toJson(certResponse));
                    // An error reply still uses 0x015, with the message and result joined by a
                    // space.
                    SMResultUtil.resultVo(cert, "0x015", certResponse.getMsg() + " " +certResponse.getResult());
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            SMResultUtil.resultVo(cert, "0x015", "获取随机数失败");
        }
    }

    /**
     * Fetches the certificate's trust and certId and merges them with UserInfo details into a
     * business-data request. The appId that comes back becomes the revoke request's business code.
     */
    public static void certApplyGetAppId(Context context,
                                          EsealModel esealModel,
                                          UserInfo userInfo,
                                          String certPin ,
                                          String random,
                                          CertResultVo cert){

        Log.d("SMCertRevokeUtil[161]", "certApplyGetAppId() 传入参数： " + "random="+random);

        PostModel postModel = new PostModelimpl(context, userInfo.getCompanyId(), userInfo.getSecretKey());
        try {
            postModel.getCertInfo(userInfo.getCertContainerID(), userInfo.getKeyLen(), userInfo.getKeyType(), new ICertListReturnListener() {
                @Override
                public void onSuccess(CertBaseDataBean certBaseDataBean) {
                    // Copies the caller's subject, contact, payment and validity details field by
                    // field; none of them are checked for null here.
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

                    // These two values are the only ones taken from getCertInfo; every other field
                    // comes from UserInfo.
                    sxcaCertResponseCert.setTrustId(certBaseDataBean.cert.trust);
                    sxcaCertResponseCert.setCertId(certBaseDataBean.cert.certId);
                    try {
                        esealModel.SXCAGetBusinessData(sxcaCertResponseCert, new SXCACertBaseListener() {
                            @Override
                            public void onReqSuccess(SXCACertResponseStr sxcaCertResponseStr) {
                                Log.d("SMCertRevokeUtil[186]", "SXCAGetBusinessData() 调用成功，返回参数： " + SMJsonUtil.toJson(sxcaCertResponseStr));
                                // A null or empty appId ends the flow with 0x016, even though the
                                // callback reported success.
                                if (sxcaCertResponseStr.appId != null && !sxcaCertResponseStr.appId.isEmpty()){
                                    certRevoke(context, esealModel, userInfo, certPin, random, sxcaCertResponseStr.appId, cert);
                                    return;
                                }
                                SMResultUtil.resultVo(cert, "0x016", sxcaCertResponseStr.getMsg() +" "+ sxcaCertResponseStr.getResult());


                            }

                            @Override
                            public void onReqError(CertResponse certResponse) {
                                Log.d("SMCertRevokeUtil[197]", "SXCAGetBusinessData() 调用失败，返回参数： " + SMJsonUtil.toJson(certResponse));
                                SMResultUtil.resultVo(cert, "0x016", certResponse.getMsg() + certResponse.getResult());

                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        SMResultUtil.resultVo(cert, "0x016", "获取业务数据失败");
                    }

                }

                @Override
                public void onError(String s) {
                    Log.d("SMCertRevokeUtil[241]", "getCertInfo()获取证书信息失败： " + s);
                    // 0x018 is shared with the getCert failures in certApplyRegister, so only the
                    // message text separates the two stages.
                    SMResultUtil.resultVo(cert, "0x018", "获取证书信息失败 "+ s);

                }
            });

        }catch (Exception e){
            e.printStackTrace();
            SMResultUtil.resultVo(cert, "0x018", "获取证书信息失败");
        }
    }

    /**
     * Builds the key-holder info and the revoke request, then calls SXCArevokeCert. 0x001 reports
     * a success reply, 0x061 an error reply or a caught exception, and 0x020 an RSA key.
     */
    public static void certRevoke(Context context,
                                   EsealModel esealModel,
                                   UserInfo userInfo,
                                   String certPin,
                                   String random,
                                   String appId,
                                   CertResultVo cert){

        Log.d("SMCertRevokeUtil[207]", "certRevoke() 传入参数： " +
                "ramdom = " + random + " businessCode=" + appId);
        // username is the container id and pin is the PIN chosen earlier, together with key
        // length, key type, company id and secret key.
        BaseMSInfo baseMSInfo = new BaseMSInfo();
        new PostModelimpl(context, userInfo.getCompanyId(), null);
        baseMSInfo.username = userInfo.getCertContainerID();
        baseMSInfo.pin = certPin;
        baseMSInfo.algLength = userInfo.getKeyLen();
        baseMSInfo.keyType = userInfo.getKeyType();
        baseMSInfo.companyId = userInfo.getCompanyId();
        baseMSInfo.secretKey = userInfo.getSecretKey();
        SXCACertRequestData sxcaCertRequestData = new SXCACertRequestData();
        // Every revoke request sends the fixed request id "0".
        sxcaCertRequestData.requestID = "0";

        // Cert type "2" maps to request type "1" and "9" maps to "0"; any other value assigns
        // nothing. getCertType() and getKeyType() must be non-null, because equals is called on
        // them before the try block.
        if (userInfo.getCertType().equals("2")){
            sxcaCertRequestData.certType = "1";
        }else if (userInfo.getCertType().equals("9")){
            sxcaCertRequestData.certType = "0";
        }
        sxcaCertRequestData.commonName = userInfo.getClientName();
        sxcaCertRequestData.random = random;
        sxcaCertRequestData.notAfter = userInfo.getCertEndDate();
        sxcaCertRequestData.organizationName = userInfo.getOrganizationName();
        sxcaCertRequestData.notBefore = userInfo.getCertStartDate();
        sxcaCertRequestData.countryName = userInfo.getCountryName();

        // SM2 sets the algorithm identifier, and RSA is rejected with 0x020 before any revoke
        // call. Any other key type sends the request without assigning an algorithm.
        if (userInfo.getKeyType().equals("SM2")) {
            sxcaCertRequestData.algorithm = "1.2.156.10197.1.301";
        }else if (userInfo.getKeyType().equals("RSA")){
            SMResultUtil.resultVo(cert, "0x020", "不支持RSA算法");
            return;
        }
        // The appId from SXCAGetBusinessData is sent as the business code.
        sxcaCertRequestData.businessCode = appId;

        Log.d("SMCertRevokeUtil[248]", "SXCArevokeCert() 传入参数： " + SMJsonUtil.toJson(sxcaCertRequestData));

        try {

            esealModel.SXCArevokeCert(baseMSInfo, sxcaCertRequestData, new SXCACertBaseListener() {
                @Override
                public void onReqSuccess(SXCACertResponseStr sxcaCertResponseStr) {
                    Log.d("SMCertRevokeUtil[254]", "SXCArevokeCert() 调用成功，返回参数： " + SMJsonUtil.toJson(sxcaCertResponseStr));
                    // The success code carries the service message as its text.
                    SMResultUtil.resultVo(cert, "0x001", sxcaCertResponseStr.getMsg());
                }

                @Override
                public void onReqError(CertResponse certResponse) {
                    Log.d("SMCertRevokeUtil[261]", "SXCArevokeCert() 调用失败，返回参数： " + SMJsonUtil.toJson(certResponse));
                    // Uses the msg field alone, while earlier stages also append the result.
                    SMResultUtil.resultVo(cert, "0x061", certResponse.msg);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();

            // Synchronous exceptions from SXCArevokeCert share 0x061 with error replies, so only
            // the fixed message text marks them.
            SMResultUtil.resultVo(cert, "0x061", "证书注销失败");
        }
    }
}
