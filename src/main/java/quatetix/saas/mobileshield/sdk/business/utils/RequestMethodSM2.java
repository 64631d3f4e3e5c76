/*
 * Supplies the SM2 algorithm to the inherited key, certificate, signing and encryption machinery,
 * and exposes the SDK's SM2 entry points on top of it. The protected overrides are the hooks that
 * machinery calls: they create keys, rebuild JCA keys from stored bytes, sign and verify with SM3,
 * and encrypt or decrypt with SM2. Most public methods drop the arguments they do not use, such as
 * packageName, and forward to an inherited helper with the key length fixed at 256. Listener
 * variants wrap their work in a Call handed to local, while blocking variants call the matching
 * sync helper and declare SyncMobileShieldException. A KeyContainer.Entry holds a 32-byte private
 * scalar and a public key that jcaPublicKey reads as bare X then Y, without the 0x04 prefix.
 */
package quatetix.saas.mobileshield.sdk.business.utils;

import android.content.Context;
import android.os.Handler;

import org.bouncycastle.jce.ECNamedCurveTable;
import org.bouncycastle.jce.spec.ECNamedCurveParameterSpec;
import org.bouncycastle.jce.spec.ECPrivateKeySpec;
import org.bouncycastle.jce.spec.ECPublicKeySpec;
import org.bouncycastle.util.Arrays;
import org.bouncycastle.util.BigIntegers;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.util.List;
import java.util.Map;

import quatetix.saas.mobileshield.sdk.business.bean.requestbean.BxCipherDecObj;
import quatetix.saas.mobileshield.sdk.business.bean.requestbean.CertBusData;
import quatetix.saas.mobileshield.sdk.business.bean.requestbean.UserInfoForP10Data;
import quatetix.saas.mobileshield.sdk.business.bean.responsebean.SocketResponseForm;
import quatetix.saas.mobileshield.sdk.business.bean.responsebean.sm2.SocketResponseSM2Form;
import quatetix.saas.mobileshield.sdk.business.define.BusinessModel;
import quatetix.saas.mobileshield.sdk.business.define.BusinessModelSM2impl;
import quatetix.saas.mobileshield.sdk.business.define.EncAndDec;
import quatetix.saas.mobileshield.sdk.business.listener.BXBatchEncKeyDecListener;
import quatetix.saas.mobileshield.sdk.business.listener.BaseCertListener;
import quatetix.saas.mobileshield.sdk.business.listener.BaseListener;
import quatetix.saas.mobileshield.sdk.business.listener.BatchSignListener;
import quatetix.saas.mobileshield.sdk.business.listener.SocketResponseListener;
import quatetix.saas.mobileshield.sdk.business.sync.util.SyncMobileShieldException;

/**
 * The business model's work with SM2 keys (signatures SM2 with SM3, the user id of GM/T 0009).
 * Arguments follow BusinessModelSM2impl: the user (key alias) then the PIN.
 */
public class RequestMethodSM2 extends RequestMethod {
    /**
     * Bit length stored in each new entry and passed to the inherited server helpers; the curve is
     * fixed, so no caller chooses it.
     */
    private static final int SM2_KEY_LEN = 256;
    /**
     * Bouncy Castle's parameters for the sm2p256v1 curve, used only to rebuild JCA key objects;
     * key generation uses EncAndDec.SM2_DOMAIN instead.
     */
    private static final ECNamedCurveParameterSpec SM2_SPEC = ECNamedCurveTable.getParameterSpec("sm2p256v1");

    public RequestMethodSM2(Context context) {
        super(context);
    }

    /**
     * Stores the headers through the inherited storeHeaders and returns this, so the call can be
     * chained after the constructor.
     */
    public RequestMethodSM2 setHeaders(Map<String, String> headers) {
        storeHeaders(headers);
        return this;
    }

    // ------------------------------------------------------------------ the algorithm
    @Override
    protected String serverKeyType(int keyLen) {
        // Returns the same type name whatever keyLen is.
        return "SM2";
    }

    /**
     * Draws d uniformly from [1, n-2] inclusive, where n is the curve order. SM2 signing inverts
     * 1+d mod n, so d = n-1 would leave no inverse. The scalar is left-padded to 32 bytes, so a d
     * below 2^248 is still stored as a full 32-byte value. The public key is derived from those
     * same padded bytes.
     */
    @Override
    protected KeyContainer.Entry newKey(int keyLen) {
        BigInteger d = BigIntegers.createRandomInRange(BigInteger.ONE,
                EncAndDec.SM2_DOMAIN.getN().subtract(BigInteger.valueOf(2)), new SecureRandom());
        KeyContainer.Entry entry = new KeyContainer.Entry();
        entry.keyType = "SM2";
        entry.keyLen = SM2_KEY_LEN;
        byte[] privateKey = BigIntegers.asUnsignedByteArray(32, d);
        entry.privateKey = b64(privateKey);
        entry.publicKey = b64(EncAndDec.sm2PublicOf(privateKey));
        return entry;
    }

    /**
     * Reads the stored bytes as an unsigned big-endian scalar (signum 1), so a first byte of 0x80
     * or above does not make d negative.
     */
    @Override
    protected PrivateKey jcaPrivateKey(KeyContainer.Entry entry) throws Exception {
        return KeyFactory.getInstance("EC", BC).generatePrivate(new ECPrivateKeySpec(new BigInteger(1, entry.privateKey()), SM2_SPEC));
    }

    /**
     * Prepends 0x04, the uncompressed-point marker, because the stored key is the bare 64 bytes of
     * X and Y, which decodePoint alone would not accept.
     */
    @Override
    protected PublicKey jcaPublicKey(KeyContainer.Entry entry) throws Exception {
        return KeyFactory.getInstance("EC", BC).generatePublic(new ECPublicKeySpec(
                SM2_SPEC.getCurve().decodePoint(Arrays.prepend(entry.publicKey(), (byte) 0x04)), SM2_SPEC));
    }

    /**
     * The name is the same whatever hashType asks for.
     */
    @Override
    protected String signatureName(String hashType) {
        return "SM3WITHSM2";
    }

    /**
     * Signs a hash the caller has already computed, so the input must be exactly the 32-byte
     * length of an SM3 output. A null or other-length value fails with DATA_ERROR before the key
     * is used. Unlike signMessage, no user-id preprocessing happens here.
     */
    @Override
    protected byte[] signDigest(KeyContainer.Entry entry, byte[] digest) throws Exception {
        if (digest == null || digest.length != 32) {
            throw new SyncMobileShieldException(DATA_ERROR, "SM2 signs a 32-byte SM3 value");
        }
        return EncAndDec.sm2SignHash(entry.privateKey(), digest);
    }

    /**
     * No length check is made on digest here, unlike signDigest.
     */
    @Override
    protected boolean verifyDigest(byte[] publicKey, byte[] digest, byte[] signature) {
        return EncAndDec.sm2VerifyHash(publicKey, digest, signature);
    }

    /**
     * algorithm is ignored. The signed value is dataPreProcessSM3 of the data and the signer's own
     * public key, so a verifier must feed that same key into the preprocessing, as verifyMessage
     * does.
     */
    @Override
    protected byte[] signMessage(KeyContainer.Entry entry, String algorithm, byte[] data) {
        return EncAndDec.sm2SignHash(entry.privateKey(), EncAndDec.dataPreProcessSM3(data, entry.publicKey()));
    }

    /**
     * Recomputes the preprocessed SM3 value from the given public key, so a signature from
     * signMessage verifies only against the key pair that made it.
     */
    @Override
    protected boolean verifyMessage(byte[] publicKey, String algorithm, byte[] data, byte[] signature) {
        return EncAndDec.sm2VerifyHash(publicKey, EncAndDec.dataPreProcessSM3(data, publicKey), signature);
    }

    /**
     * Takes the key out of a certificate in the same 64-byte form that the other SM2 calls here
     * receive.
     */
    @Override
    protected byte[] certPublicKey(byte[] cert) throws Exception {
        return EncAndDec.sm2CertGetPublicKey64(cert);
    }

    /**
     * EncAndDec takes the data before the key, the reverse of this hook's parameter order.
     */
    @Override
    protected byte[] encrypt(byte[] publicKey, byte[] data) throws Exception {
        return EncAndDec.sm2PublicKeyEncrypt(data, publicKey);
    }

    @Override
    protected byte[] decrypt(KeyContainer.Entry entry, byte[] data) throws Exception {
        return EncAndDec.sm2PrivateKeyDecrypt(data, entry.privateKey());
    }

    /**
     * Server replies reach the listener through the SM2 business model's LoginReturnHandler, built
     * on the context this object was created with.
     */
    @Override
    protected Handler newHandler(SocketResponseListener listener) {
        return new BusinessModelSM2impl.LoginReturnHandler(mContext, listener);
    }

    /**
     * The class that SM2 server responses are parsed into.
     */
    @Override
    protected Class<? extends SocketResponseForm> resultBean() {
        return SocketResponseSM2Form.class;
    }

    // ------------------------------------------------------------------ keys and PIN
    public void generateKeySM2(String companyId, String packageName, String secretKey, String label, String userId,
                               String pin, BaseListener listener) {
        // packageName is not used; the key is always requested at the fixed 256-bit length.
        generateKey(companyId, secretKey, SM2_KEY_LEN, label, userId, pin, listener);
    }

    public String generateKeySM2(String companyId, String packageName, String secretKey, String label, String userId,
                                 String pin) throws SyncMobileShieldException {
        return generateKeySync(companyId, secretKey, SM2_KEY_LEN, label, userId, pin);
    }

    public void verifySM2PIN(String companyId, String packageName, String secretKey, String userId, String pin,
                             BaseListener listener) {
        // The PIN is checked on the device only, so companyId, packageName and secretKey play no
        // part. The listener receives the boolean as the text true or false.
        local(listener, new Call<String>() {
            @Override
            public String run() throws Exception {
                return String.valueOf(checkPinSync(userId, pin));
            }
        });
    }

    public boolean verifySM2PIN(String companyId, String packageName, String secretKey, String userId, String pin)
            throws SyncMobileShieldException {
        return checkPinSync(userId, pin);
    }

    /**
     * Forwards to the inherited overload that also takes the key length; packageName is dropped.
     * The blocking and reset variants below follow the same pattern.
     */
    public void changePin(String companyId, String packageName, String secretKey, String userId, String oldPin,
                          String newPin, BaseListener listener) {
        changePin(companyId, secretKey, SM2_KEY_LEN, userId, oldPin, newPin, listener);
    }

    public boolean changePin(String companyId, String packageName, String secretKey, String userId, String oldPin,
                             String newPin) throws SyncMobileShieldException {
        return changePinSync(companyId, secretKey, SM2_KEY_LEN, userId, oldPin, newPin);
    }

    public void reSetPin(String companyId, String packageName, String secretKey, String userId, String newPin,
                         BaseListener listener) {
        reSetPin(companyId, secretKey, SM2_KEY_LEN, userId, newPin, listener);
    }

    /**
     * Only userId is used; companyId and secretKey are ignored.
     */
    public void keyExist(String userId, String companyId, String secretKey, BaseListener listener) {
        keyExist(userId, listener);
    }

    /**
     * Returns the user's stored public key string, as publicKey gives it, rather than a yes/no
     * answer.
     */
    public String keyExist(String userId, String companyId, String secretKey) {
        return publicKey(userId);
    }

    /**
     * Uses requirePublicKey, whereas the blocking keyExist calls publicKey.
     */
    public void getLocalPublicKey(String userId, BaseListener listener) {
        local(listener, new Call<String>() {
            @Override
            public String run() throws Exception {
                return requirePublicKey(userId);
            }
        });
    }

    public String getLocalPublicKey(String userId) throws SyncMobileShieldException {
        return requirePublicKey(userId);
    }

    /**
     * Runs the inherited saveSignCert as a Call through local, the same pattern the other listener
     * variants use.
     */
    public void saveSignCert(String userId, String cert, BaseListener listener) {
        local(listener, new Call<String>() {
            @Override
            public String run() throws Exception {
                return saveSignCert(userId, cert);
            }
        });
    }

    public void readSignCert(String userId, BaseListener listener) {
        local(listener, new Call<String>() {
            @Override
            public String run() throws Exception {
                return readSignCert(userId);
            }
        });
    }

    /**
     * packageName is dropped; stateType passes through unchanged.
     */
    public void queryUserByUdid(String companyId, int stateType, String secretKey, String userId, String packageName,
                                BaseListener listener) {
        queryUserByUdid(companyId, stateType, secretKey, userId, listener);
    }

    // ------------------------------------------------------------------ CSR and certificates
    public void generateCSRSM2(String companyId, String packageName, String secretKey, String subject, String userId,
                               String pin, String extensions, BaseListener listener) {
        // The listener form passes both subject and extensions, while the blocking overload below
        // passes extensions as null.
        local(listener, new Call<String>() {
            @Override
            public String run() throws Exception {
                return generateCSRSync(userId, pin, subject, extensions);
            }
        });
    }

    /**
     * label is not used; dn becomes the CSR subject and no extensions are added.
     */
    public String generateCSRSM2(String companyId, String packageName, String secretKey, String label, String userId,
                                 String pin, String dn) throws SyncMobileShieldException {
        return generateCSRSync(userId, pin, dn, null);
    }

    public void genCert(String companyId, String packageName, String secretKey, String userId, String pin,
                        BaseListener listener) {
        // The first argument names the server operation. GenerateCert and UpdateCert build the
        // subject from userId alone, while the SWCA variants build it from the caller's certInfo.
        certificate("GenerateCert", companyId, secretKey, SM2_KEY_LEN, userId, pin, subject(userId), listener);
    }

    public void genCertSM2WithP10Info(String companyId, String packageName, String secretKey, String userId, String pin,
                                      UserInfoForP10Data info, BaseListener listener) {
        certificate("GenerateCert", companyId, secretKey, SM2_KEY_LEN, userId, pin, subject(userId, info), listener);
    }

    public void updateSM2Cert(String companyId, String packageName, String secretKey, String userId, String pin,
                              BaseListener listener) {
        certificate("UpdateCert", companyId, secretKey, SM2_KEY_LEN, userId, pin, subject(userId), listener);
    }

    /**
     * Passes a null PIN, whereas logoutSM2CertSWCA forwards the caller's PIN.
     */
    public void logoutSM2Cert(String companyId, String packageName, String secretKey, String userId,
                              BaseListener listener) {
        logoutCert("LogoutCert", companyId, secretKey, SM2_KEY_LEN, userId, null, listener);
    }

    public void genSM2CertSWCA(String companyId, String packageName, String secretKey, String userId, String pin,
                               String certInfo, BaseListener listener) {
        certificate("GenerateCertSWCA", companyId, secretKey, SM2_KEY_LEN, userId, pin, subject(userId, certInfo), listener);
    }

    public void updateSM2CertSWCA(String companyId, String packageName, String secretKey, String userId, String pin,
                                  String certInfo, BaseListener listener) {
        certificate("UpdateCertSWCA", companyId, secretKey, SM2_KEY_LEN, userId, pin, subject(userId, certInfo), listener);
    }

    public void logoutSM2CertSWCA(String companyId, String packageName, String secretKey, String userId, String pin,
                                  BaseListener listener) {
        logoutCert("LogoutCertSWCA", companyId, secretKey, SM2_KEY_LEN, userId, pin, listener);
    }

    /**
     * Uses the same GenerateCertSWCA operation name as genSM2CertSWCA, but goes through
     * keyAndCertificate instead of certificate.
     */
    public void genSM2KeyAndCertSWCA(String companyId, String packageName, String secretKey, String userId, String pin,
                                     String certInfo, BaseListener listener) {
        keyAndCertificate("GenerateCertSWCA", companyId, secretKey, SM2_KEY_LEN, userId, pin, subject(userId, certInfo), listener);
    }

    public void importP10(String companyId, String packageName, String secretKey, String userId, String pin, String p10,
                          BaseListener listener) {
        importP10(companyId, secretKey, SM2_KEY_LEN, userId, pin, p10, listener);
    }

    /**
     * Takes a BaseCertListener rather than a BaseListener, and the request is described by busData
     * instead of a subject.
     */
    public void generateKeyAndCert(String companyId, String packageName, String secretKey, String userId, String pin,
                                   CertBusData busData, BaseCertListener listener) {
        keyAndCustomCertificate(companyId, secretKey, SM2_KEY_LEN, userId, pin, busData, listener);
    }

    public void updateCusCert(String companyId, String packageName, String secretKey, String userId, CertBusData busData,
                              BaseCertListener listener) {
        customCertificate("UpdateCusCert", companyId, secretKey, SM2_KEY_LEN, userId, busData, listener);
    }

    // ------------------------------------------------------------------ signatures
    public void signSM2(String companyId, String packageName, String secretKey, String userId, String pin, byte[] digest,
                        BaseListener listener) {
        // The listener form takes a PIN and a ready digest, whereas signSM2Sync takes no PIN and
        // takes raw data plus an algorithm name.
        local(listener, new Call<String>() {
            @Override
            public String run() throws Exception {
                return sign(userId, pin, digest);
            }
        });
    }

    /** Signs data as SM2 with SM3 (user id of GM/T 0009) with the key its PIN unlocked earlier. */
    public String signSM2Sync(String companyId, String packageName, String secretKey, String userId, String algorithm,
                              byte[] data) throws SyncMobileShieldException {
        return signSync(userId, algorithm, data);
    }

    /**
     * Forwards a precomputed digest to the inherited localVerify; the blocking overload below
     * takes raw data instead.
     */
    public void localVerifySM2(String userId, byte[] digest, byte[] signature, BaseListener listener) {
        localVerify(userId, digest, signature, listener);
    }

    /** Verifies a signature of signSM2Sync (SM2 with SM3 over data). */
    public boolean localVerifySM2(String userId, byte[] data, byte[] signature) throws SyncMobileShieldException {
        // Looks up the stored public key with mContainer.require, then checks the signature
        // through verifyMessage. Its algorithm argument is ignored in this class, hence null.
        return sync(new Call<Boolean>() {
            @Override
            public Boolean run() throws Exception {
                return verifyMessage(mContainer.require(userId).publicKey(), null, data, signature);
            }
        });
    }

    public void serverVerifySM2(String companyId, String packageName, String secretKey, String userId, byte[] digest,
                                byte[] signature, BaseListener listener) {
        // The listener form passes a digest and the blocking form passes data, both in the same
        // parameter position, with the 256-bit length attached.
        serverVerify(companyId, secretKey, SM2_KEY_LEN, userId, digest, signature, listener);
    }

    public boolean serverVerifySM2(String companyId, String packageName, String secretKey, String userId, byte[] data,
                                   byte[] signature) throws SyncMobileShieldException {
        return serverVerifySync(companyId, secretKey, SM2_KEY_LEN, userId, data, signature);
    }

    /** Verifies an SM2 signature (SM2 with SM3) of content with the certificate's key. */
    public static boolean certVerifySignature(byte[] cert, byte[] content, byte[] signature) throws Exception {
        // Static, so no key container is needed. The same 64-byte key taken from the certificate
        // feeds both the SM3 preprocessing and the check, matching how signMessage signs.
        byte[] publicKey = EncAndDec.sm2CertGetPublicKey64(cert);
        return EncAndDec.sm2VerifyHash(publicKey, EncAndDec.dataPreProcessSM3(content, publicKey), signature);
    }

    public void signPKCS7(String companyId, String packageName, String secretKey, String userId, String pin, byte[] data,
                          String hashType, String signType, BaseListener listener) {
        // signType is not used. The true here and the false in signPKCS7NoAuthContent are the only
        // difference between the two entry points.
        signPKCS7(userId, pin, data, hashType, true, listener);
    }

    public void signPKCS7NoAuthContent(String companyId, String packageName, String secretKey, String userId, String pin,
                                       byte[] data, String hashType, String signType, BaseListener listener) {
        signPKCS7(userId, pin, data, hashType, false, listener);
    }

    public void batchSignSM2(String companyId, String packageName, String secretKey, String userId, String pin,
                             List<String> data, BatchSignListener listener) {
        // A plain batch passes no hash OID and false, while batchSignP7SM2 passes the hash OID and
        // true; signAlgOID is not used.
        batchSign(userId, pin, data, null, false, listener);
    }

    public void batchSignP7SM2(String companyId, String packageName, String secretKey, String userId, String pin,
                               List<String> data, String signAlgOID, String hashAlgOID, BatchSignListener listener) {
        batchSign(userId, pin, data, hashAlgOID, true, listener);
    }

    // ------------------------------------------------------------------ encryption
    public void encData(String userId, byte[] data, BaseListener listener) {
        local(listener, new Call<String>() {
            @Override
            public String run() throws Exception {
                // The ciphertext reaches the listener as base64 text.
                return b64(encData(userId, data));
            }
        });
    }

    public byte[] encData(String userId, byte[] data) throws SyncMobileShieldException {
        // Public wrapper over the inherited encData; it needs only the user id and the data, with
        // no PIN.
        return super.encData(userId, data);
    }

    public void decData(String companyId, String packageName, String secretKey, String userId, String pin, byte[] cipher,
                        BaseListener listener) {
        local(listener, new Call<String>() {
            @Override
            public String run() throws Exception {
                // The plaintext is base64-encoded, so binary output survives the String result.
                return b64(decData(userId, pin, cipher));
            }
        });
    }

    public byte[] decData(String companyId, String packageName, String secretKey, String userId, String pin,
                          byte[] cipher) throws SyncMobileShieldException {
        return decData(userId, pin, cipher);
    }

    /** The device's part of the decryption: the private key never leaves it, so it is all done here. */
    public void decDataStartByServer(String companyId, String packageName, String secretKey, String userId, String pin,
                                     byte[] cipher, BaseListener listener) {
        // Does exactly what decData with a listener does; the arguments are passed through
        // unchanged.
        decData(companyId, packageName, secretKey, userId, pin, cipher, listener);
    }

    public void decDataByEncCert(String companyId, String packageName, String secretKey, String userId, String pin,
                                 byte[] encDataEncCert, byte[] encKey, byte[] encDataEncKey, int keyType, int algMode,
                                 byte[] iv, BaseListener listener) {
        local(listener, new Call<String>() {
            @Override
            public String run() throws Exception {
                // The raw result of decryptWithKey is base64-encoded for the listener; all
                // envelope parts and the mode, key type and IV pass through as given.
                return b64(decryptWithKey(userId, pin, encDataEncCert, encKey, encDataEncKey, keyType, algMode, iv));
            }
        });
    }

    public void decMultipleDataBX(String companyId, String packageName, String secretKey, String userId, String pin,
                                  List<BxCipherDecObj> items, BXBatchEncKeyDecListener listener) {
        decMultipleData(userId, pin, items, listener);
    }

    public void decEncEnvelopeGLD(String companyId, String packageName, String secretKey, String userId, String pin,
                                  byte[] envelope, BaseListener listener) {
        // The GLD, ZJCA and GB server envelope entry points all pass identical arguments: mode 0,
        // the SM4 key type, no IV and false as the last flag.
        envelope(userId, pin, envelope, 0, BusinessModel.SM4_SYM_KEY_TYPE, null, false, listener);
    }

    public void gldEnvlopZJCA(String companyId, String packageName, String secretKey, String userId, String pin,
                              byte[] envelope, BaseListener listener) {
        envelope(userId, pin, envelope, 0, BusinessModel.SM4_SYM_KEY_TYPE, null, false, listener);
    }

    public void decGBDigitalEnvelopeServer(String companyId, String packageName, String secretKey, String userId,
                                           String pin, byte[] envelope, BaseListener listener) {
        envelope(userId, pin, envelope, 0, BusinessModel.SM4_SYM_KEY_TYPE, null, false, listener);
    }

    public void decDataAndGetEncKeyBX(String companyId, String packageName, String secretKey, String userId, String pin,
                                      byte[] envelope, BaseListener listener) {
        // Differs from decEncEnvelopeGLD only in passing true as the last flag.
        envelope(userId, pin, envelope, 0, BusinessModel.SM4_SYM_KEY_TYPE, null, true, listener);
    }

    public void decDataAndGetEncKeyBX(String companyId, String packageName, String secretKey, String userId, String pin,
                                      byte[] envelope, int algMode, int keyType, byte[] iv, BaseListener listener) {
        // These overloads take algMode, keyType and iv from the caller instead of the fixed mode 0
        // and SM4 defaults.
        envelope(userId, pin, envelope, algMode, keyType, iv, true, listener);
    }

    public void decDataAndGetEncKeyGLD(String companyId, String packageName, String secretKey, String userId, String pin,
                                       byte[] envelope, int algMode, int keyType, byte[] iv, BaseListener listener) {
        envelope(userId, pin, envelope, algMode, keyType, iv, true, listener);
    }

    public void decGBDigitalEnvelopeClient1(String companyId, String packageName, String secretKey, String userId,
                                            String pin, byte[] envelope, int algMode, int keyType, byte[] iv,
                                            BaseListener listener) {
        // Uses the caller's mode, key type and IV, but passes false as the last flag, like the
        // server envelope variant.
        envelope(userId, pin, envelope, algMode, keyType, iv, false, listener);
    }

    /** Decrypts data encrypted to the user's key, the data already taken out of its envelope. */
    public void decGBDigitalEnvelopeClient2(String companyId, String packageName, String secretKey, String userId,
                                            String pin, byte[] data, int algMode, int keyType, byte[] iv,
                                            BaseListener listener) {
        // algMode, keyType and iv are not used. The input goes through sm2CipherToRaw before
        // private-key decryption, and the plaintext is returned as base64.
        local(listener, new Call<String>() {
            @Override
            public String run() throws Exception {
                return b64(decData(userId, pin, sm2CipherToRaw(data)));
            }
        });
    }
}
