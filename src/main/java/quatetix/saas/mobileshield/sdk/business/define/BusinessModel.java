package quatetix.saas.mobileshield.sdk.business.define;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.Size;

import java.security.interfaces.RSAPublicKey;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import quatetix.saas.mobileshield.sdk.business.bean.requestbean.BxCipherDecObj;
import quatetix.saas.mobileshield.sdk.business.bean.requestbean.CertBusData;
import quatetix.saas.mobileshield.sdk.business.bean.requestbean.UserInfoForP10Data;
import quatetix.saas.mobileshield.sdk.business.listener.BXBatchEncKeyDecListener;
import quatetix.saas.mobileshield.sdk.business.listener.BaseCertListener;
import quatetix.saas.mobileshield.sdk.business.listener.BaseListener;
import quatetix.saas.mobileshield.sdk.business.listener.BatchSignListener;
import quatetix.saas.mobileshield.sdk.business.utils.BusinessLocalPublicUtils;

/**
 * 业务模块入口类，供使用者调用。
 */

public abstract class BusinessModel {

    /**
     * The mode values (0x30, 0x31) and the direction values (0x00, 0x01) are separate parameters,
     * so the codes do not overlap.
     */
    public static final int ECBModel = 0x30;//ECB模式
    public static final int CBCModel = 0x31;//CBC模式
    public static final int EncryptMode = 0x00;//加密
    public static final int DecryptMode = 0x01;//解密

    /**
     * These padding codes are used only as the paddingMode argument of AESSymEnDecrypt.
     */
    public static final int AESPKCS5Padding = 0x21;//AES密码运算标准填充方式（应用范围：AESECB、AESCBC，加密和解密均可使用） PKCS5
    public static final int AESNoPadding = 0x20;//AES密码运算无填充方式（应用范围：AESECB、AESCBC，加密和解密均可使用）

    /**
     * These key-type codes are not read anywhere in this class.
     */
    public static final int AES_SYM_KEY_TYPE = 0x40;
    public static final int SM4_SYM_KEY_TYPE = 0x41;

    /**
     * These are the accepted method values for RSAASymEnDecrypt and RSACertEncrypt.
     */
    public static final int RSANoPadding = 0x10;//RSA密码运算无填充方式（加密和解密均可使用）
    public static final int RSAPKCS1Padding = 0x11;//RSA密码运算标准填充方式（加密和解密均可使用）
    public static final int RSAOAEPPadding = 0x12;//RSA填充方式为OAEP（加密和解密均可使用）

    /**
     * This limit is declared here, but nothing in this class checks a list size against it.
     */
    public static final int BATCH_SIGN_MAX_SIGN = 20;//批量签名数量上限

    /**
     * 获取本地所有证书中的用户ID
     */
    public List<String> getUserList(Context context) {
        return BusinessLocalPublicUtils.getUserList(context);
    }

    /**
     * 文件保存到指定路径
     *
     * @param data：文件流数据
     * @param filePath:文件保存路径
     */
    public void saveFileStream(@NonNull byte[] data, @NonNull String filePath) throws Exception {
        BusinessLocalPublicUtils.saveFileStream(data, filePath);
    }

    /**
     * AES算法密钥加解密
     *
     * @param encMode enc_dec_mode值如果是加密，传（EncryptModel），如果是解密，传（DecryptMode）
     * @param model cryptographic_model值如果是ECB模式，传（ECBModel），如果是CBC模式，传（CBCModel）
     * @param data sym_enc_dec_data，需要加密或者解密的数据
     * @param key symmetric_key对称密钥,待对称加密的密钥信息,此处限制密钥字节长度应为16或32字节.
     * @param paddingMode 填充方式
     * @param iv 向量，AES算法加密CBC模式，需传此变量
     */
    public byte[] AESSymEnDecrypt(int encMode, int model, byte[] data, @Size(min = 16, max = 32, multiple = 16) byte[] key,
                                  int paddingMode, byte[] iv) throws Exception {
        // The @Size limits on key (16 or 32 bytes) are lint hints and are not checked at run time
        // in this method. iv is read only on the CBC branches, so it may be null for ECB here.
        if (encMode == EncryptMode) {
            if (model == ECBModel) {
                return EncAndDec.aesEncryptECB(data, key, paddingMode);
            } else if (model == CBCModel) {
                return EncAndDec.aesEncryptCBC(data, key, iv, paddingMode);
            } else {
                throw new Exception("unsupported enc model " + encMode);
            }
        } else if (encMode == DecryptMode) {
            if (model == ECBModel) {
                return EncAndDec.aesDecryptECB(data, key, paddingMode);
            } else if (model == CBCModel) {
                return EncAndDec.aesDecryptCBC(data, key, iv, paddingMode);
            } else {
                throw new Exception("unsupported dec model " + encMode);
            }
        } else {
            // Any encMode other than EncryptMode or DecryptMode returns null and does not throw,
            // so callers must check the result.
            return null;
        }
    }

    /**
     * SM4算法密钥加解密
     *
     * @param encMode enc_dec_mode值如果是加密，传（EncryptModel），如果是解密，传（DecryptMode）
     * @param model cryptographic_model值如果是ECB模式，传（ECBModel），如果是CBC模式，传（CBCModel）
     * @param data sym_enc_dec_data，需要加密或者解密的数据
     * @param key symmetric_key对称密钥,待对称加密的密钥信息,此处限制密钥字节长度应为16字节.
     * @param iv 向量，SM4算法加密CBC模式，需传此变量
     */
    public byte[] SM4SymEnDecrypt(int encMode, int model, @Size(multiple = 16) byte[] data, @Size(16) byte[] key, byte[] iv) throws Exception {
        // Unlike the AES method, this one takes no padding argument. The @Size hints expect data
        // in whole 16-byte blocks and a 16-byte key. iv is read only on the CBC branches.
        if (encMode == EncryptMode) {
            if (model == ECBModel) {
                return EncAndDec.sm4EncryptECB(data, key);
            } else if (model == CBCModel) {
                return EncAndDec.sm4EncryptCBC(data, key, iv);
            } else {
                throw new Exception("unsupported enc model " + encMode);
            }
        } else if (encMode == DecryptMode) {
            if (model == ECBModel) {
                return EncAndDec.sm4DecryptECB(data, key);
            } else if (model == CBCModel) {
                return EncAndDec.sm4DecryptCBC(data, key, iv);
            } else {
                throw new Exception("unsupported dec model " + encMode);
            }
        } else {
            // Any encMode other than EncryptMode or DecryptMode returns null and does not throw.
            return null;
        }
    }

    /**
     * SM4算法密钥加解密，带填充
     *
     * @param encMode enc_dec_mode值如果是加密，传（EncryptModel），如果是解密，传（DecryptMode）
     * @param model cryptographic_model值如果是ECB模式，传（ECBModel），如果是CBC模式，传（CBCModel）
     * @param data sym_enc_dec_data，需要加密或者解密的数据
     * @param key symmetric_key对称密钥,待对称加密的密钥信息,此处限制密钥字节长度应为16字节.
     * @param iv 向量，SM4算法加密CBC模式，需传此变量
     */
    public byte[] SM4SymEnDecryptWithPadding(int encMode, int model, @Size(multiple = 16) byte[] data, @Size(16) byte[] key, byte[] iv) throws Exception {
        // This mirrors SM4SymEnDecrypt but sends each mode to the WithPadding calls. iv is read
        // only on the CBC branches.
        if (encMode == EncryptMode) {
            if (model == ECBModel) {
                return EncAndDec.sm4EncryptECBWithPadding(data, key);
            } else if (model == CBCModel) {
                return EncAndDec.sm4EncryptCBCWithPadding(data, key, iv);
            } else {
                throw new Exception("unsupported enc model " + encMode);
            }
        } else if (encMode == DecryptMode) {
            if (model == ECBModel) {
                return EncAndDec.sm4DecryptECBWithPadding(data, key);
            } else if (model == CBCModel) {
                return EncAndDec.sm4DecryptCBCWithPadding(data, key, iv);
            } else {
                throw new Exception("unsupported dec model " + encMode);
            }
        } else {
            // Any encMode other than EncryptMode or DecryptMode returns null and does not throw.
            return null;
        }
    }

    /**
     * SM2算法公钥加密，私钥解密
     *
     * @param encMode        enc_dec_mode值如果是加密，传（EncryptModel），如果是解密，传（DecryptMode）
     * @param asym_enc_data  需要加密或者解密的数据
     * @param asymmetric_key 私钥或者公钥 ,私钥长度应为32字节,公钥长度应为64字节.
     */
    public byte[] SM2ASymEnDecrypt(int encMode, byte[] asym_enc_data, @Size(min = 32, max = 64, multiple = 32) byte[] asymmetric_key) throws Exception {
        // The same key array is read as the public key when encrypting and as the private key when
        // decrypting. The @Size hint allows exactly 32 or 64 bytes, matching the 32-byte private
        // and 64-byte public sizes in the doc.
        if (encMode == EncryptMode) {
            return EncAndDec.sm2PublicKeyEncrypt(asym_enc_data, asymmetric_key);
        } else if (encMode == DecryptMode) {
            return EncAndDec.sm2PrivateKeyDecrypt(asym_enc_data, asymmetric_key);
        } else
            return null;
    }

    /**
     * RSA算法公钥加密，私钥解密
     *
     * @param encMode        enc_dec_mode值如果是加密，传（EncryptModel），如果是解密，传（DecryptMode）
     * @param asym_enc_data  待加密的字节数组,要求长度在256字节以内
     * @param asymmetric_key 私钥或者公钥
     * @param method 可选值 RSANoPadding = 0x10;RSAPKCS1Padding = 0x11;RSAOAEPPadding = 0x12;
     */
    public byte[] RSAASymEnDecrypt(int encMode, @Size(max = 256) byte[] asym_enc_data, byte[] asymmetric_key, int method) throws Exception {
        // The 256-byte hint on the data matches the 256-byte modulus of an RSA-2048 key. method
        // must be one of RSANoPadding, RSAPKCS1Padding or RSAOAEPPadding.
        if (encMode == EncryptMode) {
            return EncAndDec.rsaPublicKeyEncrypt(asym_enc_data, asymmetric_key, method);
        } else if (encMode == DecryptMode) {
            return EncAndDec.rsaPrivateKeyDecrypt(asym_enc_data, asymmetric_key, method);
        } else {
            // Any encMode other than EncryptMode or DecryptMode returns null and does not throw.
            return null;
        }
    }

    /**
     * 证书公钥加密
     * @param data 待加密的字节数组
     * @param certData 数字证书
     * @return 加密后的字节数组
     */
    public byte[] SM2CertEncrypt(byte[] data, byte[] certData) throws Exception {
        return EncAndDec.sm2CertEncrypt(data, certData);
    }

    /**
     * RSA算法证书公钥加密
     *
     * @param asym_enc_data  待加密的字节数组,要求长度在256字节以内
     * @param certData  数字证书
     * @param method    可选值 RSANoPadding = 0x10;RSAPKCS1Padding = 0x11;RSAOAEPPadding = 0x12;
     */
    public byte[] RSACertEncrypt(@Size(max = 256) byte[] asym_enc_data, byte[] certData,int method) throws Exception {
        return EncAndDec.rsaCertEncrypt(asym_enc_data, certData, method);
    }

    /**
     * 使用SM3算法，生成字节数组的摘要值。
     *
     * @param sourceData :要进行哈希运算的字节数组
     * @return 哈希运算结果
     */
    public byte[] SM3Data(byte[] sourceData) {
        return EncAndDec.sm3Data(sourceData);
    }

    /**
     * 使用公钥计算sm3值
     *
     * @param data 待哈希的字节数组
     * @param key 公钥
     * @return 哈希结果
     */
    public byte[] SM3DataWithPublicKey(byte[] data, byte[] key) {
        // This and SM3DataWithPublicKeyAndId call the two overloads of dataPreProcessSM3, which
        // differ only in the id argument.
        return EncAndDec.dataPreProcessSM3(data, key);
    }

    /**
     * 使用公钥以及id计算sm3值
     *
     * @param data 待哈希的字节数组
     * @param key 公钥
     * @param id 用户id
     * @return 哈希结果
     */
    public byte[] SM3DataWithPublicKeyAndId(byte[] data, byte[] key, byte[] id) {
        return EncAndDec.dataPreProcessSM3(data, key, id);
    }

    /**
     * SM2签名ASN1编码
     * @param sign_value 原始签名值。
     * @return 对传入数据进行DER编码后结果。
     */
    public byte[] DEREncodeSM2Signature(byte[] sign_value) {
        // This and DERDecodeSM2Signature form an encode and decode pair for the same signature
        // value.
        return EncAndDec.derEncodeSM2Signature(sign_value);
    }

    /**
     * SM2签名ASN1解码
     * @param sign_value 原始签名值。
     * @return 对传入数据进行DER解码后结果。
     */
    public byte[] DERDecodeSM2Signature(byte[] sign_value) {
        return EncAndDec.derDecodeSM2Signature(sign_value);
    }

    /**
     * 编码摘要值和摘要算法
     *
     * @param digest 需要编码的原始数据
     * @param algorithm 需要编码的摘要算法
     * @return 编码后的摘要运算结果
     */
    public byte[] encodeDigestValue(byte[] digest, String algorithm) throws Exception {
        return EncAndDec.encodeDigestValue(digest, algorithm);
    }

    /**
     * 对传入的数据进行计算摘要，算法类型为algorithm指定的参数
     * @param data 待计算摘要的原始数据
     * @param algorithm 摘要算法类型
     * @return data的算法计算值。
     */
    public static byte[] digestMessage(byte[] data, String algorithm) throws Exception {
        // This is static so that the static md5Data and the instance hash helpers can share it.
        return EncAndDec.digestMessage(data, algorithm);
    }

    /**
     * 对数据进行摘要计算，之后对摘要计算结果与摘要算法进行编码
     *
     * @param sourceData:数据
     * @param HashAlgOID 摘要算法
     * @return 数据摘要计算后经过编码的结果
     */
    public byte[] hashDataAndEncodeHashAlg(byte[] sourceData, String HashAlgOID) throws Exception {
        // The same string is passed as the digest algorithm and as the algorithm to encode, so a
        // caller must give a value both calls accept. The digest must be computed before it can be
        // encoded.
        byte[] digestValue = digestMessage(sourceData, HashAlgOID);
        return encodeDigestValue(digestValue, HashAlgOID);
    }


    /**
     * 公钥Encoded转为RSAPublicKey
     * @param publicKeyEncoded:公钥
     * @return RSAPublicKey对象
     */
    public RSAPublicKey parseEncodedKeyToRSAPublicKey(byte[] publicKeyEncoded) throws Exception {
        return EncAndDec.parseEncodedKeyToRSAPublicKey(publicKeyEncoded);
    }

    /**
     *  异或计算，结果长度取两者中较短者；任一参数为空时返回null。
     */
    public static byte[] xorData(byte[] data1, byte[] data2){
        // Null or zero-length input returns null and does not throw, unlike the hex and MD5
        // helpers in this class.
        if(null == data1 || null == data2 || 0 == data1.length || 0 == data2.length)
            return null;
        // The result is only as long as the shorter input, and the tail of the longer one is
        // dropped. Inputs of 5 and 3 bytes give 3 bytes.
        final int len = Math.min(data1.length, data2.length);
        byte[] data = new byte[len];
        for (int i = 0; i < len; i++){
            data[i] = (byte) (data1[i] ^ data2[i]);
        }
        return data;
    }
    /**
     * MD5算法HASH
     *
     * @param message 要进行哈希运算的字节数组
     * @return 哈希运算结果
     */
    public static byte[] md5Data(byte[] message) throws Exception {
        // Null or empty input throws before any digest is computed, so an empty message is never
        // hashed.
        if (null == message || message.length == 0) {
            throw new Exception("param is null or empty.");
        }
        byte[] md5Data = null;
        try {
            md5Data = digestMessage(message, "MD5");
        }catch (Exception e){
            e.printStackTrace();
        }
        // A null return here means the digest call threw inside the try block.
        return md5Data;
    }

    /**
     * 从国密证书中获取sm2证书公钥
     * @param cert 数字证书
     * @return sm2公钥
     */
    public static byte[] sm2CertGetPublicKey64(byte[] cert) throws Exception {
        // Null or empty certificate bytes throw here before being passed on.
        if(null == cert || cert.length == 0){
            throw new Exception("param is null or empty.");
        }
        return EncAndDec.sm2CertGetPublicKey64(cert);
    }

    /**
     * byte数组转hex字符串
     * @param value 待转换字节数组
     * @return 十六进制字符串
     */
    public static String bytesToHexString(byte[] value) throws Exception {
        StringBuilder sb = new StringBuilder();
        // Null or empty input throws instead of returning "", so an empty array never turns into
        // an empty string.
        if (value == null || value.length <= 0) {
            throw new Exception("param is null or empty.");
        }
        for (byte b : value) {
            // Masking with 0xff stops sign extension, so the byte -1 becomes "ff" and not
            // "ffffffff".
            String tmp = Integer.toHexString(b & 0xff);
            // A value below 0x10 gives one digit, for example 0x05 gives "5", so a '0' is put in
            // front to keep two characters per byte. The output is always lowercase.
            if (tmp.length() < 2)
                sb.append(0);
            sb.append(tmp);
        }

        return sb.toString();
    }

    /**
     * hex字符串转byte数组
     * @param value 待转换十六进制字符串
     * @return 字节数组
     */
    public static byte[] hexStringToBytes(String value) throws Exception {
        if (value == null || value.isEmpty()) {
            throw new Exception("param is null or empty.");
        }
        // The pattern needs at least one complete pair and only whole pairs, so odd-length input
        // such as "abc" and non-hex characters are rejected here. After this check every character
        // maps to 0..15.
        String pattern = "^([0-9A-Fa-f]{2})+$";
        if (!Pattern.matches(pattern, value)) {
            throw new Exception("hexadecimal data format error.");
        }
        // The table in charToByte holds only lowercase digits, so uppercase input must be folded
        // first. Locale.ROOT keeps the folding the same whatever the device's default locale is.
        value = value.toLowerCase(Locale.ROOT);
        //16进制字符串转字节数组
        int len = value.length() / 2;
        byte[] bytes = new byte[len];
        byte high = 0;
        byte low = 0;
        char[] hexChars = value.toCharArray();
        for (int i = 0; i < len; i++) {
            // i + i is the index of the high nibble for output byte i, and i + i + 1 is the low
            // nibble. For "ff" the high part is (byte)(15 << 4) = -16, and -16 | 15 = -1, which is
            // the byte 0xFF. The sign of the cast byte does no harm because low is always in
            // 0..15.
            high = (byte) (charToByte(hexChars[i + i]) << 4);
            low = charToByte(hexChars[i + i + 1]);
            bytes[i] = (byte) (high | low);
        }
        return bytes;
    }

    /**
     * 十六进制字符转对应数值
     */
    private static byte charToByte(char c) {
        // indexOf gives -1 for any character outside the lowercase table. Callers must lowercase
        // and validate first, as hexStringToBytes does, or a -1 would corrupt the OR in the
        // caller.
        return (byte) "0123456789abcdef".indexOf(c);
    }

    /**
     * 获取设备标识
     * @return 设备标识
     */
    public static String getDeviceID(Context cont) {
        return BusinessLocalPublicUtils.getId(cont, null);
    }

    /**
     * 获取SDK版本号
     * @return SDK版本号
     */
    public static String getVersion() {
        // This is a fixed string with a trailing space, not read from BuildConfig. Callers
        // comparing versions should trim it.
        return "SM2&RSA SEGMENT : 1.0.17 ";
    }

    /**
     * 创建新密钥对
     * @param keyType 密钥对类型（sm2或RSA2048）
     * @param userId 用户ID
     * @param whiteCertId 白盒证书ID
     * @param keyTypeString 密钥类型字符串，可为空
     * @param baseListener 基础回调接口，结果为创建新密钥对是否成功
     */
    public abstract void generateKey(int keyType, @NonNull String userId, @NonNull String whiteCertId, @Nullable String keyTypeString, @NonNull BaseListener baseListener) throws Exception;

    /**
     * 创建新密钥对并申请自定义证书
     * @param keyType 密钥对类型（sm2或RSA2048）
     * @param userId 用户ID
     * @param whiteCertId 白盒证书ID
     * @param certBusData 证书业务参数
     * @param baseCertListener 证书回调接口
     */
    public abstract void generateKeyCusCert(int keyType, @NonNull String userId, @NonNull String whiteCertId, @NonNull CertBusData certBusData, @NonNull BaseCertListener baseCertListener) throws Exception;

    /**
     * 申请数字证书
     * @param keyType 需要申请的证书绑定的密钥对类型（sm2或RSA2048）
     * @param userId 用户的id
     * @param whiteCertId 白盒证书id
     * @param baseListener 基础回调接口，结果为申请数字证书是否成功
     */
    public abstract void genCert(int keyType, @NonNull String userId, @NonNull String whiteCertId, @NonNull BaseListener baseListener) throws Exception;

    /**
     * 申请数字证书
     * @param keyType 需要申请的证书绑定的密钥对类型（sm2或RSA2048）
     * @param userId 用户的id
     * @param whiteCertId 白盒证书id
     * @param certInfo 证书基本参数，申请数字证书所需。
     * @param baseListener 基础回调接口，结果为申请数字证书是否成功
     */
    public abstract void genCertSWCA(int keyType, @NonNull String userId, @NonNull String whiteCertId, @NonNull String certInfo, @NonNull BaseListener baseListener) throws Exception;

    /**
     * 生成密钥对并申请数字证书
     * @param keyType 需要申请的证书绑定的密钥对类型（sm2或RSA2048）
     * @param userId 用户的id
     * @param whiteCertId 白盒证书id
     * @param certInfo 证书基本参数，申请数字证书所需。
     * @param baseListener 基础回调接口，结果为申请数字证书是否成功
     */
    public abstract void genKeyAndCertSWCA(int keyType, @NonNull String userId, @NonNull String whiteCertId, @NonNull String certInfo, @NonNull BaseListener baseListener) throws Exception;

    /**
     * 注销已有的数字证书
     * @param keyType 需要进行注销操作的证书绑定的密钥对的类型（sm2或RSA2048）
     * @param userId 用户的id
     * @param baseListener 基础回调接口，结果为注销数字证书是否成功
     */
    public abstract void logoutCert(int keyType, @NonNull String userId, @NonNull BaseListener baseListener) throws Exception;

    /**
     * 注销已有的数字证书
     * @param keyType 需要进行注销操作的证书绑定的密钥对的类型（sm2或RSA2048）
     * @param userId 用户的id
     * @param whiteCertId 白盒证书id
     * @param baseListener 基础回调接口，结果为注销数字证书是否成功
     */
    public abstract void logoutCertSWCA(int keyType, @NonNull String userId, @NonNull String whiteCertId, @NonNull BaseListener baseListener) throws Exception;

    /**
     * 申请数字证书
     * @param keyType 需要申请证书的密钥类型（sm2或RSA）
     * @param userId 用户的id
     * @param whiteCertId 白盒证书id
     * @param p10Data 证书基本参数，申请数字证书所需。
     * @param baseListener 基础回调接口，结构为申请证书结果是否通过
     */
    public abstract void generateCert_FJJH(int keyType, @NonNull String userId, @NonNull String whiteCertId, @NonNull UserInfoForP10Data p10Data, @NonNull BaseListener baseListener) throws Exception;

    /**
     * 更新数字证书
     * @param keyType 需要更新的证书绑定的密钥对的类型（sm2或RSA2048）
     * @param userId 用户的id
     * @param whiteCertId 白盒证书id
     * @param baseListener 基础回调接口，结果为更新数字证书是否成功
     */
    public abstract void updateCert(int keyType, @NonNull String userId, @NonNull String whiteCertId, @NonNull BaseListener baseListener) throws Exception;

    /**
     *
     * 更新数字证书
     * @param keyType 需要更新的证书绑定的密钥对的类型（sm2或RSA2048）
     * @param userId 用户的id
     * @param whiteCertId 白盒证书id
     * @param certInfo 证书基本参数，申请数字证书所需。
     * @param baseListener 基础回调接口，结果为更新数字证书是否成功
     */
    public abstract void updateCertSWCA(int keyType, @NonNull String userId, @NonNull String whiteCertId, @NonNull String certInfo, @NonNull BaseListener baseListener) throws Exception;

    /**
     * 更新自定义证书
     * @param keyType 证书绑定的密钥对的类型（sm2或RSA2048）
     * @param userId 用户的id
     * @param certBusData 证书业务参数
     * @param baseCertListener 证书回调接口
     */
    public abstract void updateCusCert(int keyType, @NonNull String userId, @NonNull CertBusData certBusData, @NonNull BaseCertListener baseCertListener) throws Exception;

    /**
     * 批量签名
     * @param keyType 签名使用的密钥类型（sm2或RSA2048）
     * @param userId 用户的id
     * @param whiteCertId 白盒证书id
     * @param data 需要签名的数据列表
     * @param batchSignListener 批量签名回调接口，结果为批量签名的结果列表
     */
    public abstract void batchSign(int keyType, @NonNull String userId, @NonNull String whiteCertId, List<String> data, @NonNull BatchSignListener batchSignListener) throws Exception;

    /**
     * 批量签名产生P7数据包
     * @param keyType 签名使用的密钥类型（sm2或RSA2048）
     * @param userId 用户的id
     * @param whiteCertId 白盒证书id
     * @param data 需要签名的数据列表
     * @param signAlgOID 签名算法OID
     * @param hashAlgOID 需要进行签名数据的摘要算法OID
     * @param batchSignListener 批量签名回调接口，结果为批量签名P7数据包的结果列表
     */
    public abstract void batchSignP7(int keyType, @NonNull String userId, @NonNull String whiteCertId, List<String> data, @NonNull String signAlgOID, @NonNull String hashAlgOID, @NonNull BatchSignListener batchSignListener) throws Exception;

    /**
     * 签名
     * @param keyType 进行签名使用的密钥类型（sm2或RSA2048）
     * @param userId 用户的id
     * @param whiteCertId 白盒证书Id
     * @param data 需要进行签名的数据
     * @param baseListener 基础回调接口，结果为签名成功的通知。
     */
    public abstract void sign(int keyType, @NonNull String userId, @NonNull String whiteCertId, @NonNull byte[] data, @NonNull BaseListener baseListener) throws Exception;

    /**
     * 使用sm2算法或RSA算法进行数据加密
     * @param keyType 进行加密使用的密钥类型（sm2或RSA2048）
     * @param userId 用户的id
     * @param data 需要加密的数据
     * @param baseListener 基础回调接口，结果为加密后的数据
     */
    public abstract void encData(int keyType, @NonNull String userId, byte[] data, @NonNull BaseListener baseListener) throws Exception;

    /**
     * 功能介绍：客户端开始解密，将密文交给服务端处理。
     * @param dec_data_type 解密数据类型
     * @param userId 用户ID
     * @param keyId 绑定在证书上的唯一标识
     * @param enc_data_enc_cert 需要解密的数据
     * @param baseListener 基础回调接口结果为第一次服务器返回的数据
     */
    public abstract void decDataStartByServer(int dec_data_type, @NonNull String userId, @NonNull String keyId, @NonNull byte[] enc_data_enc_cert, @NonNull BaseListener baseListener) throws Exception;

    /**
     * 功能描述：使用指定keyID密钥进行数据解密
     * @param dec_data_type 解密数据类型
     * @param userId 用户ID
     * @param keyId 绑定在证书上的唯一标识
     * @param enc_data_enc_cert 需要解密的数据
     * @param baseListener 基础回调接口，结果为解密后的数据
     */
    public abstract void decData(int dec_data_type, @NonNull String userId, @NonNull String keyId, @NonNull byte[] enc_data_enc_cert, @NonNull BaseListener baseListener) throws Exception;

    /**
     * 功能描述：使用客户端证书进行解包解密
     * @param dec_data_type 解密数据类型
     * @param userId 用户ID
     * @param keyId 绑定在证书上的唯一标识
     * @param enc_data_enc_cert 客户端使用业务证书进行加密的数据
     * @param enc_priv_key_ex  使用自己公钥对“随机对称密钥”进行加密的数据
     * @param enc_data_enc_key 使用对称密钥加密后的数据
     * @param keyType 证书算法类型
     * @param alg_mode 算法模式
     * @param initialVector cbc模式下的初始向量
     * @param baseListener 基础回调接口，结果为解密后的数据
     */
    public abstract void decDataByEncCert(int dec_data_type, @NonNull String userId, @NonNull String keyId, @NonNull byte[] enc_data_enc_cert, @NonNull byte[] enc_priv_key_ex, @NonNull byte[] enc_data_enc_key, int keyType, int alg_mode, @Nullable byte[] initialVector, @NonNull BaseListener baseListener) throws Exception;

    /**
     * 功能描述：使用国标数字信封服务端接口解密数据。
     * @param userId 用户ID
     * @param keyId 绑定在证书上的唯一标识
     * @param enc_data_enc_cert 客户端使用业务证书进行加密的数据
     * @param baseListener 基础回调接口，结果为解密后的数据
     */
    public abstract void decGBDigitalEnvelopeServer(@NonNull String userId, @NonNull String keyId, @NonNull byte[] enc_data_enc_cert, @NonNull BaseListener baseListener) throws Exception;

    /**
     * 功能介绍：国标数字信封客户端解密。
     * @param userId 用户ID
     * @param keyId 绑定在证书上的唯一标识
     * @param enc_data_enc_cert 客户端使用业务证书进行加密的数据
     * @param keyType 证书类型
     * @param alg_mode 加密模式
     * @param initialVector cbc模式下的初始向量
     * @param baseListener 基础回调接口
     */
    public abstract void decGBDigitalEnvelopeClient1(@NonNull String userId, @NonNull String keyId, @NonNull byte[] enc_data_enc_cert, int keyType, int alg_mode, byte[] initialVector, @NonNull BaseListener baseListener) throws Exception;

    /**
     * 功能描述：使用国标数字信封标准，使用客户端SDK对已经密码运算完的结果进行解密。
     * @param userId 用户ID
     * @param keyId 绑定在证书上的唯一标识
     * @param data 待解密数据
     * @param alg_mode 加密模式
     * @param keyType 证书类型
     * @param initialVector cbc模式下的初始向量
     * @param baseListener 基础回调接口，结果为解密后的数据
     */
    public abstract void decGBDigitalEnvelopeClient2(@NonNull String userId, @NonNull String keyId, @NonNull byte[] data, int alg_mode, int keyType, byte[] initialVector, @NonNull BaseListener baseListener) throws Exception;

    /**
     * 验签
     * @param keyType 进行验签使用的密钥类型（sm2或RSA2048）
     * @param userId 用户的id
     * @param data 待验证的数据
     * @param signCert 待验证的签名值
     * @param baseListener 基础回调接口，结果为验签成功的通知。
     */
    public abstract void localVerify(int keyType, @NonNull String userId, @NonNull byte[] data, @NonNull String signCert, @NonNull BaseListener baseListener) throws Exception;

    /**
     * 验签功能
     * @param certData 数字证书
     * @param signData 签名数据
     * @param data 原始数据
     * @param keyType 指定算法类型
     * @return 验签结果，true--验签成功，false--验签失败
     */

    public abstract boolean certVerifySignature(byte[] certData, byte[] signData, byte[] data, int keyType) throws Exception;

    /**
     * P7验签
     * @param data 需要验签的p7数据
     * @param content 签名的原始数据
     * @return 验签结果
     */
    public abstract boolean verifyPKCS7(@NonNull byte[] data, @NonNull byte[] content) throws Exception;

    /**
     * 服务端验签
     * @param keyType 进行签名验证使用的密钥类型（sm2或RSA2048）
     * @param userId 用户的id
     * @param data 原始数据
     * @param signData 签名数据
     * @param baseListener 基础回调接口，结果为验签成功的通知。
     */
    public abstract void serverVerify(int keyType, @NonNull String userId, @NonNull byte[] data, @NonNull String signData, @NonNull BaseListener baseListener) throws Exception;

    /**
     * 功能描述：使用客户端证书进行p7包装
     * @param keyType 密钥算法类型
     * @param userId 用户ID
     * @param keyId 绑定在证书上的唯一标识
     * @param data 待签名数据
     * @param hashType 哈希类型（SHA1,SM3...）
     * @param signType 签名类型
     * @param baseListener 基础回调接口，结果为客户端证书进行p7包装
     */
    public abstract void signPKCS7(int keyType, @NonNull String userId, @NonNull String keyId, @NonNull byte[] data, @NonNull String hashType, @NonNull String signType, @NonNull BaseListener baseListener) throws Exception;

    /**
     * 功能描述：不包含原文的p7签名
     * @param keyType 密钥算法类型
     * @param userId 用户ID
     * @param keyId 绑定在证书上的唯一标识
     * @param data 待签名数据
     * @param hashType 哈希类型（SHA1,SM3...）
     * @param signType 签名类型
     * @param baseListener 基础回调接口
     */
    public abstract void signPKCS7NoAuthContent(int keyType, @NonNull String userId, @NonNull String keyId, @NonNull byte[] data, @NonNull String hashType, @NonNull String signType, @NonNull BaseListener baseListener) throws Exception;

    /**
     * 国标数字信封解密
     * @param dec_data_type 解密数据类型
     * @param userId 用户ID
     * @param keyId 绑定在证书上的唯一标识
     * @param enc_data_enc_cert 客户端业务证书进行加密的数据
     * @param baseListener 基础回调接口
     */
    public abstract void gldEnvlopZJCA(int dec_data_type, @NonNull String userId, @NonNull String keyId, @NonNull byte[] enc_data_enc_cert, @NonNull BaseListener baseListener) throws Exception;

    /**
     * 用户PIN码验证
     * @param keyType 进行验证使用的密钥类型(sm2或RSA2048)
     * @param userId 用户的id
     * @param pin 用户的pin码
     * @param baseListener 基础回调接口，结构为PIN码验证结果
     */
    public abstract void checkPin(int keyType, @NonNull String userId, @NonNull String pin, @NonNull BaseListener baseListener) throws Exception;

    /**
     * 修改用户的PIN码
     * @param keyType 需要进行修改PIN码的密钥类型（sm2或RSA2048）
     * @param userId 用户的id
     * @param oldPin 原始的用户PIN码
     * @param newPin 更新的用户PIN码
     * @param baseListener 基础回调接口，结果为修改PIN码是否成功
     */
    public abstract void changePin(int keyType, @NonNull String userId, @NonNull String oldPin, @NonNull String newPin, @NonNull BaseListener baseListener) throws Exception;

    /**
     * 重置用户的PIN码
     * @param keyType 需要进行重置PIN码的密钥类型（sm2或RSA2048）
     * @param userId 用户的id
     * @param pin 更新的用户PIN码
     * @param baseListener 基础回调接口，结果为重置PIN码是否成功
     */
    public abstract void reSetPin(int keyType, @NonNull String userId, @NonNull String pin, @NonNull BaseListener baseListener) throws Exception;

    /**
     * 判断当类型的密钥是否已经存在
     * @param keyType 需要判断密钥的类型（sm2或RSA2048）
     * @param userId 用户ID
     * @param baseListener 基础回调接口，结果为当前类型的密钥是否存在
     */
    public abstract void keyExist(int keyType, @NonNull String userId, @NonNull BaseListener baseListener) throws Exception;

    /**
     * 获取已有密钥对公钥
     * @param keyType 需要进行获取公钥操作的密钥类型（sm2或RSA2048）
     * @param userId 用户ID
     * @param baseListener 基础回调接口，结果为获取的公钥
     */
    public abstract void getPublicKey(int keyType, @NonNull String userId, @NonNull BaseListener baseListener) throws Exception;

    /**
     * 导出本地证书
     * @param keyType 证书的密钥类型（sm2或RSA2048）
     * @param userId 用户ID
     * @param baseListener 基础回调接口
     */
    public abstract void exportLocalCert(int keyType, @NonNull String userId, @NonNull BaseListener baseListener) throws Exception;

    /**
     * 导入本地证书
     * @param keyType 导入证书的密钥类型（sm2或RSA2048）
     * @param userId 用户ID
     * @param certData 数字证书
     * @param baseListener 基础回调接口，结果为导入证书是否成功
     */
    public abstract void importLocalCert(int keyType, @NonNull String userId, String certData, @NonNull BaseListener baseListener) throws Exception;

    /**
     * 删除密钥
     * @param keyType 删除密钥的类型（sm2或RSA2048）
     * @param baseListener 基础回调接口，结果为删除密钥是否成功
     */
    public abstract void keyMove(String userId, @NonNull String keyType, @NonNull BaseListener baseListener) throws Exception;

    /**
     * p10生成
     * @param keyType 密钥类型
     * @param userId 本地用户ID值
     * @param whiteCertId 白盒证书标识符
     * @param subject 证书生成信息
     * @param extensions 扩展信息
     * @param baseListener 基础回调接口，结果为生成的p10数据
     */
    public abstract void generateCSR(int keyType, @NonNull String userId, @NonNull String whiteCertId, @NonNull String subject, @NonNull String extensions, @NonNull BaseListener baseListener) throws Exception;

    /**
     * 导入CA系统传递的p10数据，客户端进行证书绑定。
     * @param keyType 密钥类型
     * @param userId 本地用户ID值
     * @param whiteCertId 白盒证书标识符
     * @param p10 CA系统颁发的p10数据
     * @param baseListener 基础回调接口
     */
    public abstract void importP10(int keyType, @NonNull String userId, @NonNull String whiteCertId, @NonNull String p10, @NonNull BaseListener baseListener) throws Exception;


    /**
     * 批量解密
     * @param dec_data_type 解密数据类型
     * @param userId 用户ID
     * @param keyId 绑定在证书上的唯一标识
     * @param cipherDecObjs 待解密对象列表
     * @param baseListener 批量解密回调接口
     */
    public abstract void decMultipleDataBX(int dec_data_type, @NonNull String userId, @NonNull String keyId, List<BxCipherDecObj> cipherDecObjs, @NonNull BXBatchEncKeyDecListener baseListener) throws Exception;

    /**
     * 批量解密
     * @param dec_data_type 解密数据类型
     * @param userId 用户ID
     * @param keyId 绑定在证书上的唯一标识
     * @param cipherDecObjs 待解密对象列表
     * @param baseListener 批量解密回调接口
     */
    public abstract void decMultipleDataGLD(int dec_data_type, @NonNull String userId, @NonNull String keyId, List<BxCipherDecObj> cipherDecObjs, @NonNull BXBatchEncKeyDecListener baseListener) throws Exception;

    /**
     * 国标数字信封解析
     * @param dec_data_type 解密数据类型
     * @param userId 用户ID
     * @param keyId 绑定在证书上的唯一标识
     * @param digitalPower 待解密的国标数字信封
     * @param baseListener 基础回调接口，在该接口中返回解密后的数据。
     */
    public abstract void decEncEnvelopeGLD(int dec_data_type, @NonNull String userId, @NonNull String keyId, @NonNull byte[] digitalPower, @NonNull BaseListener baseListener) throws Exception;

    /**
     * 国标数字信封解析
     * @param dec_data_type 解密数据类型
     * @param userId 用户ID
     * @param keyId 绑定在证书上的唯一标识
     * @param digitalPower 待解密的国标数字信封
     * @param baseListener 基础回调接口，在该接口中返回解密后的数据。
     */
    public abstract void decEncEnvelopeBX(int dec_data_type, @NonNull String userId, @NonNull String keyId, @NonNull byte[] digitalPower, @NonNull BaseListener baseListener) throws Exception;


    /**
     * 解密数据并获取加密密钥
     * @param usrId 用户ID
     * @param keyId 绑定在证书上的唯一标识
     * @param digitalPowerData 待解密的数据
     * @param algMode 待解密数据的解密类型
     * @param keyType 证书类型
     * @param ivData 初始向量（选用CBC模式时需要）
     * @param baseListener 基础回调接口
     */
    public abstract void decDataAndGetEncKeyGLD(@NonNull String usrId, @NonNull String keyId, @NonNull byte[] digitalPowerData, int algMode, int keyType, byte[] ivData, @NonNull BaseListener baseListener) throws Exception;

    /**
     * 解密数据并获取加密密钥
     * @param usrId 用户ID
     * @param keyId 绑定在证书上的唯一标识
     * @param digitalPowerData 待解密的数据
     * @param algMode 待解密数据的解密类型
     * @param keyType 证书类型
     * @param ivData 初始向量（选用CBC模式时需要）
     * @param baseListener 基础回调接口
     */
    public abstract void decDataAndGetEncKeyBX(@NonNull String usrId, @NonNull String keyId, @NonNull byte[] digitalPowerData, int algMode, int keyType, byte[] ivData, @NonNull BaseListener baseListener) throws Exception;

    /**
     * 根据设备标识查询用户
     * @param stateType 权限状态
     * @param localUserId 本地用户的ID
     * @param baseListener 基础回调
     */
    public abstract void queryUserByUdid(int stateType, String localUserId, BaseListener baseListener) throws Exception;
}
