package quatetix.saas.mobileshield.sdk.business.sync.define;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.Size;

import java.security.interfaces.RSAPublicKey;
import java.util.List;

import quatetix.saas.mobileshield.sdk.business.define.EncAndDec;
import quatetix.saas.mobileshield.sdk.business.utils.BusinessLocalPublicUtils;

/**
 * Base for the RSA and SM2 key services. Subclasses implement the key, PIN and signing operations.
 * The symmetric, asymmetric and hash helpers below are concrete and forward straight to EncAndDec,
 * so both subclasses share them unchanged.
 */
public abstract class SyncBusinessModel {

    /**
     * The mode, chaining, key-type and padding codes are plain ints, not an enum. The helpers
     * below compare against them with ==, so callers must pass these exact values.
     */
    public static final int EncryptMode = 0;
    public static final int DecryptMode = 1;
    public static final int ECBModel = 48;
    public static final int CBCModel = 49;
    public static final int AES_SYM_KEY_TYPE = 64;
    public static final int AESNoPadding = 32;
    public static final int AESPKCS5Padding = 33;
    public static final int SM4_SYM_KEY_TYPE = 65;
    public static final int RSANoPadding = 16;
    public static final int RSAPKCS1Padding = 17;

    public static final int RSAOAEPPadding = 18;
    /**
     * 最大签名数量
     */
    public static final int BATCH_SIGN_MAX_SIGN = 20;
    /**
     * 获取证书信息列表
     *
     * @param mCtx application context
     * @return 证书信息列表
     */
    public List<String> getUserList(Context mCtx) {
        // Depends only on the context, not on key type, so it is the same for every subclass.
        return BusinessLocalPublicUtils.getUserList(mCtx);
    }

    /**
     * 生成证书密钥对，公钥以及自签名证书以 base64 的样式返回。
     *
     * @param KeyType 密钥类型
     * @param alg     密钥算法
     * @param pin     pin
     * @return 注册结果。 如果注册成功，返回注册的证书 id， 如果注册失败，返回带有错误描述的注册结果。
     * @throws Exception 异常
     */
    public abstract String generateKey(int KeyType, @NonNull String alg,
                                    @NonNull String pin, @Nullable String label) throws Exception;

    /**
     * 获取 PFX 证书请求 CSR，base64 样式返回。
     *
     * @param KeyType    密钥类型
     * @param userId     证书 id
     * @param pin        pin
     * @param label      主题
     * @param dn         证书主题
     * @return 返回申请好的 pfx 证书。base64 格式。
     * @throws Exception 异常
     */
    public abstract String generateCSR(int KeyType,
                                    @NonNull String userId, @NonNull String pin,@NonNull String label, @NonNull String dn)
            throws Exception;

    /**
     * 生成签名值
     * @param KeyType             密钥类型
     * @param signatureAlgorithm  签名算法 SM2-SM3 or RSA-SHA256
     * @param data              待签名的数据
     * @return base64 格式的签名值
     */
    public abstract String sign(int KeyType,
                                @NonNull String userId, @NonNull String signatureAlgorithm,
                                @NonNull byte[] data) throws Exception;

    /**
     * 本地端验证 base64 格式签名值验证
     *
     * @param KeyType          密钥类型
     * @param signatureAlgorithm  签名算法 SM2-SM3 or RSA-SHA256
     * @param data              待签名的数据
     * @param publicKey         公钥------具体形式三个特征
     * @return 返回验证结果
     */
    public abstract boolean localVerify(int KeyType,
                                        @NonNull String signatureAlgorithm,
                                     @NonNull byte[] data, @NonNull String publicKey) throws Exception;

    /**
     * 服务器端验证 base64 格式签名值验证
     *
     * @param KeyType            密钥类型
     * @param signatureAlgorithm 签名算法 SM2-SM3 or RSA-SHA256
     * @param data              待签名的数据
     * @param signature         签名值
     * @return 返回验证结果
     */
    public abstract boolean serverVerify(int KeyType,
                                         @NonNull String signatureAlgorithm,
                                      @NonNull byte[] data, @NonNull String signature) throws Exception;

    /**
     * 验证密钥别名，在本地存在密钥时，获取公钥信息
     *
     * @param KeyType              密钥类型
     * @param alias 密钥别名
     * @return 本地不存在密钥时返回null，存在密钥且有公钥信息时，获取公钥信息
     */
    public abstract String keyExist(int KeyType,
                                    @NonNull String alias) throws Exception;

    /**
     * 加密内容
     *
     * @param KeyType 密钥类型
     * @param alias   密钥别名
     * @param data    内容
     * @return 返回结果
     */
    public abstract byte[] encData(int KeyType,  @NonNull  String alias,
                                   byte[] data) throws Exception;

    /**
     * 解密内容
     *
     * @param KeyType  密钥类型
     * @param alias                密钥别名
     * @param pin                  pin
     * @param data                 密文
     * @return 解密结果
     */
    public abstract byte[] decData(int KeyType, @NonNull String alias,
                                   @NonNull String pin, @NonNull byte[] data) throws Exception;

    /**
     * 证书形式用公钥验签
     *
     * @param cert          证书
     * @param content       内容
     * @param signatureText 签名
     * @return 验签结果
     * @throws Exception 异常
     */
    public abstract boolean certVerifySignature(byte[] cert,
                                  byte[] content, byte[] signatureText, int paddingMode) throws Exception;

    /**
     * 修改 pin
     *
     * @param KeyType  密钥类型
     * @param alias        用户标识
     * @param oldPin       旧口令
     * @param newPin       新口令
     * @return 修改结果
     */
    public abstract boolean changePin(int KeyType, @NonNull  String alias,
                                      @NonNull String oldPin, @NonNull String newPin) throws Exception;


    /**
     * 检测 pin
     *
     * @param KeyType  密钥类型
     * @param userId     用户标识
     * @param oldPin     旧口令
     * @return 是否成功
     */
    public abstract boolean checkPin(int KeyType, @NonNull String userId,
                                     @NonNull String oldPin) throws Exception;


    /**
     *
     * @param KeyType  密钥类型
     * @param userId 用户id
     * @return 公钥
     */
    public abstract String getPublicKey(int KeyType,
                                        @NonNull String userId) throws Exception;
    /**
     * 获取模块版本号
     *
     * @return 模块版本号
     */
    public static String getVersion() {
        // Returned exactly as written, including the trailing space.
        return "SM2&RSA SEGMENT : 1.0.17 ";
    }

    /**
     * 获取设备ID
     *
     * @param mCtx application context
     * @return 设备ID
     */
    public static String getDeviceID(Context mCtx) {
        return BusinessLocalPublicUtils.getId(mCtx, null);
    }

    public byte[] SM4SymEnDecrypt(int enOrdecMode, int encDecModel, @Size(multiple = 16) byte[] content,
                                     @Size(16) byte[] key, byte[] iv) throws Exception {
        // An unknown chaining code throws. A mode other than EncryptMode or DecryptMode falls
        // through to return null, so callers must check the result for null.
        if (enOrdecMode == EncryptMode) {
            switch (encDecModel) {
                case ECBModel:
                    return EncAndDec.sm4EncryptECB(content, key);
                case CBCModel:
                    return EncAndDec.sm4EncryptCBC(content, key, iv);
                default:
                    throw new Exception("unsupported enc model " + encDecModel);
            }
        } else if (enOrdecMode == DecryptMode) {
            switch (encDecModel) {
                case ECBModel:
                    return EncAndDec.sm4DecryptECB(content, key);
                case CBCModel:
                    return EncAndDec.sm4DecryptCBC(content, key, iv);
                default:
                    throw new Exception("unsupported dec model " + encDecModel);
            }
        }
        return null;
    }

    /**
     * The key annotation (minimum 16, maximum 32, multiple of 16) admits only 16- or 32-byte keys,
     * so 24 bytes is outside the declared range. paddingModel is forwarded unchanged and is
     * expected to be AESNoPadding or AESPKCS5Padding. With AESNoPadding the content must already
     * be a multiple of 16 bytes.
     */
    public byte[] AESSymEnDecrypt(int enOrdecMode, int encDecModel, byte[] content,
                                     @Size(min = 16, max = 32, multiple = 16) byte[] key, int paddingModel,
                                     byte[] iv) throws Exception {

        // As with SM4, an unrecognised mode returns null rather than throwing.
        if (enOrdecMode == EncryptMode) {
            switch (encDecModel) {
                case ECBModel:
                    return EncAndDec.aesEncryptECB(content, key, paddingModel);
                case CBCModel:
                    return EncAndDec.aesEncryptCBC(content, key, iv, paddingModel);
                default:
                    throw new Exception("unsupported enc model " + encDecModel);
            }
        } else if (enOrdecMode == DecryptMode) {
            switch (encDecModel) {
                case ECBModel:
                    return EncAndDec.aesDecryptECB(content, key, paddingModel);
                case CBCModel:
                    return EncAndDec.aesDecryptCBC(content, key, iv, paddingModel);
                default:
                    throw new Exception("unsupported dec model " + encDecModel);
            }
        }
        return null;
    }

    /**
     * The same key argument carries the public key when encrypting and the private key when
     * decrypting. The annotation admits 32 or 64 bytes. Any other mode returns null.
     */
    public byte[] SM2ASymEnDecrypt(int enOrdecMode, byte[] content,
                                          @Size(min = 32, max = 64, multiple = 32) byte[] key) throws Exception {

        if (enOrdecMode == EncryptMode) {
            return EncAndDec.sm2PublicKeyEncrypt(content, key);
        } else if (enOrdecMode == DecryptMode) {
            return EncAndDec.sm2PrivateKeyDecrypt(content, key);
        }
        return null;
    }

    /**
     * The 256-byte cap on content equals one block of a 2048-bit modulus. PKCS#1 and OAEP padding
     * leave less room than that. The key is public for encryption and private for decryption, and
     * an unrecognised mode returns null.
     */
    public byte[] RSAASymEnDecrypt(int enOrdecMode, @Size(max = 256) byte[] content,
                                      byte[] key, int paddingModel) throws Exception {

        if (enOrdecMode == EncryptMode) {
            return EncAndDec.rsaPublicKeyEncrypt(content, key, paddingModel);
        } else if (enOrdecMode == DecryptMode) {
            return EncAndDec.rsaPrivateKeyDecrypt(content, key, paddingModel);
        }
        return null;
    }

    public byte[] SM2CertEncrypt(byte[] content, byte[] cert) throws Exception {
        return EncAndDec.sm2CertEncrypt(content, cert);
    }

    /**
     * Encrypts against a certificate instead of a raw key. Content carries the same 256-byte cap
     * as RSAASymEnDecrypt.
     */
    public byte[] RSACertEncrypt(@Size(max = 256) byte[] content, byte[] cert, int padding) throws Exception {
        return EncAndDec.rsaCertEncrypt(content, cert, padding);
    }

    public byte[] SM3Data(byte[] content) {
        return EncAndDec.sm3Data(content);
    }

    public byte[] SM3DataWithPublicKey(byte[] content, byte[] publicKey) {
        return EncAndDec.dataPreProcessSM3(content, publicKey);
    }

    /**
     * Same preprocessing as SM3DataWithPublicKey, but with a caller-supplied id added. Signer and
     * verifier must pass the same id and public key for the digests to match.
     */
    public byte[] SM3DataWithPublicKeyAndId(byte[] content, byte[] publicKey, byte[] id) {
        return EncAndDec.dataPreProcessSM3(content, publicKey, id);
    }

    public byte[] DEREncodeSM2Signature(byte[] content) {
        return EncAndDec.derEncodeSM2Signature(content);
    }

    public byte[] DERDecodeSM2Signature(byte[] content) {
        return EncAndDec.derDecodeSM2Signature(content);
    }

    public byte[] encodeDigestValue(byte[] hash, String hashAlg) throws Exception {
        return EncAndDec.encodeDigestValue(hash, hashAlg);
    }

    public byte[] digestMessage(byte[] message, String hashAlg) throws Exception {
        return EncAndDec.digestMessage(message, hashAlg);
    }

    /**
     * Digests first, then encodes that digest together with hashAlg. The same hashAlg feeds both
     * steps, so the encoding always names the algorithm that produced the hash.
     */
    public byte[] hashDataAndEncodeHashAlg(byte[] message, String hashAlg) throws Exception {
        return encodeDigestValue(digestMessage(message, hashAlg), hashAlg);
    }

    public RSAPublicKey parseEncodedKeyToRSAPublicKey(byte[] encodedKey) throws Exception {
        return EncAndDec.parseEncodedKeyToRSAPublicKey(encodedKey);
    }

}
