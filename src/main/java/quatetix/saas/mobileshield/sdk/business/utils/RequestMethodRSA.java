/*
 * Supplies the RSA versions of the RequestMethod hooks it overrides: server key type, key
 * generation and encoding, signature naming, raw-digest and whole-message signing and verifying,
 * certificate key extraction, PKCS#1 encryption, and the response handler and bean. It also
 * exposes the public API with BusinessModelRSAimpl-style argument lists, each method forwarding to
 * an inherited flow. The overloads with a listener run their work through local or a base network
 * flow and report to it. Their throwing twins return the result directly.
 */
package quatetix.saas.mobileshield.sdk.business.utils;

import android.content.Context;
import android.os.Handler;

import org.bouncycastle.cert.X509CertificateHolder;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import quatetix.saas.mobileshield.sdk.business.bean.requestbean.CertBusData;
import quatetix.saas.mobileshield.sdk.business.bean.requestbean.UserInfoForP10Data;
import quatetix.saas.mobileshield.sdk.business.bean.responsebean.SocketResponseForm;
import quatetix.saas.mobileshield.sdk.business.bean.responsebean.rsa.SocketResponseRSAForm;
import quatetix.saas.mobileshield.sdk.business.define.BusinessModel;
import quatetix.saas.mobileshield.sdk.business.define.BusinessModelRSAimpl;
import quatetix.saas.mobileshield.sdk.business.define.EncAndDec;
import quatetix.saas.mobileshield.sdk.business.listener.BaseCertListener;
import quatetix.saas.mobileshield.sdk.business.listener.BaseListener;
import quatetix.saas.mobileshield.sdk.business.listener.BatchSignListener;
import quatetix.saas.mobileshield.sdk.business.listener.SocketResponseListener;
import quatetix.saas.mobileshield.sdk.business.sync.util.SyncMobileShieldException;

/**
 * The business model's work with RSA keys (1024 or 2048 bits; PKCS#1 v1.5 signatures and
 * encryption). Arguments follow BusinessModelRSAimpl: key length, the user (key alias), the PIN.
 */
public class RequestMethodRSA extends RequestMethod {

    public RequestMethodRSA(Context context) {
        super(context);
    }

    /**
     * Returns this so the call can be chained after the constructor.
     */
    public RequestMethodRSA setHeaders(Map<String, String> headers) {
        storeHeaders(headers);
        return this;
    }

    /**
     * Only exactly 1024 selects 1024 bits. Any other value, such as 0, 512 or 4096, becomes 2048,
     * so serverKeyType and newKey always agree on one of the two sizes.
     */
    private static int bits(int keyLen) {
        return keyLen == 1024 ? 1024 : 2048;
    }

    // ------------------------------------------------------------------ the algorithm
    @Override
    protected String serverKeyType(int keyLen) {
        return "RSA" + bits(keyLen);
    }

    /**
     * Generates a fresh pair in memory. getEncoded gives PKCS#8 for the private key and X.509
     * SubjectPublicKeyInfo for the public one, which are the forms jcaPrivateKey and publicKeyOf
     * parse back. keyLen records the rounded size, so 3072 is stored as 2048.
     */
    @Override
    protected KeyContainer.Entry newKey(int keyLen) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(bits(keyLen));
        KeyPair pair = generator.generateKeyPair();
        KeyContainer.Entry entry = new KeyContainer.Entry();
        entry.keyType = "RSA";
        entry.keyLen = bits(keyLen);
        entry.privateKey = b64(pair.getPrivate().getEncoded());
        entry.publicKey = b64(pair.getPublic().getEncoded());
        return entry;
    }

    /**
     * entry.privateKey() must yield the PKCS#8 bytes that newKey encoded; any other form makes
     * generatePrivate throw.
     */
    @Override
    protected PrivateKey jcaPrivateKey(KeyContainer.Entry entry) throws Exception {
        return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(entry.privateKey()));
    }

    @Override
    protected PublicKey jcaPublicKey(KeyContainer.Entry entry) throws Exception {
        return publicKeyOf(entry.publicKey());
    }

    /**
     * Shared by entry keys, by certificate keys from certPublicKey and by public keys passed in by
     * callers. All of these must be in X.509 SubjectPublicKeyInfo form.
     */
    private static PublicKey publicKeyOf(byte[] encoded) throws Exception {
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(encoded));
    }

    /** SHA256WITHRSA, or the digest named (SHA1, SHA-256, an OID, "RSA-SHA1") with RSA, or a full name. */
    @Override
    protected String signatureName(String hashType) {
        // Traced cases: null, empty, or any string containing "=" gives SHA256WITHRSA. "rsa-sha1"
        // becomes "SHA1" after upper-casing and removing "RSA-", then "SHA1WITHRSA". "SHA-256"
        // loses its hyphen and gives "SHA256WITHRSA". "sha256withrsa" is upper-cased and kept as
        // it is, because it already contains WITH.
        if (hashType == null || hashType.contains("=") || hashType.isEmpty()) {
            return "SHA256WITHRSA";
        }
        String name = hashType.toUpperCase(Locale.ROOT).replace("RSA-", "");
        try {
            // A dotted numeric string is treated as a digest OID and replaced by that digest's
            // algorithm name, whose hyphens are then stripped like any other name. A failed lookup
            // returns SHA256WITHRSA instead of throwing.
            if (name.matches("[0-9]+(\\.[0-9]+)+")) {
                name = MessageDigest.getInstance(EncAndDec.digestOid(name).getId(), BC).getAlgorithm();
            }
        } catch (Exception e) {
            return "SHA256WITHRSA";
        }
        name = name.replace("-", "");
        return name.contains("WITH") ? name : name + "WITHRSA";
    }

    @Override
    protected byte[] signDigest(KeyContainer.Entry entry, byte[] digest) throws Exception {
        // NONEWITHRSA applies PKCS#1 v1.5 padding to the bytes as given, without hashing, so
        // digest must already be the DER DigestInfo. Its length is limited to the key size in
        // bytes minus 11: 117 bytes for 1024 bits and 245 for 2048.
        Signature signature = Signature.getInstance("NONEWITHRSA", BC);
        signature.initSign(jcaPrivateKey(entry));
        signature.update(digest);
        return signature.sign();
    }

    /**
     * Checks a signature made by signDigest, using the same unhashed scheme over the caller's
     * DigestInfo bytes.
     */
    @Override
    protected boolean verifyDigest(byte[] publicKey, byte[] digest, byte[] signature) throws Exception {
        return verify("NONEWITHRSA", publicKey, digest, signature);
    }

    /**
     * Unlike signDigest, here the provider hashes data itself with the algorithm that
     * signatureName resolves; for example, "RSA-SHA1" signs with SHA1WITHRSA.
     */
    @Override
    protected byte[] signMessage(KeyContainer.Entry entry, String algorithm, byte[] data) throws Exception {
        Signature signature = Signature.getInstance(signatureName(algorithm), BC);
        signature.initSign(jcaPrivateKey(entry));
        signature.update(data);
        return signature.sign();
    }

    @Override
    protected boolean verifyMessage(byte[] publicKey, String algorithm, byte[] data, byte[] signature) throws Exception {
        return verify(signatureName(algorithm), publicKey, data, signature);
    }

    /**
     * A signature that does not match returns false. An unparseable key or an unknown algorithm
     * name throws instead.
     */
    private static boolean verify(String algorithm, byte[] publicKey, byte[] data, byte[] signature) throws Exception {
        Signature verifier = Signature.getInstance(algorithm, BC);
        verifier.initVerify(publicKeyOf(publicKey));
        verifier.update(data);
        return verifier.verify(signature);
    }

    /**
     * Returns the DER SubjectPublicKeyInfo, the same form publicKeyOf reads, so a certificate's
     * key can feed the verify paths.
     */
    @Override
    protected byte[] certPublicKey(byte[] cert) throws Exception {
        return new X509CertificateHolder(cert).getSubjectPublicKeyInfo().getEncoded();
    }

    /**
     * Both directions go through EncAndDec with PKCS#1 padding. decrypt hands it the entry's
     * private key bytes rather than a JCA key.
     */
    @Override
    protected byte[] encrypt(byte[] publicKey, byte[] data) throws Exception {
        return EncAndDec.rsaPublicKeyEncrypt(data, publicKey, BusinessModel.RSAPKCS1Padding);
    }

    @Override
    protected byte[] decrypt(KeyContainer.Entry entry, byte[] data) throws Exception {
        return EncAndDec.rsaPrivateKeyDecrypt(data, entry.privateKey(), BusinessModel.RSAPKCS1Padding);
    }

    /**
     * Pairs RSA server replies with BusinessModelRSAimpl's handler and with the RSA response form
     * class.
     */
    @Override
    protected Handler newHandler(SocketResponseListener listener) {
        return new BusinessModelRSAimpl.LoginReturnHandler(mContext, listener);
    }

    @Override
    protected Class<? extends SocketResponseForm> resultBean() {
        return SocketResponseRSAForm.class;
    }

    // ------------------------------------------------------------------ keys and PIN
    public void generateKeyRSA(String companyId, String packageName, String secretKey, int keyLen, String label,
                               String userId, String pin, BaseListener listener) {
        // Passes companyId, secretKey, keyLen, label, userId and pin to the inherited generateKey
        // flow. The sync overload returns the base's String result.
        generateKey(companyId, secretKey, keyLen, label, userId, pin, listener);
    }

    public String generateKeyRSA(String companyId, String packageName, String secretKey, int keyLen, String label,
                                 String userId, String pin) throws SyncMobileShieldException {
        return generateKeySync(companyId, secretKey, keyLen, label, userId, pin);
    }

    public void checkRSAPIN(String companyId, String packageName, String secretKey, int keyLen, String userId, String pin,
                            BaseListener listener) {
        // The PIN check runs locally, and the listener gets the boolean as the string "true" or
        // "false".
        local(listener, new Call<String>() {
            @Override
            public String run() throws Exception {
                return String.valueOf(checkPinSync(userId, pin));
            }
        });
    }

    public boolean checkRSAPIN(String companyId, String packageName, String secretKey, int keyLen, String userId,
                               String pin) throws SyncMobileShieldException {
        return checkPinSync(userId, pin);
    }

    public void changePin(int keyLen, String companyId, String packageName, String secretKey, String userId,
                          String oldPin, String newPin, BaseListener listener) {
        changePin(companyId, secretKey, keyLen, userId, oldPin, newPin, listener);
    }

    public boolean changePin(int keyLen, String companyId, String packageName, String secretKey, String userId,
                             String oldPin, String newPin) throws SyncMobileShieldException {
        return changePinSync(companyId, secretKey, keyLen, userId, oldPin, newPin);
    }

    public void reSetPin(int keyLen, String companyId, String packageName, String secretKey, String userId, String pin,
                         BaseListener listener) {
        reSetPin(companyId, secretKey, keyLen, userId, pin, listener);
    }

    public void keyExist(String userId, String companyId, String secretKey, int keyLen, BaseListener listener) {
        keyExist(userId, listener);
    }

    /**
     * Returns the result of publicKey(userId), while getLocalPublicKey below goes through
     * requirePublicKey.
     */
    public String keyExist(String userId, String companyId, String secretKey, int keyLen) {
        return publicKey(userId);
    }

    public void getLocalPublicKey(int keyLen, String userId, BaseListener listener) {
        local(listener, new Call<String>() {
            @Override
            public String run() throws Exception {
                return requirePublicKey(userId);
            }
        });
    }

    public String getLocalPublicKey(int keyLen, String userId) throws SyncMobileShieldException {
        return requirePublicKey(userId);
    }

    public void saveSignCert(int keyLen, String userId, String cert, BaseListener listener) {
        local(listener, new Call<String>() {
            @Override
            public String run() throws Exception {
                return saveSignCert(userId, cert);
            }
        });
    }

    public void readSignCert(int keyLen, String userId, BaseListener listener) {
        local(listener, new Call<String>() {
            @Override
            public String run() throws Exception {
                return readSignCert(userId);
            }
        });
    }

    public void queryUserByUdid(String companyId, int stateType, String secretKey, String userId, String packageName,
                                BaseListener listener) {
        queryUserByUdid(companyId, stateType, secretKey, userId, listener);
    }

    // ------------------------------------------------------------------ CSR and certificates
    public void generateCSRRSA(String companyId, String packageName, String secretKey, int keyLen, String subject,
                               String userId, String pin, String algorithm, BaseListener listener) {
        local(listener, new Call<String>() {
            @Override
            public String run() throws Exception {
                return generateCSRSync(userId, pin, subject, algorithm);
            }
        });
    }

    public String generateCSRRSA(String companyId, String packageName, String secretKey, int keyLen, String label,
                                 String userId, String pin, String subject) throws SyncMobileShieldException {
        // Passes a null algorithm, whereas the async overload forwards the caller's algorithm.
        return generateCSRSync(userId, pin, subject, null);
    }

    public void genCert(int keyLen, String companyId, String packageName, String secretKey, String userId, String pin,
                        BaseListener listener) {
        // The certificate requests differ in the operation name passed to the inherited
        // certificate flow (GenerateCert, UpdateCert and the SWCA variants). They also differ in
        // the subject: subject(userId) alone, or extended with P10 info or certInfo.
        certificate("GenerateCert", companyId, secretKey, keyLen, userId, pin, subject(userId), listener);
    }

    public void genCertRSAWithP10Info(int keyLen, String companyId, String packageName, String secretKey, String userId,
                                      String pin, UserInfoForP10Data info, BaseListener listener) {
        certificate("GenerateCert", companyId, secretKey, keyLen, userId, pin, subject(userId, info), listener);
    }

    public void updateRSACert(String companyId, String packageName, String secretKey, int keyLen, String userId,
                              String pin, BaseListener listener) {
        certificate("UpdateCert", companyId, secretKey, keyLen, userId, pin, subject(userId), listener);
    }

    public void logoutRSACert(String companyId, String packageName, String secretKey, int keyLen, String userId,
                              BaseListener listener) {
        // The plain logout passes a null PIN, while logoutRSACertSWCA forwards the caller's PIN.
        logoutCert("LogoutCert", companyId, secretKey, keyLen, userId, null, listener);
    }

    public void genRSACertSWCA(String companyId, String packageName, String secretKey, int keyLen, String userId,
                               String pin, String certInfo, BaseListener listener) {
        certificate("GenerateCertSWCA", companyId, secretKey, keyLen, userId, pin, subject(userId, certInfo), listener);
    }

    public void updateRSACertSWCA(String companyId, String packageName, String secretKey, int keyLen, String userId,
                                  String pin, String certInfo, BaseListener listener) {
        certificate("UpdateCertSWCA", companyId, secretKey, keyLen, userId, pin, subject(userId, certInfo), listener);
    }

    public void logoutRSACertSWCA(String companyId, String packageName, String secretKey, int keyLen, String userId,
                                  String pin, BaseListener listener) {
        logoutCert("LogoutCertSWCA", companyId, secretKey, keyLen, userId, pin, listener);
    }

    public void genRSAKeyAndCertSWCA(String companyId, String packageName, String secretKey, int keyLen, String userId,
                                     String pin, String certInfo, BaseListener listener) {
        // Goes through keyAndCertificate rather than certificate, with the same operation name and
        // subject as genRSACertSWCA.
        keyAndCertificate("GenerateCertSWCA", companyId, secretKey, keyLen, userId, pin, subject(userId, certInfo), listener);
    }

    public void importP10(int keyLen, String companyId, String packageName, String secretKey, String userId, String pin,
                          String p10, BaseListener listener) {
        importP10(companyId, secretKey, keyLen, userId, pin, p10, listener);
    }

    public void generateKeyCusCert(String companyId, String packageName, String secretKey, int keyLen, String userId,
                                   String pin, CertBusData busData, BaseCertListener listener) {
        keyAndCustomCertificate(companyId, secretKey, keyLen, userId, pin, busData, listener);
    }

    public void updateCusCert(String companyId, String packageName, String secretKey, int keyLen, String userId,
                              CertBusData busData, BaseCertListener listener) {
        customCertificate("UpdateCusCert", companyId, secretKey, keyLen, userId, busData, listener);
    }

    // ------------------------------------------------------------------ signatures
    /** Signs a DER DigestInfo (hashDataAndEncodeHashAlg) with PKCS#1 v1.5. */
    public void signRSA(String companyId, String packageName, String secretKey, int keyLen, String userId, String pin,
                        byte[] digestInfo, BaseListener listener) {
        local(listener, new Call<String>() {
            @Override
            public String run() throws Exception {
                return sign(userId, pin, digestInfo);
            }
        });
    }

    /** Signs data with the named algorithm (RSA-SHA256 ...) with the key its PIN unlocked earlier. */
    public String signRSASync(String companyId, String packageName, String secretKey, int keyLen, String userId,
                              String algorithm, byte[] data) throws SyncMobileShieldException {
        return signSync(userId, algorithm, data);
    }

    public void localVerifyRSA(int keyLen, String userId, byte[] digestInfo, byte[] signature, BaseListener listener) {
        localVerify(userId, digestInfo, signature, listener);
    }

    /** Verifies a signature of signRSASync (SHA256withRSA over data). */
    public boolean localVerifyRSA(int keyLen, String userId, byte[] data, byte[] signature) throws SyncMobileShieldException {
        return sync(new Call<Boolean>() {
            @Override
            public Boolean run() throws Exception {
                // A null algorithm resolves to SHA256WITHRSA in signatureName, so a signature made
                // with SHA1WITHRSA returns false here.
                return verifyMessage(mContainer.require(userId).publicKey(), null, data, signature);
            }
        });
    }

    public void serverVerifyRSA(String companyId, String packageName, String secretKey, int keyLen, String userId,
                                byte[] digestInfo, byte[] signature, BaseListener listener) {
        serverVerify(companyId, secretKey, keyLen, userId, digestInfo, signature, listener);
    }

    public boolean serverVerifyRSA(String companyId, String packageName, String secretKey, int keyLen, String userId,
                                   byte[] data, byte[] signature) throws SyncMobileShieldException {
        return serverVerifySync(companyId, secretKey, keyLen, userId, data, signature);
    }

    /** Verifies a SHA256withRSA signature of data with the certificate's key. */
    public boolean certVerifySignature(byte[] cert, byte[] data, byte[] signature, int keyLen) throws Exception {
        return certVerifyMessage(cert, data, signature);
    }

    public void signPKCS7(String companyId, String packageName, String secretKey, int keyLen, String userId, String pin,
                          byte[] data, String hashType, String option, BaseListener listener) {
        // The two PKCS#7 calls differ only in the boolean given to signPKCS7: true here, false in
        // signPKCS7NoAuthContent.
        signPKCS7(userId, pin, data, hashType, true, listener);
    }

    public void signPKCS7NoAuthContent(String companyId, String packageName, String secretKey, int keyLen, String userId,
                                       String pin, byte[] data, String hashType, String option, BaseListener listener) {
        signPKCS7(userId, pin, data, hashType, false, listener);
    }

    public void batchSignRSA(String companyId, String packageName, String secretKey, int keyLen, String userId, String pin,
                             List<String> data, BatchSignListener listener) {
        // Plain batch signing passes a null hash type and false, while the P7 variant forwards
        // hashType and true.
        batchSign(userId, pin, data, null, false, listener);
    }

    public void batchSignP7RSA(String companyId, String packageName, String secretKey, int keyLen, String userId,
                               String pin, List<String> data, String hashType, String option, BatchSignListener listener) {
        batchSign(userId, pin, data, hashType, true, listener);
    }

    // ------------------------------------------------------------------ encryption
    public void encData(int keyLen, String userId, byte[] data, BaseListener listener) {
        local(listener, new Call<String>() {
            @Override
            public String run() throws Exception {
                // The listener receives a string, so the async encData and decData pass their byte
                // results through b64. The sync overloads return the raw bytes.
                return b64(encData(userId, data));
            }
        });
    }

    public byte[] encData(int keyLen, String userId, byte[] data) throws SyncMobileShieldException {
        return encData(userId, data);
    }

    public void decData(int keyLen, String companyId, String packageName, String secretKey, String userId, String pin,
                        byte[] cipher, BaseListener listener) {
        local(listener, new Call<String>() {
            @Override
            public String run() throws Exception {
                return b64(decData(userId, pin, cipher));
            }
        });
    }

    public byte[] decData(int keyLen, String companyId, String packageName, String secretKey, String userId, String pin,
                          byte[] cipher) throws SyncMobileShieldException {
        return decData(userId, pin, cipher);
    }

    public void decDataByEncCert(int keyLen, String companyId, String packageName, String secretKey, String userId,
                                 String pin, byte[] encDataEncCert, byte[] encKey, byte[] encDataEncKey, int keyType,
                                 int algMode, byte[] iv, BaseListener listener) {
        // All cipher, key and IV arguments pass unchanged to decryptWithKey, and the plaintext
        // reaches the listener as a b64 string.
        local(listener, new Call<String>() {
            @Override
            public String run() throws Exception {
                return b64(decryptWithKey(userId, pin, encDataEncCert, encKey, encDataEncKey, keyType, algMode, iv));
            }
        });
    }
}
