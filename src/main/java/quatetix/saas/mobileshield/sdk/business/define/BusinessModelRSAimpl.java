/*
 * Adapts the generic key, signing, certificate, PIN and decryption operations of BusinessModel to
 * RSA by handing each one to a single RequestMethodRSA built from the context. The constructor
 * captures the company id, the secret key and the app's package name. Most delegating methods
 * forward these three along with the caller's key length, key id and PIN, while the local helpers
 * forward only key material. Results mostly arrive asynchronously through the listener, but
 * verifyPKCS7 and certVerifySignature return a boolean directly, and several decryption variants
 * throw at once. LoginReturnHandler turns socket reply messages into success or error callbacks on
 * a listener.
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
import quatetix.saas.mobileshield.sdk.business.bean.responsebean.rsa.SocketResponseRSAForm;
import quatetix.saas.mobileshield.sdk.business.listener.BXBatchEncKeyDecListener;
import quatetix.saas.mobileshield.sdk.business.listener.BaseCertListener;
import quatetix.saas.mobileshield.sdk.business.listener.BaseListener;
import quatetix.saas.mobileshield.sdk.business.listener.BatchSignListener;
import quatetix.saas.mobileshield.sdk.business.listener.SocketResponseListener;
import quatetix.saas.mobileshield.sdk.business.utils.BusinessLocalPublicUtils;
import quatetix.saas.mobileshield.sdk.business.utils.RequestMethodRSA;

/**
 * Description：RSA签名
 */
public class BusinessModelRSAimpl extends BusinessModel {
    /**
     * One request object is shared by all delegating calls. It is built once from the
     * constructor's context, so every call on this instance goes through it.
     */
    private final RequestMethodRSA mRequestMethodRSA;
    private final String companyId;
    private final String packageName;
    /**
     * Not final so that updateSecretKey can replace it. Each method reads the field at call time,
     * so calls made after an update send the new key, while calls already made keep the value they
     * were given.
     */
    private String secretKey;
    /**
     * The constructor always overwrites the HashMap initializer, so this holds the caller's map,
     * which is null when the three-argument constructor is used. setHeaders applies it only before
     * keyExist, keyMove, changePin and reSetPin.
     */
    private Map<String, String> headers = new HashMap();

    public BusinessModelRSAimpl(@NonNull Context context, @NonNull String companyId,
                                @NonNull String secretKey, Map<String, String> header) {
        this.mRequestMethodRSA = new RequestMethodRSA(context);
        this.companyId = companyId;
        this.secretKey = secretKey;
        // The package name is resolved from the context once here and reused by every later
        // request, not looked up per call.
        this.packageName = BusinessLocalPublicUtils.getPackageName(context);
        this.headers = header;
    }

    /**
     * Delegates with a null header map, so the four header-applying calls pass null to setHeaders.
     */
    public BusinessModelRSAimpl(@NonNull Context context, @NonNull String companyId,
                                @NonNull String secretKey) {
        this(context, companyId, secretKey, null);
    }

    /**
     * Swaps the credential used by all later requests without rebuilding the request object. The
     * new value is stored as given, with no null or empty check.
     */
    @Keep
    public void updateSecretKey(String newSecretKey) {
        this.secretKey = newSecretKey;
    }

    /**
     * @param keyLength 密钥长度
     * @param keyId     密钥id
     * @param pin       pin码
     * @param userId    用户id
     * @param listener  结果回调
     * @throws Exception 异常统一抛出
     */
    @Override
    public void generateKey(@Size(max = 2048, min = 1024, multiple = 1024) int keyLength,
                            @NonNull String keyId, @NonNull String pin, @Nullable String userId, @NonNull BaseListener listener) throws Exception {
        // The @Size bounds on keyLength only inform lint: 1024 to 2048 in steps of 1024 allows
        // 1024 or 2048. Nothing here checks the value at run time, so any int reaches
        // generateKeyRSA. userId may be null and is passed through unchanged.
        mRequestMethodRSA.generateKeyRSA(companyId, packageName, secretKey, keyLength, userId, keyId, pin, listener);
    }

    /**
     * @param keyLength 密钥长度
     * @param keyId     密钥id
     * @param pin       pin码
     * @param subject   P10原文
     * @param alg       P10签名算法
     * @param listener  结果回调
     * @throws Exception 异常统一抛出
     */
    @Override
    public void generateCSR(@Size(max = 2048, min = 1024, multiple = 1024) int keyLength,
                            @NonNull String keyId,
                            @NonNull String pin, @NonNull String subject, @NonNull String alg, @NonNull BaseListener listener) throws Exception {
        // The argument order differs from this method's signature, since subject comes before
        // keyId and alg after pin. Keep it aligned with generateCSRRSA when editing.
        mRequestMethodRSA.generateCSRRSA(companyId, packageName, secretKey, keyLength, subject, keyId, pin, alg, listener);
    }

    @Override
    public void sign(@Size(max = 2048, min = 1024, multiple = 1024) int keyLength, @NonNull String keyId,
                     @NonNull String pin, @NonNull @Size(max = 256, min = 128, multiple = 128) byte[] digest, @NonNull BaseListener listener) throws Exception {
        // The digest annotation allows 128 or 256 bytes, the byte sizes of a 1024-bit or 2048-bit
        // key (1024 / 8 = 128, 2048 / 8 = 256). As with keyLength, the bounds are not enforced
        // here.
        mRequestMethodRSA.signRSA(companyId, packageName, secretKey, keyLength, keyId, pin, digest, listener);
    }

    @Override
    public void signPKCS7(int keyLength, @NonNull String keyId, @NonNull String pin, @NonNull byte[] data, @NonNull String algorithm, @NonNull String option, @NonNull BaseListener listener) throws Exception {
        // algorithm and option are forwarded uninterpreted. signPKCS7NoAuthContent takes identical
        // arguments and differs only in the request method it calls.
        mRequestMethodRSA.signPKCS7(companyId, packageName, secretKey, keyLength, keyId, pin, data, algorithm, option, listener);
    }

    /**
     * 传入明文，签名中不自带原文
     */
    @Override
    public void signPKCS7NoAuthContent(int keyLength, @NonNull String keyId, @NonNull String pin, @NonNull byte[] data, @NonNull String algorithm, @NonNull String option, @NonNull BaseListener listener) throws Exception {
        mRequestMethodRSA.signPKCS7NoAuthContent(companyId, packageName, secretKey, keyLength, keyId, pin, data, algorithm, option, listener);
    }

    @Override
    public boolean verifyPKCS7(@NonNull byte[] signedData, @NonNull byte[] content) throws Exception {
        // Runs synchronously, with no credentials and no listener, and returns the request
        // object's verdict directly.
        return mRequestMethodRSA.verifyPKCS7(signedData, content);
    }

    @Override
    public void localVerify(@Size(max = 2048, min = 1024, multiple = 1024) int keyLength,
                            @NonNull String keyId,
                            @NonNull @Size(max = 256, min = 32, multiple = 32) byte[] data,
                            @NonNull String publicKeyBase64, @NonNull BaseListener listener) throws Exception {
        // The public key arrives as Base64 text and is decoded before delegating. No company id,
        // package name or secret key is passed. The data annotation permits 32 to 256 bytes in
        // steps of 32.
        mRequestMethodRSA.localVerifyRSA(keyLength, keyId, data, BusinessLocalPublicUtils.base64decode(publicKeyBase64), listener);
    }

    @Override
    public void serverVerify(@Size(max = 2048, min = 1024, multiple = 1024) int keyLength,
                             @NonNull String keyId,
                             @NonNull @Size(max = 256, min = 128, multiple = 128) byte[] data,
                             @NonNull String publicKeyBase64, @NonNull BaseListener listener) throws Exception {
        // Decodes the Base64 key the same way as localVerify, but also sends the company id,
        // package name and secret key. The data annotation narrows the size to 128 or 256 bytes.
        mRequestMethodRSA.serverVerifyRSA(companyId, packageName, secretKey, keyLength, keyId, data, BusinessLocalPublicUtils.base64decode(publicKeyBase64), listener);
    }

    @Override
    public void updateCert(int keyLength, @NonNull String keyId, @NonNull String cert,
                           @NonNull BaseListener listener) throws Exception {
        // updateCert and logoutCert pass the credential triple first and keyLength after it.
        // decData, importP10 and genCert put keyLength before the credentials.
        mRequestMethodRSA.updateRSACert(companyId, packageName, secretKey, keyLength, keyId, cert, listener);
    }

    @Override
    public void logoutCert(int keyLength, @NonNull String keyId,
                           @NonNull BaseListener listener) throws Exception {
        mRequestMethodRSA.logoutRSACert(companyId, packageName, secretKey, keyLength, keyId, listener);
    }

    @Override
    public void genCertSWCA(int keyLength, @NonNull String keyId, @NonNull String cert,
                            @NonNull String swcaCertId, @NonNull BaseListener listener) throws Exception {
        // genCertSWCA and updateCertSWCA add swcaCertId after cert, while logoutCertSWCA passes
        // cert but no swcaCertId.
        mRequestMethodRSA.genRSACertSWCA(companyId, packageName, secretKey, keyLength, keyId, cert, swcaCertId, listener);
    }

    @Override
    public void updateCertSWCA(int keyLength, @NonNull String keyId, @NonNull String cert,
                               @NonNull String swcaCertId, @NonNull BaseListener listener) throws Exception {
        mRequestMethodRSA.updateRSACertSWCA(companyId, packageName, secretKey, keyLength, keyId, cert, swcaCertId, listener);
    }

    @Override
    public void logoutCertSWCA(int keyLength, @NonNull String keyId, @NonNull String cert,
                               @NonNull BaseListener listener) throws Exception {
        mRequestMethodRSA.logoutRSACertSWCA(companyId, packageName, secretKey, keyLength, keyId, cert, listener);
    }

    @Override
    public void genKeyAndCertSWCA(int keyLength, @NonNull String keyId, @NonNull String pin, @NonNull String swcaCertId, @NonNull BaseListener listener) throws Exception {
        // Unlike the other SWCA calls, this one takes a PIN and no certificate string.
        mRequestMethodRSA.genRSAKeyAndCertSWCA(companyId, packageName, secretKey, keyLength, keyId, pin, swcaCertId, listener);
    }

    @Override
    public void keyExist(int keyLength, @NonNull String keyId, @NonNull BaseListener listener) throws Exception {
        // keyExist takes keyId, companyId, secretKey and keyLength in that order, with no
        // packageName, so it does not match the other credential-bearing calls. Headers are
        // applied on the same object just before it.
        mRequestMethodRSA.setHeaders(headers).keyExist(keyId, companyId, secretKey, keyLength, listener);
    }

    @Override
    public void keyMove(String src, @NonNull String target, @NonNull BaseListener listener) throws Exception {
        // Sends no credentials or key length, only the two names, after applying the headers. src
        // is the one parameter here not marked NonNull.
        mRequestMethodRSA.setHeaders(headers).keyMove(src, target, listener);
    }

    @Override
    public void encData(int keyLength, @NonNull String keyId, @NonNull byte[] pin, @NonNull BaseListener listener) throws Exception {
        // Only keyLength, keyId and the byte array are forwarded, with no credentials. decData, by
        // contrast, sends companyId, packageName and secretKey.
        mRequestMethodRSA.encData(keyLength, keyId, pin, listener);

    }

    @Override
    public void decData(int keyLength, @NonNull String keyId, @NonNull String pin, @NonNull byte[] encryptedContent, @NonNull BaseListener listener) throws Exception {
        mRequestMethodRSA.decData(keyLength, companyId, packageName, secretKey, keyId, pin, encryptedContent, listener);
    }

    @Override
    public void decDataStartByServer(int keyLength, @NonNull String keyId, @NonNull String pin, @NonNull byte[] encryptedContent, @NonNull BaseListener listener) throws Exception {
        // Each method that throws "unsupported method." fails synchronously before any request is
        // made, so its listener is never invoked. Callers must catch the exception rather than
        // wait for a callback.
        throw new Exception("unsupported method.");
    }

    @Override
    public void decEncEnvelopeGLD(int keyLength, @NonNull String keyId, @NonNull String pin, @NonNull byte[] encryptedContent, @NonNull BaseListener listener) throws Exception {
        throw new Exception("unsupported method.");
    }

    @Override
    public void decMultipleDataGLD(int keyLength, @NonNull String keyId, @NonNull String pin, List<BxCipherDecObj> encData, @NonNull BXBatchEncKeyDecListener listener) throws Exception {
        throw new Exception("unsupported method.");
    }

    @Override
    public void decEncEnvelopeBX(int keyLength, @NonNull String keyId, @NonNull String pin, @NonNull byte[] encryptedContent, @NonNull BaseListener listener) throws Exception {
        throw new Exception("unsupported method.");
    }

    @Override
    public void decMultipleDataBX(int keyLength, @NonNull String keyId, @NonNull String pin, List<BxCipherDecObj> encData, @NonNull BXBatchEncKeyDecListener listener) throws Exception {
        throw new Exception("unsupported method.");
    }

    @Override
    public boolean certVerifySignature(byte[] cert, byte[] data, byte[] signature, int keyLength) throws Exception {
        // Synchronous like verifyPKCS7. The certificate, data and signature go to the request
        // object with keyLength last, and the boolean is returned directly.
        return mRequestMethodRSA.certVerifySignature(cert, data, signature, keyLength);
    }

    @Override
    public void batchSign(int keyLength, @NonNull String keyId,
                          @NonNull String pin, List<String> dataList, @NonNull BatchSignListener listener) throws Exception {
        // dataList is not annotated NonNull and is forwarded unchanged. Results go to a
        // BatchSignListener rather than a BaseListener, and batchSignP7 does the same with
        // algorithm and option added.
        mRequestMethodRSA.batchSignRSA(companyId, packageName, secretKey, keyLength, keyId, pin, dataList, listener);
    }

    @Override
    public void batchSignP7(int keyLength, @NonNull String keyId,
                            @NonNull String pin, List<String> dataList, @NonNull String algorithm, @NonNull String option, @NonNull BatchSignListener listener) throws Exception {
        mRequestMethodRSA.batchSignP7RSA(companyId, packageName, secretKey, keyLength, keyId, pin, dataList, algorithm, option, listener);
    }

    @Override
    public void importP10(int keyLength, @NonNull String keyId, @NonNull String pin, @NonNull String data, @NonNull BaseListener listener) throws Exception {
        // importP10, genCert and generateCert_FJJH all pass keyLength first, then the company id,
        // package name and secret key.
        mRequestMethodRSA.importP10(keyLength, companyId, packageName, secretKey, keyId, pin, data, listener);
    }

    @Override
    public void genCert(int keyLength, @NonNull String keyId, @NonNull String data, @NonNull BaseListener listener) throws Exception {
        mRequestMethodRSA.genCert(keyLength, companyId, packageName, secretKey, keyId, data, listener);
    }

    @Override
    public void generateCert_FJJH(int keyLength, @NonNull String keyId, @NonNull String pin, @NonNull UserInfoForP10Data data, @NonNull BaseListener listener) throws Exception {
        mRequestMethodRSA.genCertRSAWithP10Info(keyLength, companyId, packageName, secretKey, keyId, pin, data, listener);
    }

    @Override
    public void generateKeyCusCert(int keyLength, @NonNull String keyId, @NonNull String pin, @NonNull CertBusData data, @NonNull BaseCertListener baseCertListener) throws Exception {
        // generateKeyCusCert and updateCusCert report through a BaseCertListener, and only the
        // former takes a PIN.
        mRequestMethodRSA.generateKeyCusCert(companyId, packageName, secretKey, keyLength, keyId, pin, data, baseCertListener);
    }

    @Override
    public void updateCusCert(int keyLength, @NonNull String keyId, @NonNull CertBusData data, @NonNull BaseCertListener baseCertListener) throws Exception {
        mRequestMethodRSA.updateCusCert(companyId, packageName, secretKey, keyLength, keyId, data, baseCertListener);
    }

    @Override
    public void decDataByEncCert(int keyLength, @NonNull String keyId, @NonNull String pin, @NonNull byte[] encryptedKey, @NonNull byte[] iv, @NonNull byte[] encData, int offset, int len, @Nullable byte[] aad, @NonNull BaseListener listener) throws Exception {
        // offset and len select part of encData, and aad may be null. All of them are forwarded
        // without range checks here.
        mRequestMethodRSA.decDataByEncCert(keyLength, companyId, packageName, secretKey, keyId, pin, encryptedKey, iv, encData, offset, len, aad, listener);
    }

    @Override
    public void changePin(int keyLength, @NonNull String keyId, @NonNull String oldPin, @NonNull String newPin, @NonNull BaseListener listener) throws Exception {
        // changePin and reSetPin apply the headers first. checkPin, which also handles a PIN, does
        // not.
        mRequestMethodRSA.setHeaders(headers).changePin(keyLength, companyId, packageName, secretKey, keyId, oldPin, newPin, listener);
    }

    @Override
    public void reSetPin(int keyLength, @NonNull String keyId, @NonNull String pin, @NonNull BaseListener listener) throws Exception {
        mRequestMethodRSA.setHeaders(headers).reSetPin(keyLength, companyId, packageName, secretKey, keyId, pin, listener);
    }

    @Override
    public void checkPin(int keyLength, @NonNull String keyId, @NonNull String pin, @NonNull BaseListener listener) throws Exception {
        mRequestMethodRSA.checkRSAPIN(companyId, packageName, secretKey, keyLength, keyId, pin, listener);
    }

    @Override
    public void getPublicKey(int keyLength, @NonNull String keyId, @NonNull BaseListener listener) throws Exception {
        // getPublicKey, importLocalCert and exportLocalCert pass only the key length, key id or
        // index, data and listener, with no credentials.
        mRequestMethodRSA.getLocalPublicKey(keyLength, keyId, listener);
    }

    @Override
    public void importLocalCert(int keyLength, @NonNull String keyIndex, String signData, @NonNull BaseListener listener) throws Exception {
        mRequestMethodRSA.saveSignCert(keyLength, keyIndex, signData, listener);
    }

    @Override
    public void exportLocalCert(int keyLength, @NonNull String keyIndex, @NonNull BaseListener listener) throws Exception {
        mRequestMethodRSA.readSignCert(keyLength, keyIndex, listener);
    }


    @Override
    public void decDataAndGetEncKeyBX(@NonNull String keyId, @NonNull String pin, @NonNull byte[] sData, int keyIndex, int algorithm, byte[] backUpKey, @NonNull BaseListener listener) throws Exception {
        throw new Exception("unsupported method.");
    }

    @Override
    public void decDataAndGetEncKeyGLD(@NonNull String keyId, @NonNull String pin, @NonNull byte[] sData, int keyIndex, int algorithm, byte[] backUpKey, @NonNull BaseListener listener) throws Exception {
        throw new Exception("unsupported method.");
    }

    @Override
    public void decGBDigitalEnvelopeClient1(@NonNull String keyId, @NonNull String pin, @NonNull byte[] sData, int keyIndex, int algorithm, byte[] backUpKey, @NonNull BaseListener listener) throws Exception {
        throw new Exception("unsupported method.");
    }

    @Override
    public void decGBDigitalEnvelopeClient2(@NonNull String keyId, @NonNull String pin, @NonNull byte[] sData, int keyIndex, int algorithm, byte[] backUpKey, @NonNull BaseListener listener) throws Exception {
        throw new Exception("unsupported method.");
    }

    @Override
    public void gldEnvlopZJCA(int keyLength, @NonNull String sDCertId, @NonNull String sDPin, @NonNull byte[] bDEncData, @NonNull BaseListener listener) throws Exception {
    }

    @Override
    public void decGBDigitalEnvelopeServer(@NonNull String keyId, @NonNull String pin, @NonNull byte[] encryptedContent, @NonNull BaseListener listener) throws Exception {
        throw new Exception("unsupported method.");
    }

    @Override
    public void queryUserByUdid(int autoBind, String udid, BaseListener listener) throws Exception {
        // The argument order here is companyId, autoBind, secretKey, udid, packageName, which
        // differs from every other call. autoBind is an int forwarded unchanged.
        mRequestMethodRSA.queryUserByUdid(companyId, autoBind, secretKey, udid, packageName, listener);
    }

    /**
     * Built with the no-argument Handler constructor, so it binds to the looper of the
     * constructing thread, and listener callbacks run on that thread. Only the messages of
     * SocketRequestUtil (100001 reply, 100000 error) are acted on.
     */
    public static class LoginReturnHandler extends Handler {
        /**
         * Held weakly so that a queued message does not keep the Context alive. Once the Context
         * is collected, handleMessage drops the message and neither callback fires.
         */
        private final WeakReference<Context> mContextWeakReference;
        /**
         * Held strongly for the handler's whole lifetime, so the listener stays reachable while
         * messages are pending.
         */
        private final SocketResponseListener listener;
        private Class mObject = null;

        public LoginReturnHandler(Context context, SocketResponseListener listener) {
            this.mContextWeakReference = new WeakReference(context);
            this.listener = listener;
        }

        @Override
        public void handleMessage(Message msg) {
            Context mContext = mContextWeakReference.get();
            // A reply that arrives after the context is gone is dropped silently, and no error
            // reaches the listener.
            if (mContext == null) {
                return;
            }
            switch (msg.what) {
                case 100000:
                    // The error message already carries a SocketResponseData, which is passed to
                    // the listener as is.
                    listener.onError((SocketResponseForm.SocketResponseData) msg.obj);
                    break;
                case 100001: {
                    // SocketRequestUtil sends the reply already parsed into SocketResponseRSAForm.
                    SocketResponseRSAForm socketResponseRSAForm = (SocketResponseRSAForm) msg.obj;
                    // Calling equals on the constant means a null result takes the error branch
                    // instead of throwing. For example, a result of "0x00000001" goes to onError
                    // with that result and its msg.
                    if ("0x00000000".equals(socketResponseRSAForm.Data.result)) {
                        listener.onSuccess(socketResponseRSAForm);
                    } else {
                        // Copies only msg and result into a fresh SocketResponseData, so both
                        // error paths hand the listener the same type.
                        SocketResponseForm.SocketResponseData mSocketResponseData = new SocketResponseForm.SocketResponseData();
                        mSocketResponseData.msg = socketResponseRSAForm.Data.msg;
                        mSocketResponseData.result = socketResponseRSAForm.Data.result;
                        listener.onError(mSocketResponseData);
                    }
                }
                default:
                    break;
            }

        }
    }
}
