/*
 * Implements every key, PIN, certificate, signature, envelope and symmetric operation once, with
 * the algorithm-specific primitives left to abstract methods that a subclass supplies. Local
 * operations fetch or unlock the user's entry in the KeyContainer inside a Call, and local() or
 * sync() turn any exception into a result code. Server operations build a CertRequest with
 * request(), send it with send() or call(), and write to the container only in the Reply or after
 * call() returns. A rejected request therefore leaves the stored key, PIN and certificate as they
 * were. Headers passed to storeHeaders are read by request() each time it builds a request, so
 * they apply only to requests built after that call.
 */
package quatetix.saas.mobileshield.sdk.business.utils;

import android.content.Context;
import android.os.Handler;

import com.d.a.sm4.SmCipher;
import com.google.gson.Gson;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.EncryptedContentInfo;
import org.bouncycastle.asn1.cms.EnvelopedData;
import org.bouncycastle.asn1.cms.KeyTransRecipientInfo;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;
import org.bouncycastle.util.Arrays;

import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import quatetix.saas.mobileshield.sdk.business.bean.requestbean.BusinessRequestData;
import quatetix.saas.mobileshield.sdk.business.bean.requestbean.BxCipherDecObj;
import quatetix.saas.mobileshield.sdk.business.bean.requestbean.CertBusData;
import quatetix.saas.mobileshield.sdk.business.bean.requestbean.UserInfoForP10Data;
import quatetix.saas.mobileshield.sdk.business.bean.responsebean.SocketResponseForm;
import quatetix.saas.mobileshield.sdk.business.define.BusinessModel;
import quatetix.saas.mobileshield.sdk.business.define.EncAndDec;
import quatetix.saas.mobileshield.sdk.business.listener.BXBatchEncKeyDecListener;
import quatetix.saas.mobileshield.sdk.business.listener.BaseCertListener;
import quatetix.saas.mobileshield.sdk.business.listener.BaseListener;
import quatetix.saas.mobileshield.sdk.business.listener.BatchSignListener;
import quatetix.saas.mobileshield.sdk.business.listener.SocketResponseListener;
import quatetix.saas.mobileshield.sdk.business.sync.util.SyncMobileShieldException;
import quatetix.saas.mobileshield.sdk.business.sync.util.SyncSocketRequestUtil;
import quatetix.saas.mobileshield.sdk.cert.base.bean.BaseCertRequest;
import quatetix.saas.mobileshield.sdk.cert.base.bean.BaseRequestData;
import quatetix.saas.mobileshield.sdk.cert.base.bean.CertRequest;

/**
 * The work behind every BusinessModel operation, shared by RequestMethodSM2 and RequestMethodRSA,
 * which supply the algorithm. Local work runs on the keys of the device's KeyContainer and answers
 * the listener at once; server work goes over the business socket (SocketRequestUtil, answered on
 * the caller's looper; SyncSocketRequestUtil for the sync forms) as one JSON line
 * {"Data":{companyId, secretKey, keyType, keyLen, userId, username, pin, command, certCommand,
 * appId, udid, phoneBrand, certData}}, the PIN sent as Base64(SM3(pin + userId)). Listeners get
 * the result code of the failure in onError.
 */
public abstract class RequestMethod {
    /**
     * Result code for any failure that is not a SyncMobileShieldException. It is also used for
     * input this class rejects itself, such as a batch of the wrong size or a certificate that
     * belongs to another key.
     */
    public static final String DATA_ERROR = "0x00000205";
    /**
     * Raised only by the listener forms when a local or server check fails. The sync forms return
     * false instead.
     */
    public static final String VERIFY_FAILED = "0x00000206";
    /**
     * Command for every certificate request; the action itself travels separately in certCommand.
     */
    public static final String CERT_OPERATE = "CertOperate";

    /**
     * One provider instance is handed to each BouncyCastle builder through setProvider, so the
     * builders use this object directly.
     */
    static final Provider BC = new BouncyCastleProvider();

    protected final Context mContext;
    /**
     * Each instance owns its own container; every key, PIN and certificate lookup in this class
     * goes through it.
     */
    protected final KeyContainer mContainer;
    private final Gson mGson = new Gson();
    /**
     * Null until storeHeaders is called. request() copies this reference into each request's Head
     * when it builds the request.
     */
    private Map<String, String> mHeaders;

    /** Some work that may fail. */
    protected interface Call<T> {
        /**
         * Any exception thrown here is mapped to a result code by code() or fail(), depending on
         * whether a listener or a sync caller consumes it.
         */
        T run() throws Exception;
    }

    /** What to do with the server's answer. */
    protected interface Reply {
        /**
         * Runs on the handler's thread after a successful answer. Any exception it throws is
         * caught by send() and reported through the Failure, so it never escapes into the handler.
         */
        void accept(SocketResponseForm.SocketResponseData data) throws Exception;
    }

    /** Where a failure's result code goes. */
    protected interface Failure {
        /**
         * Receives either a server result code or a local code produced by code().
         */
        void onError(String code);
    }

    /**
     * The container is created here and never replaced, so all later calls on this instance share
     * the same stored entries.
     */
    protected RequestMethod(Context context) {
        mContext = context;
        mContainer = new KeyContainer(context);
    }

    // ------------------------------------------------------------------ the algorithm
    /** The key type as the server names it ("SM2", "RSA2048"). */
    protected abstract String serverKeyType(int keyLen);

    /** A new key pair (keyType, keyLen, publicKey, privateKey set). */
    protected abstract KeyContainer.Entry newKey(int keyLen) throws Exception;

    /**
     * Used only where BouncyCastle builds signatures itself: the P10 request and the PKCS#7
     * SignerInfo.
     */
    protected abstract PrivateKey jcaPrivateKey(KeyContainer.Entry entry) throws Exception;

    /**
     * keyRequest sends the getEncoded() form of this key to the server, and csr() places it in the
     * P10.
     */
    protected abstract PublicKey jcaPublicKey(KeyContainer.Entry entry) throws Exception;

    /** The JCA signature name for P10 and PKCS#7 with the given digest. */
    protected abstract String signatureName(String hashType);

    /** Signs a prepared digest (SM2: e = SM3(Z||M); RSA: the DER DigestInfo). */
    protected abstract byte[] signDigest(KeyContainer.Entry entry, byte[] digest) throws Exception;

    /**
     * The public key arrives in container form, as returned by entry.publicKey(), not as an X.509
     * encoding.
     */
    protected abstract boolean verifyDigest(byte[] publicKey, byte[] digest, byte[] signature) throws Exception;

    /** Signs a message as the named algorithm does (SM2-SM3, RSA-SHA256 ...). */
    protected abstract byte[] signMessage(KeyContainer.Entry entry, String algorithm, byte[] data) throws Exception;

    /**
     * certVerifyMessage calls this with a null algorithm, so implementations must accept null.
     */
    protected abstract boolean verifyMessage(byte[] publicKey, String algorithm, byte[] data, byte[] signature) throws Exception;

    /** The public key of a certificate, in the form the container keeps. */
    protected abstract byte[] certPublicKey(byte[] cert) throws Exception;

    /**
     * Takes the public key in container form; encData needs only this key and no PIN.
     */
    protected abstract byte[] encrypt(byte[] publicKey, byte[] data) throws Exception;

    /**
     * Shared by three paths: direct decryption of data, unwrapping of a symmetric key in
     * decryptWithKey, and the content key of an envelope.
     */
    protected abstract byte[] decrypt(KeyContainer.Entry entry, byte[] data) throws Exception;

    /** The handler that turns the socket's answer into the listener's call on this thread. */
    protected abstract Handler newHandler(SocketResponseListener listener);

    /** The bean the socket's answer is parsed into. */
    protected abstract Class<? extends SocketResponseForm> resultBean();

    // ------------------------------------------------------------------ plumbing
    protected static String code(Exception e) {
        // A SyncMobileShieldException keeps its own result code. Every other exception collapses
        // to DATA_ERROR, and its message is not passed on to the listener.
        return e instanceof SyncMobileShieldException ? ((SyncMobileShieldException) e).getResult() : DATA_ERROR;
    }

    protected static SyncMobileShieldException fail(Exception e) {
        // An SDK exception passes through unchanged, so its code survives when sync() calls are
        // nested. Any other exception is wrapped with DATA_ERROR, keeping the cause;
        // String.valueOf turns a missing message into the text "null".
        return e instanceof SyncMobileShieldException ? (SyncMobileShieldException) e
                : new SyncMobileShieldException(DATA_ERROR, String.valueOf(e.getMessage()), e);
    }

    protected static <T> T sync(Call<T> call) throws SyncMobileShieldException {
        try {
            // Any Exception, including a runtime exception, leaves as a SyncMobileShieldException.
            return call.run();
        } catch (Exception e) {
            throw fail(e);
        }
    }

    /** Runs local work and answers the listener with its result or its failure. */
    protected static void local(BaseListener listener, Call<String> call) {
        // onSuccess is called outside the try block. An exception thrown by the listener therefore
        // goes to the caller and does not trigger a second onError call.
        String result;
        try {
            result = call.run();
        } catch (Exception e) {
            listener.onError(code(e));
            return;
        }
        listener.onSuccess(result);
    }

    protected void storeHeaders(Map<String, String> headers) {
        // The map is held by reference, so later changes to it show up in requests built
        // afterwards.
        mHeaders = headers;
    }

    protected static String b64(byte[] data) {
        return BusinessLocalPublicUtils.base64encode(data);
    }

    protected static byte[] unb64(String data) {
        return BusinessLocalPublicUtils.base64decode(data);
    }

    /** The PIN as the server keeps it: Base64(SM3(pin + userId)). */
    protected static String pinForServer(String pin, String userId) {
        // The text is turned into bytes with String.getBytes() before hashing. For example, pin
        // "1234" with userId "u1" hashes the bytes of "1234u1".
        return b64(EncAndDec.sm3Data((pin + userId).getBytes()));
    }

    protected BaseCertRequest request(String command, String certCommand, String companyId, String secretKey,
                                      int keyLen, String userId, String pin, BaseRequestData certData) {
        CertRequest request = new CertRequest();
        request.companyId = companyId;
        request.secretKey = secretKey;
        // The key type is derived from keyLen by the subclass. queryUserByUdid passes 0, so its
        // request carries whatever serverKeyType(0) returns.
        request.keyType = serverKeyType(keyLen);
        request.keyLen = keyLen;
        request.userId = userId;
        // The server receives the same value as both userId and username.
        request.username = userId;
        // A null pin stays null instead of being hashed. ResetPin, QueryUser, ServerVerify,
        // custom-certificate requests and logoutCert without a PIN all send null.
        request.pin = pin == null ? null : pinForServer(pin, userId);
        request.command = command;
        request.certCommand = certCommand;
        request.appId = BusinessLocalPublicUtils.getPackageName(mContext);
        // The device id is read with a null second argument on every request.
        request.udid = BusinessLocalPublicUtils.getId(mContext, null);
        request.phoneBrand = BusinessLocalPublicUtils.getBrandSysSdkVersion();
        request.certData = certData;
        BaseCertRequest line = new BaseCertRequest();
        line.Data = request;
        // Whatever headers were stored at build time go out with this request; if none were
        // stored, Head is null.
        line.Head = mHeaders;
        return line;
    }

    /** Sends a request on the business socket; the answer comes back on this thread's looper. */
    protected void send(BaseCertRequest request, final Failure failure, final Reply reply) {
        // The request is serialized to JSON here, at send time, and each call uses a fresh
        // SocketRequestUtil. Both callbacks of the listener are routed through the subclass's
        // newHandler.
        new SocketRequestUtil(mContext)
                .setRequestJson(mGson.toJson(request))
                .setResultBean(resultBean())
                .setHandler(newHandler(new SocketResponseListener() {
                    @Override
                    public void onSuccess(Object response) {
                        try {
                            // The answer is cast to SocketResponseForm and only its Data part is
                            // passed on. An exception from the Reply, such as a certificate that
                            // does not match in saveSignCert, is reported through code().
                            reply.accept(((SocketResponseForm) response).Data);
                        } catch (Exception e) {
                            failure.onError(code(e));
                        }
                    }

                    @Override
                    public void onError(SocketResponseForm.SocketResponseData responseData) {
                        // The server's own result code reaches the Failure unchanged.
                        failure.onError(responseData.result);
                    }
                }))
                .start();
    }

    /** Builds a request with local work, then sends it; the listener hears a local failure at once. */
    protected void send(BaseListener listener, Call<BaseCertRequest> build, Reply reply) {
        BaseCertRequest request;
        try {
            // If building fails, for example because unlock or require throws, the listener gets
            // onError and nothing is sent.
            request = build.run();
        } catch (Exception e) {
            listener.onError(code(e));
            return;
        }
        // Adapts the BaseListener to Failure so that local and server failures reach the same
        // onError.
        send(request, new Failure() {
            @Override
            public void onError(String code) {
                listener.onError(code);
            }
        }, reply);
    }

    /** Sends a request and waits for its answer. */
    protected SocketResponseForm.SocketResponseData call(BaseCertRequest request) throws SyncMobileShieldException {
        // Blocks until the answer is parsed. Unlike send(), it parses into the base
        // SocketResponseForm rather than resultBean().
        return ((SocketResponseForm) new SyncSocketRequestUtil(mContext)
                .setRequestJson(mGson.toJson(request))
                .setResultBean(SocketResponseForm.class)
                .startBusiness()).Data;
    }

    // ------------------------------------------------------------------ keys and PIN
    /** A new key for the user and its registration request (the key is stored once the server accepts it). */
    protected BaseCertRequest keyRequest(KeyContainer.Entry entry, String companyId, String secretKey, int keyLen,
                                         String label, String alias, String pin) throws Exception {
        // The label is set only on the in-memory entry and is persisted with it later by storeKey.
        entry.label = label;
        BusinessRequestData data = new BusinessRequestData();
        // The server receives the JCA getEncoded() form of the public key, not the container-form
        // string in entry.publicKey.
        data.publicKey = b64(jcaPublicKey(entry).getEncoded());
        return request("RegisterKey", null, companyId, secretKey, keyLen, alias, pin, data);
    }

    protected String storeKey(KeyContainer.Entry entry, String alias, String pin) {
        // The entry is first written to the container here, protected by pin. The return value is
        // the container-form public key, which the listeners receive.
        mContainer.create(alias, entry, pin);
        return entry.publicKey;
    }

    protected void generateKey(String companyId, String secretKey, int keyLen, String label, String alias,
                               String pin, BaseListener listener) {
        // A one-element array lets the build Call hand the new key to the Reply. Until the server
        // accepts the registration the key exists only in memory, so a rejected registration
        // stores nothing.
        final KeyContainer.Entry[] entry = new KeyContainer.Entry[1];
        send(listener, new Call<BaseCertRequest>() {
            @Override
            public BaseCertRequest run() throws Exception {
                // The key is generated inside the build step, so a generation failure is reported
                // as onError and nothing is sent.
                return keyRequest(entry[0] = newKey(keyLen), companyId, secretKey, keyLen, label, alias, pin);
            }
        }, new Reply() {
            @Override
            public void accept(SocketResponseForm.SocketResponseData data) throws Exception {
                listener.onSuccess(storeKey(entry[0], alias, pin));
            }
        });
    }

    protected String generateKeySync(String companyId, String secretKey, int keyLen, String label, String alias,
                                     String pin) throws SyncMobileShieldException {
        // The key is generated in its own sync step so that the same entry can be registered and
        // then stored once call() returns.
        KeyContainer.Entry entry = sync(new Call<KeyContainer.Entry>() {
            @Override
            public KeyContainer.Entry run() throws Exception {
                return newKey(keyLen);
            }
        });
        call(sync(new Call<BaseCertRequest>() {
            @Override
            public BaseCertRequest run() throws Exception {
                return keyRequest(entry, companyId, secretKey, keyLen, label, alias, pin);
            }
        }));
        // Reached only when call() returned without throwing, so the key is stored only after the
        // server answered.
        return storeKey(entry, alias, pin);
    }

    protected boolean checkPinSync(String alias, String pin) throws SyncMobileShieldException {
        // The result depends only on whether unlock throws; whenever this line returns, the method
        // returns true.
        mContainer.unlock(alias, pin);
        return true;
    }

    protected BaseCertRequest changePinRequest(String companyId, String secretKey, int keyLen, String alias,
                                               String oldPin, String newPin) throws Exception {
        // unlock runs before the request is built, so if it throws, nothing is sent. The old PIN
        // then also travels, hashed, as the request's pin.
        mContainer.unlock(alias, oldPin);
        BusinessRequestData data = new BusinessRequestData();
        // The new PIN is hashed with the alias, the same value that goes in userId.
        data.newPin = pinForServer(newPin, alias);
        return request("ChangePin", null, companyId, secretKey, keyLen, alias, oldPin, data);
    }

    protected void changePin(String companyId, String secretKey, int keyLen, String alias, String oldPin,
                             String newPin, BaseListener listener) {
        send(listener, new Call<BaseCertRequest>() {
            @Override
            public BaseCertRequest run() throws Exception {
                return changePinRequest(companyId, secretKey, keyLen, alias, oldPin, newPin);
            }
        }, new Reply() {
            @Override
            public void accept(SocketResponseForm.SocketResponseData data) throws Exception {
                // The local entry is re-protected only after the server accepts. require re-reads
                // the entry at answer time rather than reusing the one unlocked while building.
                mContainer.changePin(alias, mContainer.require(alias), newPin);
                listener.onSuccess(data.msg);
            }
        });
    }

    protected boolean changePinSync(String companyId, String secretKey, int keyLen, String alias, String oldPin,
                                    String newPin) throws SyncMobileShieldException {
        call(sync(new Call<BaseCertRequest>() {
            @Override
            public BaseCertRequest run() throws Exception {
                return changePinRequest(companyId, secretKey, keyLen, alias, oldPin, newPin);
            }
        }));
        // As in the listener form, the local PIN changes only after call() returns without
        // throwing.
        mContainer.changePin(alias, mContainer.require(alias), newPin);
        return true;
    }

    /** A new PIN without the old one: the server authorizes it by the company's secret key. */
    protected void reSetPin(String companyId, String secretKey, int keyLen, String alias, String newPin,
                            BaseListener listener) {
        send(listener, new Call<BaseCertRequest>() {
            @Override
            public BaseCertRequest run() throws Exception {
                // The key only has to exist; no local PIN is checked, and the request's pin is
                // null.
                mContainer.require(alias);
                BusinessRequestData data = new BusinessRequestData();
                data.newPin = pinForServer(newPin, alias);
                return request("ResetPin", null, companyId, secretKey, keyLen, alias, null, data);
            }
        }, new Reply() {
            @Override
            public void accept(SocketResponseForm.SocketResponseData data) throws Exception {
                // The entry from require is re-protected with newPin without the old PIN being
                // supplied.
                mContainer.changePin(alias, mContainer.require(alias), newPin);
                listener.onSuccess(data.msg);
            }
        });
    }

    /** The user's public key: SM2 the 64-byte point, RSA X.509, Base64; or null without a key. */
    protected String publicKey(String alias) {
        KeyContainer.Entry entry = mContainer.get(alias);
        // get returns null for an unknown alias, where require would throw.
        return entry == null ? null : entry.publicKey;
    }

    protected String requirePublicKey(String alias) throws SyncMobileShieldException {
        // A missing entry raises require's exception, and its result code reaches listeners
        // through keyExist.
        return mContainer.require(alias).publicKey;
    }

    protected void keyExist(String alias, BaseListener listener) {
        // On success the listener receives the public key; a missing key ends in onError with
        // require's code.
        local(listener, new Call<String>() {
            @Override
            public String run() throws Exception {
                return requirePublicKey(alias);
            }
        });
    }

    /** Removes the user's key (and certificate) from the container. */
    public void keyMove(String alias, String keyType, BaseListener listener) {
        local(listener, new Call<String>() {
            @Override
            public String run() throws Exception {
                // require runs first, so an unknown alias ends in onError rather than a call to
                // remove. On success the listener receives the alias.
                mContainer.require(alias);
                mContainer.remove(alias);
                return alias;
            }
        });
    }

    protected String saveSignCert(String alias, String cert) throws Exception {
        KeyContainer.Entry entry = mContainer.require(alias);
        // certPublicKey converts the certificate's key to container form so that it can be
        // compared byte for byte with the entry. Every certificate the server issues in this class
        // passes through this check before it is stored.
        if (!Arrays.areEqual(certPublicKey(unb64(cert)), entry.publicKey())) {
            throw new SyncMobileShieldException(DATA_ERROR, "the certificate is not of this user's key");
        }
        entry.signCert = cert;
        // The updated entry is written back with put, keeping the existing key and PIN protection.
        mContainer.put(alias, entry);
        return cert;
    }

    protected String readSignCert(String alias) throws SyncMobileShieldException {
        KeyContainer.Entry entry = mContainer.require(alias);
        // A key without a certificate fails with KeyContainer.CERT_NOT_EXIST rather than
        // DATA_ERROR.
        if (entry.signCert == null) {
            throw new SyncMobileShieldException(KeyContainer.CERT_NOT_EXIST, "no certificate for " + alias);
        }
        return entry.signCert;
    }

    // ------------------------------------------------------------------ CSR and certificates
    /** The subject: the first argument that is a DN ("CN=..."), else CN=alias. */
    protected static X500Name subject(String alias, String... candidates) {
        // The first argument containing "=" is taken as a complete DN. For example, subject("u1",
        // null, "x") finds no DN and gives CN=u1, while subject("u1", "CN=A,O=B") gives CN=A,O=B.
        for (String candidate : candidates) {
            if (candidate != null && candidate.contains("=")) {
                return new X500Name(candidate);
            }
        }
        return new X500Name("CN=" + alias);
    }

    protected static X500Name subject(String alias, UserInfoForP10Data info) {
        // commonName falls back to the alias, and O and C are added only when they are set, in
        // that order. For example, alias "u1", organizationName "Org" and no countryName give
        // CN=u1,O=Org.
        StringBuilder dn = new StringBuilder("CN=").append(info.commonName == null ? alias : info.commonName);
        if (info.organizationName != null) {
            dn.append(",O=").append(info.organizationName);
        }
        if (info.countryName != null) {
            dn.append(",C=").append(info.countryName);
        }
        return new X500Name(dn.toString());
    }

    /** A P10 (DER, Base64) of the user's key, signed with it. */
    protected String csr(KeyContainer.Entry entry, X500Name subject, String hashType) throws Exception {
        // signatureName(hashType) chooses the signature algorithm, and the P10 is signed with the
        // private key of the same entry it certifies.
        return b64(new JcaPKCS10CertificationRequestBuilder(subject, jcaPublicKey(entry))
                .build(new JcaContentSignerBuilder(signatureName(hashType)).setProvider(BC).build(jcaPrivateKey(entry)))
                .getEncoded());
    }

    protected String generateCSRSync(String alias, String pin, String subject, String other) throws SyncMobileShieldException {
        return sync(new Call<String>() {
            @Override
            public String run() throws Exception {
                // other serves two roles here: it is a DN candidate for the subject and also the
                // hash type passed to csr.
                return csr(mContainer.unlock(alias, pin), subject(alias, subject, other), other);
            }
        });
    }

    /** A certificate request of certCommand carrying a fresh P10 of the user's key. */
    protected BaseCertRequest p10Request(String certCommand, String companyId, String secretKey, int keyLen,
                                         String alias, String pin, X500Name subject) throws Exception {
        BusinessRequestData data = new BusinessRequestData();
        // The hash type is null, so the algorithm is whatever signatureName(null) returns. unlock
        // must succeed before anything is sent.
        data.p10 = csr(mContainer.unlock(alias, pin), subject, null);
        // certInfo carries the subject as X500Name renders it.
        data.certInfo = subject.toString();
        return request(CERT_OPERATE, certCommand, companyId, secretKey, keyLen, alias, pin, data);
    }

    /** Asks for a certificate of certCommand (a P10 goes with it) and keeps what the server issues. */
    protected void certificate(String certCommand, String companyId, String secretKey, int keyLen, String alias,
                               String pin, X500Name subject, BaseListener listener) {
        send(listener, new Call<BaseCertRequest>() {
            @Override
            public BaseCertRequest run() throws Exception {
                return p10Request(certCommand, companyId, secretKey, keyLen, alias, pin, subject);
            }
        }, new Reply() {
            @Override
            public void accept(SocketResponseForm.SocketResponseData data) throws Exception {
                // The issued certificate is checked against the user's key and stored before the
                // listener sees it.
                listener.onSuccess(saveSignCert(alias, data.signCert));
            }
        });
    }

    /** A new key, then its certificate. */
    protected void keyAndCertificate(String certCommand, String companyId, String secretKey, int keyLen, String alias,
                                     String pin, X500Name subject, BaseListener listener) {
        // The two server round trips run one after the other. The certificate request starts only
        // once the key is stored, because p10Request unlocks the key from the container. The key
        // gets no label.
        generateKey(companyId, secretKey, keyLen, null, alias, pin, new BaseListener() {
            @Override
            public void onSuccess(String publicKey) {
                certificate(certCommand, companyId, secretKey, keyLen, alias, pin, subject, listener);
            }

            @Override
            public void onError(String errorCode) {
                listener.onError(errorCode);
            }
        });
    }

    /** Binds a P10 the CA handed over: the server issues its certificate if it is of the user's key. */
    protected void importP10(String companyId, String secretKey, int keyLen, String alias, String pin, String p10,
                             BaseListener listener) {
        send(listener, new Call<BaseCertRequest>() {
            @Override
            public BaseCertRequest run() throws Exception {
                // Only the PIN is checked here. The P10 goes out as given, and its match with the
                // key is checked by saveSignCert when the certificate comes back.
                mContainer.unlock(alias, pin);
                BusinessRequestData data = new BusinessRequestData();
                data.p10 = p10;
                return request(CERT_OPERATE, "ImportP10", companyId, secretKey, keyLen, alias, pin, data);
            }
        }, new Reply() {
            @Override
            public void accept(SocketResponseForm.SocketResponseData data) throws Exception {
                listener.onSuccess(saveSignCert(alias, data.signCert));
            }
        });
    }

    /** Revokes the user's certificate on the server and drops the local copy. */
    protected void logoutCert(String certCommand, String companyId, String secretKey, int keyLen, String alias,
                              String pin, BaseListener listener) {
        send(listener, new Call<BaseCertRequest>() {
            @Override
            public BaseCertRequest run() throws Exception {
                // A null pin skips the local unlock and is sent as null; the key must still exist.
                mContainer.require(alias);
                if (pin != null) {
                    mContainer.unlock(alias, pin);
                }
                return request(CERT_OPERATE, certCommand, companyId, secretKey, keyLen, alias, pin, null);
            }
        }, new Reply() {
            @Override
            public void accept(SocketResponseForm.SocketResponseData data) throws Exception {
                KeyContainer.Entry entry = mContainer.require(alias);
                // Only the certificate is cleared; the key and its PIN stay in the container.
                entry.signCert = null;
                mContainer.put(alias, entry);
                listener.onSuccess(data.msg);
            }
        });
    }

    /** A certificate with the custom business data, for the user's registered key. */
    protected void customCertificate(String certCommand, String companyId, String secretKey, int keyLen, String alias,
                                     CertBusData busData, BaseCertListener listener) {
        try {
            // The key only has to exist: no PIN is unlocked or sent for a custom certificate.
            mContainer.require(alias);
        } catch (SyncMobileShieldException e) {
            listener.onError(e.getResult());
            return;
        }
        // The request is built outside any try block, since request() throws no checked exception.
        send(request(CERT_OPERATE, certCommand, companyId, secretKey, keyLen, alias, null, busData),
                new Failure() {
                    @Override
                    public void onError(String code) {
                        listener.onError(code);
                    }
                }, new Reply() {
                    @Override
                    public void accept(SocketResponseForm.SocketResponseData data) throws Exception {
                        // The signing certificate is checked against the key. encCert is passed on
                        // unchecked, and an absent one becomes an empty string.
                        listener.onSuccess(saveSignCert(alias, data.signCert),
                                data.encCert == null ? "" : data.encCert);
                    }
                });
    }

    protected void keyAndCustomCertificate(String companyId, String secretKey, int keyLen, String alias, String pin,
                                           CertBusData busData, BaseCertListener listener) {
        // The PIN protects the new key and goes with RegisterKey, but the custom-certificate
        // request that follows sends none.
        generateKey(companyId, secretKey, keyLen, null, alias, pin, new BaseListener() {
            @Override
            public void onSuccess(String publicKey) {
                customCertificate("GenerateCusCert", companyId, secretKey, keyLen, alias, busData, listener);
            }

            @Override
            public void onError(String errorCode) {
                listener.onError(errorCode);
            }
        });
    }

    /** The users the server has bound to this device (stateType 1: only those with a valid certificate). */
    protected void queryUserByUdid(String companyId, int stateType, String secretKey, String localUserId,
                                   BaseListener listener) {
        // keyLen is 0 and the pin is null; localUserId fills both userId and username.
        BusinessRequestData data = new BusinessRequestData();
        data.stateType = stateType;
        send(request("QueryUser", null, companyId, secretKey, 0, localUserId, null, data), new Failure() {
            @Override
            public void onError(String code) {
                listener.onError(code);
            }
        }, new Reply() {
            @Override
            public void accept(SocketResponseForm.SocketResponseData reply) throws Exception {
                // The users are serialized back to JSON for the listener; a null list becomes
                // "[]".
                listener.onSuccess(mGson.toJson(reply.users == null ? Collections.emptyList() : reply.users));
            }
        });
    }

    // ------------------------------------------------------------------ signatures
    protected String sign(String alias, String pin, byte[] digest) throws Exception {
        // The digest must already be prepared by the caller in the form signDigest expects; unlock
        // must succeed first.
        return b64(signDigest(mContainer.unlock(alias, pin), digest));
    }

    protected String signSync(String alias, String algorithm, byte[] data) throws SyncMobileShieldException {
        return sync(new Call<String>() {
            @Override
            public String run() throws Exception {
                // The entry comes from mContainer.unlocked(alias) with no PIN, unlike the other
                // signing paths.
                return b64(signMessage(mContainer.unlocked(alias), algorithm, data));
            }
        });
    }

    protected boolean localVerifySync(String alias, byte[] digest, byte[] signature) throws SyncMobileShieldException {
        return sync(new Call<Boolean>() {
            @Override
            public Boolean run() throws Exception {
                // Only the stored public key is needed, so no PIN is involved.
                return verifyDigest(mContainer.require(alias).publicKey(), digest, signature);
            }
        });
    }

    protected void localVerify(String alias, byte[] digest, byte[] signature, BaseListener listener) {
        local(listener, new Call<String>() {
            @Override
            public String run() throws Exception {
                // localVerifySync already throws SyncMobileShieldException, so its code survives;
                // a plain false becomes VERIFY_FAILED.
                if (!localVerifySync(alias, digest, signature)) {
                    throw new SyncMobileShieldException(VERIFY_FAILED, "signature does not verify");
                }
                return "true";
            }
        });
    }

    /** Verifies a message signature (SM2-SM3 / SHA256withRSA) with a certificate's key. */
    public boolean certVerifyMessage(byte[] cert, byte[] content, byte[] signature) throws Exception {
        // The certificate supplies the key after conversion to container form; the algorithm is
        // left null.
        return verifyMessage(certPublicKey(cert), null, content, signature);
    }

    protected BaseCertRequest serverVerifyRequest(String companyId, String secretKey, int keyLen, String alias,
                                                  byte[] data, byte[] signature, String algorithm) {
        BusinessRequestData request = new BusinessRequestData();
        // data and signature are sent Base64-encoded. The listener form passes the algorithm
        // "digest" and the sync form passes "message".
        request.data = b64(data);
        request.signature = b64(signature);
        request.algorithm = algorithm;
        return request("ServerVerify", null, companyId, secretKey, keyLen, alias, null, request);
    }

    protected void serverVerify(String companyId, String secretKey, int keyLen, String alias, byte[] data,
                                byte[] signature, BaseListener listener) {
        send(serverVerifyRequest(companyId, secretKey, keyLen, alias, data, signature, "digest"), new Failure() {
            @Override
            public void onError(String code) {
                listener.onError(code);
            }
        }, new Reply() {
            @Override
            public void accept(SocketResponseForm.SocketResponseData reply) throws Exception {
                // Anything other than the exact string "true" is thrown as VERIFY_FAILED, and
                // send() turns that into onError.
                if (!"true".equals(reply.verify)) {
                    throw new SyncMobileShieldException(VERIFY_FAILED, "signature does not verify");
                }
                listener.onSuccess(reply.verify);
            }
        });
    }

    protected boolean serverVerifySync(String companyId, String secretKey, int keyLen, String alias, byte[] data,
                                       byte[] signature) throws SyncMobileShieldException {
        // Unlike serverVerify, any other verify value gives false rather than an error, and the
        // data is labelled "message" rather than "digest".
        return "true".equals(call(serverVerifyRequest(companyId, secretKey, keyLen, alias, data, signature, "message")).verify);
    }

    /** PKCS#7 SignedData (DER, Base64) of data with the user's unlocked key and certificate; attached or detached. */
    protected String signPKCS7(String alias, KeyContainer.Entry entry, byte[] data, String hashType, boolean attached)
            throws Exception {
        if (entry.signCert == null) {
            // PKCS#7 needs the stored certificate as the signer's identity, so a key without one
            // fails with CERT_NOT_EXIST.
            throw new SyncMobileShieldException(KeyContainer.CERT_NOT_EXIST, "no certificate for " + alias);
        }
        // The stored Base64 DER certificate is both the SignerInfo's identifier and the only
        // certificate embedded in the output.
        X509CertificateHolder cert = new X509CertificateHolder(unb64(entry.signCert));
        CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
        generator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(
                new JcaDigestCalculatorProviderBuilder().setProvider(BC).build())
                .build(new JcaContentSignerBuilder(signatureName(hashType)).setProvider(BC).build(jcaPrivateKey(entry)), cert));
        generator.addCertificates(new JcaCertStore(Collections.singletonList(cert)));
        // With attached set to true the data is encapsulated in the SignedData; with false only
        // the signature over it is emitted.
        return b64(generator.generate(new CMSProcessableByteArray(data), attached).getEncoded());
    }

    /** Verifies a PKCS#7 SignedData: attached (content, when given, must equal it) or detached over content. */
    public boolean verifyPKCS7(byte[] p7, byte[] content) throws Exception {
        CMSSignedData signed = new CMSSignedData(p7);
        // Without encapsulated content the signature is treated as detached and re-parsed with the
        // caller's content.
        if (signed.getSignedContent() == null) {
            signed = new CMSSignedData(new CMSProcessableByteArray(content), p7);
        } else if (content != null && content.length > 0
                && !Arrays.areEqual(content, (byte[]) signed.getSignedContent().getContent())) {
            return false;
        }
        for (SignerInformation signer : signed.getSignerInfos().getSigners()) {
            // Each signer's certificate is taken from those embedded in p7, using the first match
            // for its signer id.
            @SuppressWarnings("unchecked")
            X509CertificateHolder cert = (X509CertificateHolder) signed.getCertificates().getMatches(signer.getSID())
                    .iterator().next();
            try {
                if (!signer.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider(BC).build(cert))) {
                    return false;
                }
            } catch (CMSException e) {
                // A CMSException during verification counts as a failed check; other exceptions
                // propagate to the caller.
                return false;
            }
        }
        // With no signers the loop never runs, so an empty SignerInfo set returns false rather
        // than true.
        return !signed.getSignerInfos().getSigners().isEmpty();
    }

    protected void signPKCS7(String alias, String pin, byte[] data, String hashType, boolean attached, BaseListener listener) {
        local(listener, new Call<String>() {
            @Override
            public String run() throws Exception {
                // The attached flag passes straight through; the PIN is checked by unlock before
                // any certificate or signing work.
                return signPKCS7(alias, mContainer.unlock(alias, pin), data, hashType, attached);
            }
        });
    }

    /** Signs each text (UTF-8) of the list as a message, or as PKCS#7 attached when p7. */
    protected void batchSign(String alias, String pin, List<String> data, String hashType, boolean p7,
                             BatchSignListener listener) {
        // The batch is all or nothing: the first failure reports onError, and no partial list is
        // returned.
        List<String> signatures = new ArrayList<>();
        try {
            KeyContainer.Entry entry = mContainer.unlock(alias, pin);
            // Between 1 and BATCH_SIGN_MAX_SIGN items are accepted; a null list counts as empty.
            // unlock runs before this check, so its failure is reported first.
            if (data == null || data.isEmpty() || data.size() > BusinessModel.BATCH_SIGN_MAX_SIGN) {
                throw new SyncMobileShieldException(DATA_ERROR, "1 to " + BusinessModel.BATCH_SIGN_MAX_SIGN + " items");
            }
            for (String item : data) {
                // Each item is converted with String.getBytes(). The message form passes a null
                // algorithm, and the PKCS#7 form is always attached.
                signatures.add(p7 ? signPKCS7(alias, entry, item.getBytes(), hashType, true)
                        : b64(signMessage(entry, null, item.getBytes())));
            }
        } catch (Exception e) {
            listener.onError(code(e));
            return;
        }
        // Signatures are in the same order as the input items.
        listener.onSuccess(signatures);
    }

    // ------------------------------------------------------------------ encryption
    protected byte[] encData(String alias, byte[] data) throws SyncMobileShieldException {
        return sync(new Call<byte[]>() {
            @Override
            public byte[] run() throws Exception {
                // Only the public key is needed, so no PIN is required to encrypt.
                return encrypt(mContainer.require(alias).publicKey(), data);
            }
        });
    }

    protected byte[] decData(String alias, String pin, byte[] cipher) throws SyncMobileShieldException {
        return sync(new Call<byte[]>() {
            @Override
            public byte[] run() throws Exception {
                // unlock must succeed before decryption, and any failure becomes a
                // SyncMobileShieldException through sync().
                return decrypt(mContainer.unlock(alias, pin), cipher);
            }
        });
    }

    /** A symmetric cipher: SM4, or AES when keyType is AES_SYM_KEY_TYPE; CBC with iv, else ECB; padded. */
    protected static byte[] symmetric(boolean encrypt, int keyType, int algMode, byte[] key, byte[] iv, byte[] data)
            throws Exception {
        // Any mode other than ECBModel takes the CBC path with iv. For example, CBCModel with a
        // null iv still picks the ECB variant, because cbcIv is null.
        byte[] cbcIv = algMode == BusinessModel.ECBModel ? null : iv;
        // Any keyType other than AES_SYM_KEY_TYPE falls through to SM4.
        if (keyType == BusinessModel.AES_SYM_KEY_TYPE) {
            return encrypt
                    ? (cbcIv == null ? EncAndDec.aesEncryptECB(data, key, BusinessModel.AESPKCS5Padding)
                    : EncAndDec.aesEncryptCBC(data, key, cbcIv, BusinessModel.AESPKCS5Padding))
                    : (cbcIv == null ? EncAndDec.aesDecryptECB(data, key, BusinessModel.AESPKCS5Padding)
                    : EncAndDec.aesDecryptCBC(data, key, cbcIv, BusinessModel.AESPKCS5Padding));
        }
        return EncAndDec.sm4(encrypt, true, data, key, cbcIv);
    }

    /**
     * Decrypts data sent with a symmetric key encrypted to the user's key: the key (encKey) is
     * decrypted with the private key, then the data with it. Without encData, data itself was
     * encrypted to the user's key.
     */
    protected byte[] decryptWithKey(String alias, String pin, byte[] data, byte[] encKey, byte[] encData,
                                    int keyType, int algMode, byte[] iv) throws Exception {
        // The PIN is checked before either path runs.
        KeyContainer.Entry entry = mContainer.unlock(alias, pin);
        // Both null and empty encData take the direct path; in that case encKey, keyType, algMode
        // and iv are ignored.
        if (encData == null || encData.length == 0) {
            return decrypt(entry, data);
        }
        // encKey is decrypted first, and the result is used as the symmetric key for encData.
        return symmetric(false, keyType, algMode, decrypt(entry, encKey), iv, encData);
    }

    protected void decMultipleData(String alias, String pin, List<BxCipherDecObj> items, BXBatchEncKeyDecListener listener) {
        // A null items list throws inside the try block and is reported as DATA_ERROR. The first
        // failing item aborts the batch with no partial list.
        List<String> plain = new ArrayList<>();
        try {
            for (BxCipherDecObj item : items) {
                // An item with an iv is decrypted with SM4 in CBC mode, one without in ECB mode.
                // Every item unlocks the key again through decryptWithKey.
                byte[] iv = item.iv == null ? null : unb64(item.iv);
                // data is null, so decryption relies on encKey and encData. Each plaintext is
                // Base64-encoded, and results keep the input order.
                plain.add(b64(decryptWithKey(alias, pin, null, unb64(item.encKey), unb64(item.encData),
                        BusinessModel.SM4_SYM_KEY_TYPE, iv == null ? BusinessModel.ECBModel : BusinessModel.CBCModel, iv)));
            }
        } catch (Exception e) {
            listener.onError(code(e));
            return;
        }
        listener.onSuccess(plain);
    }

    /**
     * Opens a digital envelope (GM/T 0010 / PKCS#7 EnvelopedData, DER) for the user: the content key
     * is decrypted with the private key (SM2 cipher as C1C3C2 or as the ASN.1 SM2Cipher), the
     * content with SM4 (or AES for keyType AES_SYM_KEY_TYPE); the mode is CBC with the algorithm's
     * IV, or the caller's algMode and iv when given (algMode 0 takes the envelope's). Returns
     * {key, content}.
     */
    protected byte[][] openEnvelope(String alias, String pin, byte[] envelope, int algMode, int keyType, byte[] iv)
            throws Exception {
        KeyContainer.Entry entry = mContainer.unlock(alias, pin);
        // Parses the outer ContentInfo, then its content as EnvelopedData. Only the first
        // RecipientInfo is used, and it must parse as a KeyTransRecipientInfo.
        EnvelopedData enveloped = EnvelopedData.getInstance(ContentInfo.getInstance(envelope).getContent());
        KeyTransRecipientInfo recipient = KeyTransRecipientInfo.getInstance(
                enveloped.getRecipientInfos().getObjectAt(0).toASN1Primitive());
        // The wrapped key is normalized from the ASN.1 SM2Cipher form to raw form before decrypt;
        // raw input passes through unchanged.
        byte[] key = decrypt(entry, sm2CipherToRaw(recipient.getEncryptedKey().getOctets()));
        EncryptedContentInfo content = enveloped.getEncryptedContentInfo();
        byte[] contentIv = iv;
        int mode = algMode;
        // With algMode 0 the mode comes from the envelope. If the algorithm parameters are an
        // OCTET STRING, they are the IV and the mode is CBC; absent or other parameters give ECB
        // with no IV.
        if (mode == 0) {
            boolean hasIv = content.getContentEncryptionAlgorithm().getParameters() instanceof ASN1OctetString;
            contentIv = hasIv ? ASN1OctetString.getInstance(content.getContentEncryptionAlgorithm().getParameters()).getOctets() : null;
            mode = hasIv ? BusinessModel.CBCModel : BusinessModel.ECBModel;
        }
        // The unwrapped key decrypts the content with the caller's keyType, not one read from the
        // envelope's algorithm. The key is returned alongside the content.
        return new byte[][]{key, symmetric(false, keyType, mode, key, contentIv, content.getEncryptedContent().getOctets())};
    }

    /** The ASN.1 SM2Cipher {x, y, hash, cipher} as C1||C3||C2 (SmCipher's); raw input is returned as it is. */
    protected static byte[] sm2CipherToRaw(byte[] cipher) {
        // Only input that starts with the DER SEQUENCE tag 0x30 is tried as ASN.1; empty input and
        // anything else pass through unchanged.
        if (cipher.length == 0 || cipher[0] != 0x30) {
            return cipher;
        }
        try {
            return SmCipher.fromSm2Cipher(cipher);
        } catch (Exception e) {
            // A parse failure also returns the input, so a raw cipher that happens to begin with
            // 0x30 still reaches decrypt as it was.
            return cipher;
        }
    }

    protected void envelope(String alias, String pin, byte[] envelope, int algMode, int keyType, byte[] iv,
                            boolean withKey, BaseListener listener) {
        local(listener, new Call<String>() {
            @Override
            public String run() throws Exception {
                byte[][] opened = openEnvelope(alias, pin, envelope, algMode, keyType, iv);
                // With withKey set, the result is a JSON object holding the Base64 key and Base64
                // content; without it, only the Base64 content is returned.
                return withKey ? "{\"key\":\"" + b64(opened[0]) + "\",\"data\":\"" + b64(opened[1]) + "\"}" : b64(opened[1]);
            }
        });
    }
}
