/*
 * Runs a mobile certificate application as a chain of asynchronous steps, each started from the
 * success callback of the step before. The steps are: get the certificate PIN, register the
 * certificate container as a user, generate a key pair, fetch a server random, fetch a business
 * appId, request the certificate, and optionally bind it to a cloud-signing service. Data moves
 * forward only through method parameters, so the UserInfo, PIN, reqTime, businessNo and the
 * CertResultVo sink travel down the whole chain and the class holds no fields. Each branch either
 * starts the next step or ends the chain by writing a code and message into CertResultVo through
 * SMResultUtil; a final success writes the signing certificate. The order matters because the
 * random and appId returned by the server become fields of the certificate request.
 */
package com.melnorix.mobilesncaapi.util;

import android.content.Context;
import android.util.Log;

import com.melnorix.mobilesncaapi.CertResultVo;
import com.melnorix.mobilesncaapi.UserInfo;
import com.melnorix.mobilesncaapi.widget.SMPinDialog;
import com.melnorix.mobilesncaapi.widget.SMPinView;

import quatetix.saas.mobileshield.sdk.business.define.BusinessModel;
import quatetix.saas.mobileshield.sdk.business.define.BusinessModelRSAimpl;
import quatetix.saas.mobileshield.sdk.business.define.BusinessModelSM2impl;
import quatetix.saas.mobileshield.sdk.business.listener.BaseListener;
import quatetix.saas.mobileshield.sdk.cert.base.bean.BaseMSInfo;
import quatetix.saas.mobileshield.sdk.cert.base.bean.CertResponse;
import quatetix.saas.mobileshield.sdk.postinfo.bean.CertInfoDataBean;
import quatetix.saas.mobileshield.sdk.postinfo.define.PostModel;
import quatetix.saas.mobileshield.sdk.postinfo.define.PostModelimpl;
import quatetix.saas.mobileshield.sdk.postinfo.listener.ICertInfoReturnListener;
import quatetix.saas.mobileshield.sdk.postinfo.listener.ILoginReturnListener;
import quatetix.saas.mobileshield.sdk.sxca.bean.SXCACertRequestData;
import quatetix.saas.mobileshield.sdk.sxca.bean.SXCACertResponseCert;
import quatetix.saas.mobileshield.sdk.sxca.bean.SXCACertResponseStr;
import quatetix.saas.mobileshield.sdk.sxca.define.EsealModel;
import quatetix.saas.mobileshield.sdk.sxca.define.EsealModelimpl;
import quatetix.saas.mobileshield.sdk.sxca.listener.SXCACertBaseListener;

/***
 * 证书申请的类
 */
public class SMCertUtil {


    /**
     * Entry point that decides where the certificate PIN comes from. When isDisplayPinBox is "10"
     * the PIN is typed twice in dialogs; any other non-null value takes the PIN from UserInfo and
     * goes straight to registration. Nothing is returned, because every later step runs in
     * callbacks and reports through resultVo.
     */
    public static void certApply(final Context context, final UserInfo user,  String reqTime, String businessNo,  final CertResultVo resultVo){
        Log.d("SMCertUtil[36]","certApply(){}");


        // Later steps check these three inputs again. Failing here reports 0x010 before any dialog
        // or network call is made.
        if ((user != null) && (reqTime != null && !reqTime.isEmpty()) && (businessNo != null && !businessNo.isEmpty())) {

            // A null flag is reported here as 0x010. Testing for null first keeps the equals calls
            // below from running on null.
            if (user.getIsDisplayPinBox() == null){
                SMResultUtil.resultVo(resultVo,"0x010","isDisplayPinBox参数为空");
            }else if (user.getIsDisplayPinBox().equals("10")) {
                // This first dialog only sets the PIN. certApplyConfirmPin then shows a second
                // dialog and compares the two entries.
                SMPinDialog pinDialog = new SMPinDialog(context);
                pinDialog.showPinDlg("设置证书密码", new SMPinView.OnResultCallBack() {
                    @Override
                    public void onResult(Integer code, String pin) {
                        // Any result code other than PIN_RESULT_OK ends the chain with 0x011.
                        if (code == SMPinView.PIN_RESULT_OK)
                            certApplyConfirmPin(context,user,pin,reqTime,businessNo,resultVo);
                        else
                            SMResultUtil.resultVo(resultVo,"0x011","取消输入证书密码");
                    }
                });
            }else {
                // On the stored-PIN path no confirmation is asked, so the UserInfo PIN is used as
                // given; a null or zero-length PIN reports 0x010.
                if (user.getPin() == null || user.getPin().length() == 0)
                    SMResultUtil.resultVo(resultVo,"0x010","证书密码为空");
                else
                    certApplyRegister(context,user.getPin(),user,reqTime,businessNo,resultVo);
            }

        }else {
            SMResultUtil.resultVo(resultVo,"0x010","user或reqTime或businessNo参数为空");
        }
    }

    /**
     * Second half of interactive PIN entry. setPin is the value from the first dialog, and
     * registration starts only when the second entry equals it exactly by String.equals. For
     * example "123456" followed by "123465" reports 0x012 and nothing is registered. A non-OK
     * result from this dialog reports 0x010, not the 0x011 used for the first dialog.
     */
    public static void certApplyConfirmPin(final Context context, final UserInfo user, final String setPin, final String reqTime, final String businessNo, final CertResultVo resultVo) {

        Log.d("SMCertUtil[69]","certApplyConfirmPin(){}");


        SMPinDialog pinDialog = new SMPinDialog(context);
        pinDialog.showPinDlg("确认证书密码", new SMPinView.OnResultCallBack() {
            @Override
            public void onResult(Integer code, String pin) {
                if (code == SMPinView.PIN_RESULT_OK) {
                    if (! pin.equals(setPin)) {
                        SMResultUtil.resultVo(resultVo,"0x012","两次密码输入不一致");
                    } else {
                        // The confirmed PIN is passed on; since it equals setPin, both hold the
                        // same text.
                        certApplyRegister(context,pin,user,reqTime,businessNo,resultVo);
                    }
                } else
                    SMResultUtil.resultVo(resultVo,"0x010","取消输入证书密码");
            }
        });

    }

    /**
     * Makes the certificate container a registered user before keys are generated in it.
     * canRegisterUser is asked first; its success leads to register, and only register's success
     * moves on to key generation. If either call returns the exact error string 0X08000000, the
     * chain continues to key generation as if that call had succeeded. Any other error string
     * reports 0x013 with the string appended.
     */
    public static void certApplyRegister(final Context context, final String certPin, final UserInfo user, final String reqTime, final String businessNo, final CertResultVo resultVo) {
       Log.d("SMCertUtil[91]","certApplyRegister(){}");


        // This method is public, so the guard runs whether or not certApply checked the inputs.
        // Failing reports 0x010 and returns before any PostModel is built.
        if (certPin == "" || certPin == null || reqTime == "" || reqTime == null || businessNo == "" || businessNo == null || user == null) {
            SMResultUtil.resultVo(resultVo,"0x010","传入参数错误");
            return;
        }


        //注册用户【注册容器】
        final PostModel postModel = new PostModelimpl(context, user.getCompanyId(),  user.getSecretKey());
        new PostModelimpl(context, user.getCompanyId(),  null);

        try {
            // The try/catch only covers exceptions thrown while starting the call. Results from
            // the server arrive later in onSuccess or onError.
            postModel.canRegisterUser(user.getCertContainerID(), new ILoginReturnListener() {
                @Override
                public void onSuccess() {
                    try {
                        //执行这个注册用户，如果返回成功才表示注册证书容器成功
                        postModel.register(user.getCertContainerID(), user.getPasswd(), user.getOrganizationName(), user.getAgentTel(), user.getEmail(), new ILoginReturnListener() {
                            @Override
                            public void onSuccess() {
                                certApplyGenerateKey(context,user,certPin,reqTime,businessNo,resultVo);  //成功后，生成密钥对
                            }

                            @Override
                            public void onError(String s) {
                                Log.d("SMCertUtil[111]","register(){}注册用户失败，返回参数："+s);
                                // The comparison is case-sensitive, so only the exact text
                                // 0X08000000 with a capital X continues the chain. Any other text,
                                // including 0x08000000 in lower case, reports 0x013.
                                if (s.equals("0X08000000")) {
                                    certApplyGenerateKey(context,user,certPin,reqTime,businessNo,resultVo);
                                    return;
                                }
                                SMResultUtil.resultVo(resultVo,"0x013", "用户注册失败:"+s);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Runs when starting register throws. The outer catch cannot see this
                        // exception because it is raised inside a callback.
                        SMResultUtil.resultVo(resultVo,"0x013", "用户注册失败");
                    }
                }

                @Override
                public void onError(String s) {
                    Log.d("SMCertUtil[148]","canRegisterUser(){}："+"无需注册用户，返回参数: "+s);
                    // Same rule as after register: 0X08000000 from the check goes straight to key
                    // generation without calling register.
                    if (s.equals("0X08000000")) {
                        certApplyGenerateKey(context,user,certPin,reqTime,businessNo,resultVo);
                        return;
                    }
                    SMResultUtil.resultVo(resultVo,"0x013","校验用户失败:"+s);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            SMResultUtil.resultVo(resultVo,"0x013", "校验用户失败");
        }
    }

    /**
     * Creates the key pair in the container under the certificate PIN, using a model chosen from
     * keyType. "SM2" and any unrecognised value use the SM2 implementation, while "RSA1024" and
     * "RSA2048" both use the RSA implementation, so the bit length comes only from keyLen. For
     * example, keyType "RSA2048" with keyLen 2048 builds BusinessModelRSAimpl and passes 2048 to
     * generateKey.
     */
    public static void certApplyGenerateKey(final Context context, final UserInfo user, final String certPin, final String reqTime, final String businessNo, final CertResultVo resultVo) {
        Log.d("SMCertUtil[160]","certApplyGenerateKey(){}");

        if (user == null || certPin == "" || certPin == null || reqTime == "" || reqTime == null || businessNo == "" || businessNo == null) {
            SMResultUtil.resultVo(resultVo,"0x010","传入参数为空");
            return;
        }

        BusinessModel businessModel = null;
        // keyType is not part of the guard above, so callers must set it before this step.
        if (user.getKeyType().equals("SM2")) {
            businessModel = new BusinessModelSM2impl(context, user.getCompanyId(),  user.getSecretKey());
        } else if (user.getKeyType().equals("RSA1024")) {
            businessModel = new BusinessModelRSAimpl(context, user.getCompanyId(),  user.getSecretKey());
        } else if (user.getKeyType().equals("RSA2048")) {
            businessModel = new BusinessModelRSAimpl(context, user.getCompanyId(),  user.getSecretKey());
        } else {
            businessModel = new BusinessModelSM2impl(context, user.getCompanyId(),  user.getSecretKey());
        }


        try {
            // The fourth argument is passed as null. On success the returned string is only logged
            // and is not passed to the next step.
            businessModel.generateKey(user.getKeyLen(), user.getCertContainerID(), certPin, null, new BaseListener() {
                @Override
                public void onSuccess(String s) {
                    Log.d("SMCertUtil[178]","generateKey(){}生成要成功，返回参数："+s);
                    certApplyGetRandom(context,user,certPin,reqTime,businessNo,resultVo);
                }

                @Override
                public void onError(String s) {
                    Log.d("SMCertUtil[184]","generateKey(){}生成密钥失败，返回参数："+s);
                    // 0x00000301 gets its own message but the same 0x014 code as other
                    // key-generation errors, so callers can tell them apart only by the message
                    // text.
                    if (s.equals("0x00000301")) {
                        SMResultUtil.resultVo(resultVo,"0x014","绑定设备超过限制，请联系管理员！"+s);
                    }else {
                        SMResultUtil.resultVo(resultVo,"0x014","生成密钥对失败："+s);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // A thrown exception reports 0x018 while a callback error reports 0x014, so this
            // step's two kinds of failure carry different codes.
            SMResultUtil.resultVo(resultVo,"0x018","生成密钥失败");
        }

    }

    /**
     * Fetches a server random using a new EsealModel. That same instance is passed on, so the
     * business-data and certificate requests go through the same object.
     */
    public static void certApplyGetRandom(final Context context, final UserInfo user, final String certPin, final String reqTime, final String businessNo, final CertResultVo resultVo) {

        Log.d("SMCertUtil[192]","certApplyGetRandom(){}");

        if (user == null || certPin == "" || certPin == null || reqTime == "" || reqTime == null || businessNo == "" || businessNo == null) {
            SMResultUtil.resultVo(resultVo,"0x010","传入参数为空");
            return;
        }



        // Built with a null second argument. The company credentials reach the server later inside
        // BaseMSInfo.
        final EsealModel esealModel = new EsealModelimpl(context, null);

        try {
            esealModel.SXCAGetServerRandom(new SXCACertBaseListener() {
                @Override
                public void onReqSuccess(final SXCACertResponseStr sxcaCertResponseStr) {

                    Log.d("SMCertUtil[201]","certApplyGetRandom(){}" + " 调用成功，返回参数：" + SMJsonUtil.toJson(sxcaCertResponseStr));
                    // Only the randomB field is carried forward; certApplyGenCert later puts it in
                    // the certificate request as random.
                    certApplyGetAppId(context, esealModel, user, certPin, sxcaCertResponseStr.randomB, reqTime, businessNo, resultVo);

                }

                @Override
                public void onReqError(CertResponse response) {

                    Log.d("SMCertUtil[206]","certApplyGetRandom(){}" + " 调用失败，返回参数："+SMJsonUtil.toJson(response));
                    // getResult is appended to the message directly, with no separator.
                    SMResultUtil.resultVo(resultVo,"0x015","生成随机数失败"+response.getResult());


                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            SMResultUtil.resultVo(resultVo,"0x015","生成随机数失败");
        }

    }

    /**
     * Copies the applicant and certificate details from UserInfo into a request object and sends
     * it to get an appId for certificate generation. The eighteen fields are checked and copied in
     * a fixed order, and the first missing one ends the chain with 0x010 naming that field. For
     * example, a UserInfo missing both LegalNumber and Agent reports only LegalNumber. businessNo
     * is not checked here but is still passed on.
     */
    public static void certApplyGetAppId(final Context context, final EsealModel esealModel, final UserInfo user, final String certPin, final String random, final String reqTime, final String businessNo, final CertResultVo resultVo) {
        Log.d("SMCertUtil[214]","certApplyGetAppId(){}" + " random："+random);


        if (certPin == "" || certPin == null || random == "" || random == null || reqTime == "" || reqTime == null || user == null) {
            SMResultUtil.resultVo(resultVo,"0x010","传入参数为空");
            return;
        }


        // Serves as the request body for SXCAGetBusinessData below and is filled one field at a
        // time.
        SXCACertResponseCert dataCert = new SXCACertResponseCert();


        if (user.getLegalNumber() == "" || user.getLegalNumber() == null) {
            SMResultUtil.resultVo(resultVo,"0x010","LegalNumber参数不能为空");
            return;
        }
        dataCert.setLegalNumber(user.getLegalNumber());
        if (user.getSubCert() == "" || user.getSubCert() == null) {
            SMResultUtil.resultVo(resultVo,"0x010","SubCert参数不能为空");
            return;
        }
        dataCert.setSubCert(user.getSubCert());

        if (user.getClientName() == "" || user.getClientName() == null) {
            SMResultUtil.resultVo(resultVo,"0x010","ClientName参数不能为空");
            return;
        }
        dataCert.setClientName(user.getClientName());

        if (user.getCountryName() == "" || user.getCountryName() == null) {
            SMResultUtil.resultVo(resultVo,"0x010","CountryName参数不能为空");
            return;
        }
        dataCert.setCountryName(user.getCountryName());


        if (user.getAgentTel() == "" || user.getAgentTel() == null) {
            SMResultUtil.resultVo(resultVo,"0x010","AgentTel参数不能为空");
            return;
        }
        dataCert.setAgentTel(user.getAgentTel());

        if (user.getAppType() == "" || user.getAppType() == null) {
            SMResultUtil.resultVo(resultVo,"0x010","AgentType参数不能为空");
            return;
        }
        dataCert.setAppType(user.getAppType());
        if (user.getCertType() == "" || user.getCertType() == null) {
            SMResultUtil.resultVo(resultVo,"0x010","CertType参数不能为空");
            return;
        }
        dataCert.setCertType(user.getCertType());

        if (user.getSource() == "" || user.getSource() == null) {
            SMResultUtil.resultVo(resultVo,"0x010","Source参数不能为空");
            return;
        }
        dataCert.setSource(user.getSource());

        if (user.getLegalPersonTel() == "" || user.getLegalPersonTel() == null) {
            SMResultUtil.resultVo(resultVo,"0x010","LegalPersonTel参数不能为空");
            return;
        }
        dataCert.setLegalPersonTel(user.getLegalPersonTel());

        if (user.getAgentNumber() == "" || user.getAgentNumber() == null) {
            SMResultUtil.resultVo(resultVo,"0x010","AgentNumber参数不能为空");
            return;
        }
        dataCert.setAgentNumber(user.getAgentNumber());

        if (user.getPaymentMode() == "" || user.getPaymentMode() == null) {
            SMResultUtil.resultVo(resultVo,"0x010","PaymentMode参数不能为空");
            return;
        }
        dataCert.setPaymentMode(user.getPaymentMode());

        if (user.getOrganizationName() == "" || user.getOrganizationName() == null) {
            SMResultUtil.resultVo(resultVo,"0x010","OrganizationName参数不能为空");
            return;
        }
        dataCert.setOrganizationName(user.getOrganizationName());
        if (user.getLegalPerson() == "" || user.getLegalPerson() == null) {
            SMResultUtil.resultVo(resultVo,"0x010","LegalPerson参数不能为空");
            return;
        }
        dataCert.setLegalPerson(user.getLegalPerson());

        if (user.getAgent() == "" || user.getAgent() == null) {
            SMResultUtil.resultVo(resultVo,"0x010","Agent参数不能为空");
            return;
        }
        dataCert.setAgent(user.getAgent());
        if (user.getSocialCreditCode() == "" || user.getSocialCreditCode() == null) {
            SMResultUtil.resultVo(resultVo,"0x010","SocialCreditCode参数不能为空");
            return;
        }
        dataCert.setSocialCreditCode(user.getSocialCreditCode());
        if (user.getCustomerType() == "" || user.getCustomerType() == null) {
            SMResultUtil.resultVo(resultVo,"0x010","CustomerType参数不能为空");
            return;
        }
        dataCert.setCustomerType(user.getCustomerType());

        if (user.getCertStartDate() == "" || user.getCertStartDate() == null) {
            SMResultUtil.resultVo(resultVo,"0x010","CertStartDate参数不能为空");
            return;
        }
        dataCert.setCertStartDate(user.getCertStartDate());


        if (user.getCertEndDate() == "" || user.getCertEndDate() == null) {
            SMResultUtil.resultVo(resultVo,"0x010","CertEndDate参数不能为空");
            return;
        }
        dataCert.setCertEndDate(user.getCertEndDate());




        Log.d("SMCertUtil[327]","SXCAGetBusinessData(){}传入参数："+SMJsonUtil.toJson(dataCert));

        try {
            esealModel.SXCAGetBusinessData(dataCert, new SXCACertBaseListener() {
                @Override
                public void onReqSuccess(SXCACertResponseStr sxcaCertResponseStr) {

                    Log.d("SMCertUtil[331]","certApplyGetAppId(){}" + " 调用成功，返回参数："+SMJsonUtil.toJson(sxcaCertResponseStr));
                    // The response's appId becomes businessCode for certificate generation, and
                    // the random from the earlier step is passed along unchanged.
                    certApplyGenCert(context, esealModel, user, certPin, random, sxcaCertResponseStr.appId, reqTime, businessNo, resultVo);

                }

                @Override
                public void onReqError(CertResponse response) {

                    Log.d("SMCertUtil[337]","certApplyGetAppId(){}"+"调用失败，返回参数："+SMJsonUtil.toJson(response));
                    SMResultUtil.resultVo(resultVo,"0x016","获取业务数据失败"+response.getResult());

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            SMResultUtil.resultVo(resultVo,"0x016", "获取业务数据失败");
        }

    }

    /**
     * Builds two request objects and asks the server to issue the certificate. BaseMSInfo carries
     * the container name, PIN, key length, key type, companyId and secretKey. SXCACertRequestData
     * carries the subject, validity dates, random and businessCode.
     */
    public static void certApplyGenCert(final Context context, EsealModel esealModel, final UserInfo user, final String pin, String random, String businessCode, final String reqTime, final String businessNo, final CertResultVo resultVo) {


        Log.d("SMCertUtil[344]","certApplyGenCert(){}"+" random:"+random+"businessCode:"+businessCode);


        if (user == null || pin == "" || pin == null || random == "" || random == null || businessCode == "" || businessCode == null || reqTime == "" || reqTime == null) {
            SMResultUtil.resultVo(resultVo,"0x010","传入参数为空");
            return;
        }


        BaseMSInfo localMSInfo = new BaseMSInfo();
        // Built with a null secret key. It is used only to read the issued certificate back from
        // the container with getCert.
        final PostModel postModel = new PostModelimpl(context, user.getCompanyId(), null);

        if (user.getCertContainerID() == "" || user.getCertContainerID() == null) {
            SMResultUtil.resultVo(resultVo,"0x010","CertContainerID参数不能为空");
            return;
        }
        localMSInfo.username = user.getCertContainerID();

        if (pin == "" || pin == null) {
            SMResultUtil.resultVo(resultVo,"0x010","certPin参数不能为空");
            return;
        }
        localMSInfo.pin = pin;

        // A keyLen of 0 is rejected; any other value is copied into algLength unchanged.
        if (user.getKeyLen() == 0) {
            SMResultUtil.resultVo(resultVo,"0x010","KeyLen参数不能为0");
            return;
        }
        localMSInfo.algLength = user.getKeyLen();

        if (user.getKeyType() == "" || user.getKeyType() == null) {
            SMResultUtil.resultVo(resultVo,"0x010","KeyType参数不能为空");
            return;
        }
        localMSInfo.keyType = user.getKeyType();

        if (user.getCompanyId() == "" || user.getCompanyId() == null) {
            SMResultUtil.resultVo(resultVo,"0x010","CompanyId参数不能为空");
            return;
        }
        localMSInfo.companyId = user.getCompanyId();


        if (user.getSecretKey() == "" || user.getSecretKey() == null) {
            SMResultUtil.resultVo(resultVo,"0x010","SecretKey参数不能为空");
            return;
        }
        localMSInfo.secretKey = user.getSecretKey();

        SXCACertRequestData sxcaRequestData = new SXCACertRequestData();

        // requestID is set to "0" for every request.
        sxcaRequestData.requestID = "0";

        // UserInfo certType "2" is sent as "1" and "9" is sent as "0". Any other value leaves
        // certType unset by this code.
        if (user.getCertType().equals("2")) {
            sxcaRequestData.certType = "1";
        } else if (user.getCertType().equals("9")) {
            sxcaRequestData.certType = "0";
        }



        if (user.getCountryName() == "" || user.getCountryName() == null) {
            SMResultUtil.resultVo(resultVo,"0x010","CountryName参数不能为空");
            return;
        }
        // commonName comes from ClientName, which certApplyGetAppId requires before this step
        // runs.
        sxcaRequestData.commonName = user.getClientName();

        if (random == "" || random == null) {
            SMResultUtil.resultVo(resultVo,"0x010","random参数不能为空");
            return;
        }
        sxcaRequestData.random = random;

        if (user.getCertStartDate() == "" || user.getCertStartDate() == null) {
            SMResultUtil.resultVo(resultVo,"0x010","CertStartDate参数不能为空");
            return;
        }
        sxcaRequestData.notBefore = user.getCertStartDate();

        if (user.getOrganizationName() == "" || user.getOrganizationName() == null) {
            SMResultUtil.resultVo(resultVo,"0x010","OrganizationName参数不能为空");
            return;
        }
        sxcaRequestData.organizationName = user.getOrganizationName();

        if (user.getCertEndDate() == "" || user.getCertEndDate() == null) {
            SMResultUtil.resultVo(resultVo,"0x010","CertEndDate参数不能为空");
            return;
        }
        sxcaRequestData.notAfter = user.getCertEndDate();

        if (user.getCountryName() == "" || user.getCountryName() == null) {
            SMResultUtil.resultVo(resultVo,"0x010","CountryName参数不能为空");
            return;
        }
        sxcaRequestData.countryName = user.getCountryName();



        // For "SM2" the algorithm identifier is set; exactly "RSA" stops the chain with 0x020.
        // Other values such as "RSA2048" pass through without this code setting algorithm.
        if (user.getKeyType().equals("SM2")) {
            sxcaRequestData.algorithm = "1.2.156.10197.1.301";
        } else if (user.getKeyType().equals("RSA")) {
            SMResultUtil.resultVo(resultVo,"0x020","不支持RSA算法");
            return;
        }
        sxcaRequestData.businessCode = businessCode;

        Log.d("SMCertUtil[448]","SXCAgenerateCert(){}"+"传入参数sxcaRequestData："+SMJsonUtil.toJson(sxcaRequestData));

        try {
            esealModel.SXCAgenerateCert(localMSInfo, sxcaRequestData, new SXCACertBaseListener() {
                @Override
                public void onReqSuccess(SXCACertResponseStr sxcaCertResponseStr) {

                    Log.d("SMCertUtil[452]","SXCAgenerateCert(){}" + " 生成证书成功，返回参数："+SMJsonUtil.toJson(sxcaCertResponseStr));

                    // On this path the response is only logged. The signCert passed on to binding
                    // is the one getCert reads from the container, looked up by container ID, key
                    // length and key type.
                    if (user.getIsBindCloudSign().equals("10")) { //从容器里提取证书
                        try {
                            postModel.getCert(user.getCertContainerID(), user.getKeyLen(), user.getKeyType(), new ICertInfoReturnListener() {
                                @Override
                                public void onSuccess(CertInfoDataBean certInfoDataBean) {

                                    Log.d("SMCertUtil[459]","获取证书成功，返回参数: "+SMJsonUtil.toJson(certInfoDataBean));
                                    Log.d("SMCertUtil[460]","获取证书成功，返回参数signCert: "+certInfoDataBean.info.signCert);
                                    certApplyBindCloudSign(context,user,certInfoDataBean.info.signCert,reqTime,businessNo,resultVo);

                                }

                                @Override
                                public void onError(String s) {

                                    Log.d("SMCertUtil[465]","获取证书失败，返回参数: "+s);
                                    // A read-back failure reports 0x018, the same code the catch
                                    // below uses.
                                    SMResultUtil.resultVo(resultVo,"0x018", "读取证书失败"+s);

                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                            SMResultUtil.resultVo(resultVo,"0x018","获取证书失败");
                        }
                    } else { //不绑定到云签名平台，直接返回
                        SMResultUtil.smApplyCertSuccessResultVo(resultVo,sxcaCertResponseStr.responseCert.getSignCert());
                    }
                }

                @Override
                public void onReqError(CertResponse response) {
                    Log.d("SMCertUtil[476]","SXCAgenerateCert(){}" + "申请证书失败，返回参数: "+SMJsonUtil.toJson(response));
                    // With binding on, the error result 0x00000057 is handled like success: the
                    // certificate is read from the container and bound. With binding off, or any
                    // other result, the chain ends with 0x019 and the result appended.
                    if (user.getIsBindCloudSign().equals("10") && response.result.equals("0x00000057")) {
                        try {
                            //从容器里提取证书
                            postModel.getCert(user.getCertContainerID(), user.getKeyLen(), user.getKeyType(), new ICertInfoReturnListener() {
                                @Override
                                public void onSuccess(CertInfoDataBean certInfoDataBean) {
                                    Log.d("SMCertUtil[483]","获取证书成功，返回Bean: "+SMJsonUtil.toJson(certInfoDataBean));
                                    certApplyBindCloudSign(context,user,certInfoDataBean.info.signCert,reqTime,businessNo,resultVo);
                                }

                                @Override
                                public void onError(String s) {
                                    Log.d("SMCertUtil[488]","获取证书失败，返回参数: "+s);
                                    SMResultUtil.resultVo(resultVo,"0x018","读取证书失败"+s);
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                            SMResultUtil.resultVo(resultVo,"0x018", "获取证书失败");
                        }
                    }  else {
                        SMResultUtil.resultVo(resultVo,"0x019","申请证书失败"+response.getResult());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            SMResultUtil.resultVo(resultVo,"0x019", "申请证书失败");
        }
    }


    /**
     * Last step of the bind path: sends the signing certificate with the user, reqTime and
     * businessNo through SMNetUtil.bindCloudSign. A head code of 10 counts as success and returns
     * the same cert string that was sent. Any other code reports 0x017 with the server's message
     * passed through unchanged.
     */
    public static void certApplyBindCloudSign(final Context context, UserInfo user, final String cert, final String reqTime, String businessNo, final CertResultVo resultVo) {
        Log.d("SMCertUtil[504]","certApplyBindCloudSign(){}"+"，传入参数 cert:  "+cert);



        SMNetUtil.bindCloudSign(context, user, cert, reqTime, businessNo, new SMNetUtil.BindCloudSignCallBack() {
            @Override
            public void onResult(BindCloudSignResponse response) {
                Log.d("SMCertUtil[509]","certApplyBindCloudSign(){}，返回参数: "+SMJsonUtil.toJson(response));
                if (response.getHead().getCode() != 10) {
                    SMResultUtil.resultVo(resultVo,"0x017",response.getHead().getMsg());
                }else {
                    SMResultUtil.smApplyCertSuccessResultVo(resultVo,cert);
                }
            }
        });


    }
}
