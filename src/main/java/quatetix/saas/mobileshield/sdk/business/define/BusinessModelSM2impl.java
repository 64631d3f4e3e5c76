/*
 * Adapts the BusinessModel operations to SM2 by passing almost every call on to one
 * RequestMethodSM2 instance, adding the company id, app package name and secret key this object
 * holds. The package name is read once when the object is built; the secret key can be swapped
 * later through updateSecretKey, and each call reads the key current at that moment. Only
 * keyExist, keyMove, changePin and reSetPin first pass the stored headers through setHeaders and
 * then call the method on the object that returns. The nested LoginReturnHandler turns socket
 * reply messages into success or error callbacks on a SocketResponseListener.
 */
package quatetix.saas.mobileshield.sdk.business.define;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.Size;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import quatetix.saas.mobileshield.sdk.business.bean.requestbean.BxCipherDecObj;
import quatetix.saas.mobileshield.sdk.business.bean.requestbean.CertBusData;
import quatetix.saas.mobileshield.sdk.business.bean.requestbean.UserInfoForP10Data;
import quatetix.saas.mobileshield.sdk.business.bean.responsebean.SocketResponseForm;
import quatetix.saas.mobileshield.sdk.business.bean.responsebean.sm2.SocketResponseSM2Form;
import quatetix.saas.mobileshield.sdk.business.listener.BXBatchEncKeyDecListener;
import quatetix.saas.mobileshield.sdk.business.listener.BaseCertListener;
import quatetix.saas.mobileshield.sdk.business.listener.BaseListener;
import quatetix.saas.mobileshield.sdk.business.listener.BatchSignListener;
import quatetix.saas.mobileshield.sdk.business.listener.SocketResponseListener;
import quatetix.saas.mobileshield.sdk.business.utils.BusinessLocalPublicUtils;
import quatetix.saas.mobileshield.sdk.business.utils.RequestMethodSM2;

/**
 * Most overrides ignore their alg argument, because the class always routes to the SM2 methods;
 * queryUserByUdid is the one call that passes alg on.
 */
public class BusinessModelSM2impl extends BusinessModel {

    /**
     * Built once in the constructor and shared by every call, so all requests from this model go
     * through the same RequestMethodSM2 object.
     */
    private final RequestMethodSM2 mRequestMethodSM2;
    /**
     * Not final so updateSecretKey can replace it; each forwarding method reads the field when it
     * runs, so only calls made after an update send the new key.
     */
    private String secretKey;
    private final String companyId;
    /**
     * Resolved from the Context in the constructor and never refreshed.
     */
    private final String packageName;

    /**
     * The constructor always assigns the map it is given, so after the three-argument constructor
     * this field holds null rather than the empty map from the initializer; it is used only as the
     * argument to setHeaders.
     */
    private Map<String, String> headers = new HashMap<>();
    // sm2 sdk units
    public BusinessModelSM2impl(@NonNull Context context, @NonNull String companyId, @NonNull String secretKey) {
        // Delegates with null headers, which the four header-using calls then pass to setHeaders.
        this(context, companyId, secretKey, null);
    }

    public BusinessModelSM2impl(@NonNull Context context, @NonNull String companyId, @NonNull String secretKey, Map<String, String> headers) {
        this.mRequestMethodSM2 =new RequestMethodSM2(context);
        this.companyId = companyId;
        this.secretKey = secretKey;
        // Looked up here once so the forwarding methods do not need the Context again.
        this.packageName = BusinessLocalPublicUtils.getPackageName(context);
        this.headers = headers;
    }


    @Keep
    public void updateSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    @Override
    public void generateKey(int alg, @NonNull String authContent, @NonNull String userId,
                            @Nullable String keyId, @NonNull BaseListener listener)
            throws Exception {
        // keyId may be null and is passed unchanged; the credentials go first, then keyId,
        // authContent and userId.
        mRequestMethodSM2.generateKeySM2(companyId, packageName, secretKey, keyId, authContent, userId, listener);
    }

    @Override
    public void generateCSR(int alg, @NonNull String keyId, @NonNull String secretKey_unuse,
                            @NonNull String authBlk, @NonNull String userId, @NonNull BaseListener listener)
            throws Exception {
        // The caller's secretKey_unuse argument is not the stored key: the field goes third, and
        // the argument is passed sixth, after keyId, while authBlk comes before keyId.
        mRequestMethodSM2.generateCSRSM2(companyId, packageName, secretKey, authBlk, keyId, secretKey_unuse, userId, listener);
    }

    @Override
    public void sign(int alg, @NonNull String authContent, @NonNull String userId, @Size(32) @NonNull byte[] signData,
                     @NonNull BaseListener listener) throws Exception {
        // signData is annotated as 32 bytes, so callers pass a fixed-length value rather than the
        // raw message; the result arrives through the listener.
        mRequestMethodSM2.signSM2(companyId, packageName, secretKey, authContent, userId, signData, listener);
    }

    @Override
    public void signPKCS7(int alg, @NonNull String authContent, @NonNull String userId, @NonNull byte[] signData,
                          @NonNull String belongType, @NonNull String extra, @NonNull BaseListener listener) throws Exception {
        // belongType and extra are passed unchanged after the data to sign.
        mRequestMethodSM2.signPKCS7(companyId, packageName, secretKey, authContent, userId, signData, belongType, extra, listener);
    }

    @Override
    public void signPKCS7NoAuthContent(int alg, @NonNull String authContent, @NonNull String userId, @NonNull byte[] signData,
                                       @NonNull String belongType, @NonNull String extra, @NonNull BaseListener listener) throws Exception{
        // Despite its name this variant still forwards authContent in the same position as
        // signPKCS7.
        mRequestMethodSM2.signPKCS7NoAuthContent(companyId, packageName, secretKey, authContent, userId, signData, belongType, extra, listener);
    }

    @Override
    public boolean verifyPKCS7(@NonNull byte[] cipherData, @NonNull byte[] cert) throws Exception {
        // Runs with no company id, package name or key and returns the result directly instead of
        // through a listener.
        return mRequestMethodSM2.verifyPKCS7(cipherData, cert);
    }

    @Override
    public void localVerify(int alg, @NonNull String publicKey, @Size(32) @NonNull byte[] originData,
                            @NonNull String signature_base64, @NonNull BaseListener listener) throws Exception {
        // The signature arrives as Base64 text and is decoded here, so RequestMethodSM2 receives
        // raw bytes; the public key string is passed as it is.
        mRequestMethodSM2.localVerifySM2(publicKey, originData, BusinessLocalPublicUtils.base64decode(signature_base64), listener);
    }

    @Override
    public void serverVerify(int alg, @NonNull String authkeyid, @Size(32) @NonNull byte[] signData,
                             @NonNull String signature, @NonNull BaseListener listener) throws Exception {
        // Same decoding as localVerify, but the check is sent with the stored credentials and the
        // server-side key id authkeyid.
        mRequestMethodSM2.serverVerifySM2(companyId, packageName, secretKey, authkeyid, signData, BusinessLocalPublicUtils.base64decode(signature), listener);
    }

    @Override
    public void updateCert(int alg, @NonNull String authBlk, @NonNull String srcUserId,
                           @NonNull BaseListener listener) throws Exception {
        // Renews the certificate for srcUserId using the stored credentials and the authBlk
        // argument.
        mRequestMethodSM2.updateSM2Cert(companyId, packageName, secretKey, authBlk, srcUserId, listener);
    }

    @Override
    public void logoutCert(int alg, @NonNull String authBlk, @NonNull BaseListener listener)
            throws Exception {
        // Takes no user id; the certificate is chosen only from authBlk and the stored
        // credentials.
        mRequestMethodSM2.logoutSM2Cert(companyId, packageName, secretKey, authBlk, listener);
    }

    @Override
    public void genCertSWCA(int alg, @NonNull String authBlk, @NonNull String secCAURL, @NonNull String srcUserId,
                            @NonNull BaseListener listener)
            throws Exception {
        // The SWCA variants pass the caller's secCAURL on with each request, so the CA address is
        // chosen per call rather than stored in this object.
        mRequestMethodSM2.genSM2CertSWCA(companyId, packageName, secretKey, authBlk, secCAURL, srcUserId, listener);
    }

    @Override
    public void updateCertSWCA(int alg, @NonNull String authBlk, @NonNull String secCAURL, @NonNull String srcUserId,
                               @NonNull BaseListener listener)
            throws Exception {
        mRequestMethodSM2.updateSM2CertSWCA(companyId, packageName, secretKey, authBlk, secCAURL, srcUserId, listener);
    }

    @Override
    public void logoutCertSWCA(int alg, @NonNull String authBlk,  @NonNull String secCAURL,
                               @NonNull BaseListener listener) throws Exception {
        mRequestMethodSM2.logoutSM2CertSWCA(companyId, packageName, secretKey, authBlk, secCAURL, listener);
    }

    @Override
    public void genKeyAndCertSWCA(int alg, @NonNull String authBlk,  @NonNull String secCAURL, @NonNull String srcUserId,
                                  @NonNull BaseListener listener)
            throws Exception {
        // Unlike genCertSWCA, this variant also creates the key before requesting the certificate
        // from secCAURL.
        mRequestMethodSM2.genSM2KeyAndCertSWCA(companyId, packageName, secretKey, authBlk, secCAURL, srcUserId,
                listener);
    }


    // SJJH
    @Override
    public void keyExist(int alg, @NonNull String userId, @NonNull BaseListener listener)
            throws Exception {
        // Headers are applied through setHeaders and the call is made on the object it returns;
        // this lookup sends no package name.
        mRequestMethodSM2.setHeaders(headers).keyExist(userId, companyId, secretKey, listener);
    }

    @Override
    public void keyMove(String source_userId, @NonNull String target_userId, @NonNull BaseListener listener)
            throws Exception {
        // Sends only the two user ids and the headers, without company id, package name or key.
        mRequestMethodSM2.setHeaders(headers).keyMove(source_userId, target_userId, listener);
    }

    @Override
    public void encData(int alg, @NonNull String userId, @NonNull byte[] data, @NonNull BaseListener listener)
            throws Exception {
        // Needs only the user id and data; no credentials are sent.
        mRequestMethodSM2.encData( userId, data, listener);
    }

    @Override
    public void decData(int alg, @NonNull String authContent, @NonNull String userId, @NonNull byte[] cipherData,
                        @NonNull BaseListener listener) throws Exception {
        // Arguments follow the common order: company id, package name, stored key, authContent,
        // userId, then the data.
        mRequestMethodSM2.decData( companyId, packageName, secretKey, authContent, userId, cipherData,
                        listener);
    }

    @Override
    public void decDataStartByServer(int alg, @NonNull String authContent, @NonNull String userId,
                                     @NonNull byte[] cipherData, @NonNull BaseListener listener) throws Exception {
        // Same arguments as decData but routed to the server-initiated decryption method.
        mRequestMethodSM2.decDataStartByServer(companyId, packageName, secretKey, authContent, userId, cipherData,
                listener);
    }

    // SM2GLD
    @Override
    public void decEncEnvelopeGLD(int alg, @NonNull String authContent, @NonNull String userId,
                                  @NonNull byte[] cipherData, @NonNull BaseListener listener) throws Exception {
        // The envelope is passed as bytes with the stored credentials and the caller's
        // authContent.
        mRequestMethodSM2.decEncEnvelopeGLD(companyId, packageName, secretKey, authContent, userId, cipherData,
                listener);
    }


    // sm2 zj
    @Override
    public void gldEnvlopZJCA(int alg, @NonNull String authContent, @NonNull String userId, @NonNull byte[] cipher,
                              @NonNull BaseListener listener) throws Exception {
        // Forwarded unchanged apart from adding the stored credentials.
        mRequestMethodSM2.gldEnvlopZJCA(companyId, packageName, secretKey, authContent, userId, cipher, listener);
    }

    // sm2 card bx
    @Override
    public void decMultipleDataGLD(int alg, @NonNull String authBlk, @NonNull String userId,
                                   List<BxCipherDecObj> lstCipherDecObj, @NonNull BXBatchEncKeyDecListener listener)
            throws Exception {
        // Calls the same decMultipleDataBX method as decMultipleDataBX below, with the same
        // arguments, so the two methods behave identically.
        mRequestMethodSM2.decMultipleDataBX(companyId, packageName, secretKey, authBlk, userId, lstCipherDecObj, listener);
    }

    @Override
    public void decEncEnvelopeBX(int alg, @NonNull String secretKey, @NonNull String userId, @NonNull byte[] cipherData,
                                 @NonNull BaseListener listener) throws Exception {
        // The parameter named secretKey hides the field: this.secretKey (the stored key) goes
        // third, and the caller's value goes fourth, where other methods pass authContent.
        mRequestMethodSM2.decDataAndGetEncKeyBX(companyId, packageName, this.secretKey, secretKey, userId, cipherData,
                listener);
    }

    @Override
    public void decMultipleDataBX(int alg, @NonNull String authBlk, @NonNull String userId,
                                  List<BxCipherDecObj> lstCipherDecObj, @NonNull BXBatchEncKeyDecListener listener)
            throws Exception {
        mRequestMethodSM2.decMultipleDataBX(companyId, packageName, secretKey, authBlk, userId, lstCipherDecObj, listener);
    }

    @Override
    public boolean certVerifySignature(byte[] beSignFile_byte, byte[] signResult, byte[] cert, int algid)
            throws Exception {
        // A static check on RequestMethodSM2 using only the three byte arrays; algid is not passed
        // on.
        return RequestMethodSM2.certVerifySignature(beSignFile_byte, signResult, cert);
    }

    @Override
    public void batchSign(int alg, @NonNull String authContent, @NonNull String userId, List<String> signdata,
                          @NonNull BatchSignListener listener) throws Exception {
        // Each list entry is one item to sign, and results come back through the
        // BatchSignListener.
        mRequestMethodSM2.batchSignSM2(companyId, packageName, secretKey, authContent, userId, signdata, listener);
    }

    @Override
    public void batchSignP7(int alg, @NonNull String authContent, @NonNull String userId, List<String> signdata,
                            @NonNull String belongType, @NonNull String serialNumber, @NonNull BatchSignListener listener)
            throws Exception {
        // Like batchSign but also forwards belongType and serialNumber for the PKCS7 output.
        mRequestMethodSM2.batchSignP7SM2(companyId, packageName, secretKey, authContent, userId, signdata, belongType,
                serialNumber, listener);
    }

    @Override
    public void importP10(int alg, @NonNull String authContent, @NonNull String userId, @NonNull String p10,
                          @NonNull BaseListener listener) throws Exception {
        // The PKCS#10 request is passed as a String, after the user id.
        mRequestMethodSM2.importP10(companyId, packageName, secretKey, authContent, userId, p10, listener);
    }

    @Override
    public void genCert(int alg, @NonNull String authContent, @NonNull String userId, @NonNull BaseListener listener)
            throws Exception {
        // Forwarded with the stored credentials; only authContent and userId come from the caller.
        mRequestMethodSM2.genCert(companyId, packageName, secretKey, authContent, userId, listener);
    }

    @Override
    public void generateCert_FJJH(int alg, @NonNull String authBlk, @NonNull String userId,
                                  @NonNull UserInfoForP10Data userInfoForP10Data, @NonNull BaseListener listener) throws Exception {
        // The subject fields for the certificate request come from userInfoForP10Data rather than
        // separate arguments.
        mRequestMethodSM2.genCertSM2WithP10Info(companyId, packageName, secretKey, authBlk, userId, userInfoForP10Data,
                listener);
    }

    @Override
    public void generateKeyCusCert(int alg, @NonNull String authContent, @NonNull String userId,
                                   @NonNull CertBusData certBusData, @NonNull BaseCertListener listener) throws Exception {
        // The result goes to a BaseCertListener rather than a BaseListener, like updateCusCert.
        mRequestMethodSM2.generateKeyAndCert(companyId, packageName, secretKey, authContent, userId, certBusData,
                listener);
    }

    @Override
    public void updateCusCert(int alg, @NonNull String authkey_id,
                              @NonNull CertBusData certBusData, @NonNull BaseCertListener listener) throws Exception {
        // Identifies the key by authkey_id instead of a user id.
        mRequestMethodSM2.updateCusCert(companyId, packageName, secretKey, authkey_id, certBusData, listener);
    }

    @Override
    public void decDataByEncCert(int alg, @NonNull String authContent, @NonNull String userId,
                                 @NonNull byte[] signCert, @NonNull byte[] encCert, @NonNull byte[] signCipher_day, int day,
                                 int offset, @Nullable byte[] extra, @NonNull BaseListener listener)
            throws Exception {
        // day, offset and the nullable extra pass straight through after the two certificates and
        // signCipher_day.
        mRequestMethodSM2.decDataByEncCert(companyId, packageName, secretKey, authContent, userId, signCert, encCert,
                signCipher_day, day, offset, extra, listener);
    }

    @Override
    public void changePin(int alg, @NonNull String authBlk, @NonNull String userId, @NonNull String tempValue,
                          @NonNull BaseListener listener) throws Exception {
        // One of the four calls that applies the stored headers before the request.
        mRequestMethodSM2.setHeaders(headers).changePin(companyId, packageName, secretKey, authBlk, userId, tempValue, listener);
    }

    @Override
    public void reSetPin(int alg, @NonNull String secretkey, @NonNull String userId, @NonNull BaseListener listener) throws Exception {
        // Two keys are sent: the stored field third and the caller's secretkey fourth; the names
        // differ only in case.
        mRequestMethodSM2.setHeaders(headers).reSetPin(companyId, packageName, secretKey, secretkey, userId, listener);
    }

    @Override
    public void checkPin(int alg, @NonNull String authBlk, @NonNull String userId, @NonNull BaseListener listener) throws Exception {
        // checkPin maps to verifySM2PIN with the stored credentials.
        mRequestMethodSM2.verifySM2PIN(companyId, packageName, secretKey, authBlk, userId, listener);
    }

    @Override
    public void getPublicKey(int alg, @NonNull String userId, @NonNull BaseListener listener) throws Exception {
        // Reads the public key for userId without any credentials.
        mRequestMethodSM2.getLocalPublicKey(userId, listener);
    }

    @Override
    public void queryUserByUdid(int alg, String userId, @NonNull BaseListener listener) throws Exception {
        // The only call that forwards alg, and it uses a different order: company id, alg, key,
        // user id, then package name.
        mRequestMethodSM2.queryUserByUdid(companyId, alg, secretKey, userId, packageName, listener);
    }

    @Override
    public void importLocalCert(int alg, @NonNull String userId, String value, @NonNull BaseListener listener) throws Exception  {
        // Stores the certificate text given in value under userId; no credentials are sent.
        mRequestMethodSM2.saveSignCert(userId, value, listener);
    }

    @Override
    public void exportLocalCert(int alg, @NonNull String userId, @NonNull BaseListener listener) throws Exception  {
        // Reads back the certificate saved under userId by importLocalCert.
        mRequestMethodSM2.readSignCert(userId, listener);
    }
    @Override
    public void decDataAndGetEncKeyBX(@NonNull String authContent, @NonNull String userId, @NonNull byte[] encData,
                                      int Alg, int version, byte[] dgstExReqData, @NonNull BaseListener listener) throws Exception {

        // This overload takes the algorithm as Alg along with version and dgstExReqData, all
        // forwarded after encData.
        mRequestMethodSM2.decDataAndGetEncKeyBX(companyId, packageName, secretKey, authContent, userId, encData, Alg, version, dgstExReqData,listener);
    }

    @Override
    public void decDataAndGetEncKeyGLD(@NonNull String authContent, @NonNull String userId, @NonNull byte[] encData,
                                       int Alg, int version, byte[] dgstExReqData, @NonNull BaseListener listener) throws Exception {
        // Same shape as the BX overload above, routed to the GLD method.
        mRequestMethodSM2.decDataAndGetEncKeyGLD(companyId, packageName, secretKey, authContent, userId, encData, Alg, version, dgstExReqData,listener);
    }
    @Override
    public void decGBDigitalEnvelopeClient1(@NonNull String authContent, @NonNull String userId, @NonNull byte[] encData,
                                            int Alg, int version, byte[] dgstExReqData, @NonNull BaseListener listener) throws Exception{
        // The two client variants take identical arguments and differ only in the RequestMethodSM2
        // method they call.
        mRequestMethodSM2.decGBDigitalEnvelopeClient1(companyId, packageName, secretKey, authContent, userId, encData, Alg, version, dgstExReqData,listener);
    }
    @Override
    public void decGBDigitalEnvelopeClient2(@NonNull String authContent, @NonNull String userId, @NonNull byte[] encData,
                                            int Alg, int version, byte[] dgstExReqData, @NonNull BaseListener listener) throws Exception {
        mRequestMethodSM2.decGBDigitalEnvelopeClient2(companyId, packageName, secretKey, authContent, userId, encData, Alg, version, dgstExReqData,listener);
    }
    @Override
    public void decGBDigitalEnvelopeServer(@NonNull String authContent, @NonNull String userId, @NonNull byte[] encData,
                                           @NonNull BaseListener listener)throws Exception {
        // The server variant takes no Alg, version or digest data.
        mRequestMethodSM2.decGBDigitalEnvelopeServer(companyId, packageName, secretKey, authContent, userId, encData,listener);
    }



    /**
     * A Handler created with the no-argument constructor is bound to the Looper of the thread that
     * builds it, so callbacks run on that thread; the Context is held weakly so a queued message
     * does not keep it alive.
     */
    public static class LoginReturnHandler extends Handler {
        private final WeakReference<Context> mContextWeakReference;
        private final SocketResponseListener listener;
        private Class mObject = null;


        public LoginReturnHandler(Context context, SocketResponseListener listener) {
            super();
            mContextWeakReference = new WeakReference<>(context);
            this.listener = listener;
        }

        @Override
        public void handleMessage(Message msg) {
            // Once the Context has been collected every message is dropped and the listener is
            // never called.
            Context ac = mContextWeakReference.get();
            if (ac != null) {
                // SocketRequestUtil sends 100001 with the parsed reply and 100000 with the error
                // data. Any other code is ignored without notifying the listener.
                switch (msg.what) {
                    case 100000:
                        listener.onError((SocketResponseForm.SocketResponseData) msg.obj);
                        break;
                    case 100001:
                        SocketResponseSM2Form socketResponseForm = (SocketResponseSM2Form) msg.obj;
                        // Only the exact string "0x00000000" counts as success; any other result,
                        // including null, goes to onError, since equals is called on the literal.
                        // Data itself must be non-null here.
                        if ("0x00000000".equals(socketResponseForm.Data.result)) {
                            listener.onSuccess(socketResponseForm);
                        } else {
                            // Copies msg and result into a plain SocketResponseData so onError
                            // receives the same type as in the 100000 case.
                            SocketResponseForm.SocketResponseData data =  new SocketResponseForm.SocketResponseData();
                            data.msg = socketResponseForm.Data.msg;
                            data.result = socketResponseForm.Data.result;
                            listener.onError(data);
                        }
                        break;
                }
            }
        }
    }
}
