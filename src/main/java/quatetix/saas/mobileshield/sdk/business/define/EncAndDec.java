/*
 * Provides stateless static wrappers for symmetric, SM2, digest and RSA operations, each taking
 * and returning raw byte arrays. SM2 keys pass through sm2PublicKey and sm2PrivateKey, which bind
 * them to the shared SM2_DOMAIN. BouncyCastle's SM2Engine handles encryption, while signing and
 * verifying over a precomputed hash e are done here with plain BigInteger arithmetic.
 * dataPreProcessSM3 produces that e by combining Sm2Engine's user hash Z with the message. Padding
 * and method codes come from BusinessModel constants, and an unknown code throws.
 */
package quatetix.saas.mobileshield.sdk.business.define;

import com.d.a.sm4.Sm4Context;
import com.d.a.sm4.SmCryptoEngine;
import com.sm2.crypto.sm4.Sm2Engine;
import com.sm2.key.Sm2Signature;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.asn1.x509.DigestInfo;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.math.ec.FixedPointCombMultiplier;
import org.bouncycastle.util.Arrays;
import org.bouncycastle.util.BigIntegers;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.io.ByteArrayInputStream;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The cryptography of the business model: AES (JCA), SM2 / SM3 / SM4 (BouncyCastle and the SM crypto
 * library com.d.a / com.sm2), RSA (JCA).
 * SM2 keys are raw here: a 32-byte private value, a 64-byte public point x||y (65 with the 04
 * prefix is taken too); SM2 cipher text is C1||C3||C2; an SM2 signature is r||s (64 bytes).
 */
public class EncAndDec {

    /** The SM2 user id of GM/T 0009 when none is given. */
    public static final byte[] SM2_DEFAULT_ID = "1234567812345678".getBytes();

    /**
     * Every SM2 method here decodes points and reduces scalars against this sm2p256v1 domain taken
     * from the Sm2Engine singleton.
     */
    public static final ECDomainParameters SM2_DOMAIN = Sm2Engine.instance().domain;
    private static final SecureRandom RANDOM = new SecureRandom();

    // ---------------------------------------------------------------- AES
    public static byte[] aesEncryptECB(byte[] data, byte[] key, int paddingMode) throws Exception {
        // ECB takes no IV, so null makes aes() initialise the cipher without an IvParameterSpec.
        return aes(Cipher.ENCRYPT_MODE, "ECB", data, key, null, paddingMode);
    }

    public static byte[] aesEncryptCBC(byte[] data, byte[] key, byte[] iv, int paddingMode) throws Exception {
        return aes(Cipher.ENCRYPT_MODE, "CBC", data, key, iv, paddingMode);
    }

    public static byte[] aesDecryptECB(byte[] data, byte[] key, int paddingMode) throws Exception {
        return aes(Cipher.DECRYPT_MODE, "ECB", data, key, null, paddingMode);
    }

    public static byte[] aesDecryptCBC(byte[] data, byte[] key, byte[] iv, int paddingMode) throws Exception {
        return aes(Cipher.DECRYPT_MODE, "CBC", data, key, iv, paddingMode);
    }

    private static byte[] aes(int mode, String chaining, byte[] data, byte[] key, byte[] iv, int paddingMode) throws Exception {
        String padding;
        // Only the two BusinessModel codes are accepted; any other value throws before a Cipher is
        // created.
        if (paddingMode == BusinessModel.AESPKCS5Padding) {
            padding = "PKCS5Padding";
        } else if (paddingMode == BusinessModel.AESNoPadding) {
            padding = "NoPadding";
        } else {
            throw new Exception("unsupported padding " + paddingMode);
        }
        // For example, CBC with AESPKCS5Padding gives "AES/CBC/PKCS5Padding". With NoPadding, the
        // data length must be a multiple of 16 or doFinal throws.
        Cipher cipher = Cipher.getInstance("AES/" + chaining + "/" + padding);
        // SecretKeySpec accepts any length, but cipher.init rejects keys that are not 16, 24 or 32
        // bytes long.
        SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
        if (iv == null) {
            cipher.init(mode, keySpec);
        } else {
            cipher.init(mode, keySpec, new IvParameterSpec(iv));
        }
        return cipher.doFinal(data);
    }

    // ---------------------------------------------------------------- SM4
    public static byte[] sm4EncryptECB(byte[] data, byte[] key) throws Exception {
        return sm4(true, false, data, key, null);
    }

    public static byte[] sm4EncryptCBC(byte[] data, byte[] key, byte[] iv) throws Exception {
        // The mode is chosen by sm4() from iv alone, so a null iv here runs ECB.
        return sm4(true, false, data, key, iv);
    }

    public static byte[] sm4DecryptECB(byte[] data, byte[] key) throws Exception {
        return sm4(false, false, data, key, null);
    }

    public static byte[] sm4DecryptCBC(byte[] data, byte[] key, byte[] iv) throws Exception {
        return sm4(false, false, data, key, iv);
    }

    public static byte[] sm4EncryptECBWithPadding(byte[] data, byte[] key) throws Exception {
        return sm4(true, true, data, key, null);
    }

    public static byte[] sm4EncryptCBCWithPadding(byte[] data, byte[] key, byte[] iv) throws Exception {
        return sm4(true, true, data, key, iv);
    }

    public static byte[] sm4DecryptECBWithPadding(byte[] data, byte[] key) throws Exception {
        return sm4(false, true, data, key, null);
    }

    public static byte[] sm4DecryptCBCWithPadding(byte[] data, byte[] key, byte[] iv) throws Exception {
        return sm4(false, true, data, key, iv);
    }

    /** SM4 in ECB (iv null) or CBC, with PKCS#7 padding or on whole 16-byte blocks (the SM crypto library's engine). */
    public static byte[] sm4(boolean encrypt, boolean padding, byte[] data, byte[] key, byte[] iv) throws Exception {
        // The key length is checked before any context is built; a 24-byte key, for example,
        // throws at once.
        if (key == null || key.length != 16) {
            throw new Exception("SM4 key must be 16 bytes.");
        }
        // The padding flag lives on the context, so each call builds its own context and engine
        // and nothing carries over between calls.
        Sm4Context ctx = new Sm4Context();
        ctx.padding = padding;
        SmCryptoEngine engine = new SmCryptoEngine();
        // The key schedule is set for one direction; a context keyed for encryption is not used to
        // decrypt.
        if (encrypt) {
            engine.setEncryptKey(ctx, key);
        } else {
            engine.setDecryptKey(ctx, key);
        }
        return iv == null ? engine.cryptEcb(ctx, data) : engine.cryptCbc(ctx, iv, data);
    }

    // ---------------------------------------------------------------- SM2
    public static byte[] sm2PublicKeyEncrypt(byte[] data, byte[] publicKey) throws Exception {
        // The output is C1 (65 bytes, 04||x||y) followed by C3 (32 bytes of SM3) and C2 (as long
        // as the data), so 10 bytes of data encrypt to 107.
        SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
        // Encryption needs randomness for its ephemeral key, so every call yields different cipher
        // text for the same input.
        engine.init(true, new ParametersWithRandom(sm2PublicKey(publicKey), RANDOM));
        return engine.processBlock(data, 0, data.length);
    }

    public static byte[] sm2PrivateKeyDecrypt(byte[] data, byte[] privateKey) throws Exception {
        SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
        // Decryption takes no randomness, and processBlock throws when the embedded C3 does not
        // match the recovered plain text.
        engine.init(false, sm2PrivateKey(privateKey));
        return engine.processBlock(data, 0, data.length);
    }

    public static byte[] sm2CertEncrypt(byte[] data, byte[] certData) throws Exception {
        // The 64-byte x||y returned here has 04 added back by sm2PublicKey.
        return sm2PublicKeyEncrypt(data, sm2CertGetPublicKey64(certData));
    }

    /** The 64-byte public point x||y of an SM2 certificate (DER). */
    public static byte[] sm2CertGetPublicKey64(byte[] cert) throws Exception {
        // The BIT STRING holds the point encoding, compressed or uncompressed; decodePoint accepts
        // either form.
        byte[] point = Certificate.getInstance(cert).getSubjectPublicKeyInfo().getPublicKeyData().getOctets();
        // Re-encoding uncompressed always gives 65 bytes, 04||x||y, and copying bytes 1 to 64
        // drops the 04 prefix to leave x||y.
        return Arrays.copyOfRange(SM2_DOMAIN.getCurve().decodePoint(point).getEncoded(false), 1, 65);
    }

    public static ECPublicKeyParameters sm2PublicKey(byte[] publicKey) {
        // Only a 64-byte key gets the 04 prefix; any other length is decoded as it stands, so a
        // 65-byte uncompressed or 33-byte compressed point also works.
        byte[] encoded = publicKey.length == 64 ? Arrays.prepend(publicKey, (byte) 0x04) : publicKey;
        return new ECPublicKeyParameters(SM2_DOMAIN.getCurve().decodePoint(encoded), SM2_DOMAIN);
    }

    public static ECPrivateKeyParameters sm2PrivateKey(byte[] privateKey) {
        // The bytes are read as an unsigned big-endian number, with no check that it lies below n.
        return new ECPrivateKeyParameters(new BigInteger(1, privateKey), SM2_DOMAIN);
    }

    /** The 64-byte public point x||y of a private value. */
    public static byte[] sm2PublicOf(byte[] privateKey) {
        ECPoint q = new FixedPointCombMultiplier().multiply(SM2_DOMAIN.getG(), new BigInteger(1, privateKey));
        // The point is normalised to affine form before encoding, so the x and y bytes are the
        // real coordinates.
        return Arrays.copyOfRange(q.normalize().getEncoded(false), 1, 65);
    }

    /** SM2 signature (r||s) of a 32-byte value e = SM3(Z||M), as GM/T 0003 signs it. */
    public static byte[] sm2SignHash(byte[] privateKey, byte[] e) {
        BigInteger n = SM2_DOMAIN.getN();
        BigInteger d = new BigInteger(1, privateKey);
        BigInteger eInt = new BigInteger(1, e);
        while (true) {
            // The nonce k is drawn fresh for each attempt from [1, n−1].
            BigInteger k = BigIntegers.createRandomInRange(BigInteger.ONE, n.subtract(BigInteger.ONE), RANDOM);
            BigInteger x1 = new FixedPointCombMultiplier().multiply(SM2_DOMAIN.getG(), k).normalize()
                    .getAffineXCoord().toBigInteger();
            // r = (e + x1) mod n, where x1 is the x coordinate of k·G.
            BigInteger r = eInt.add(x1).mod(n);
            // Both r = 0 and r + k = n are rejected by drawing a new k rather than failing.
            if (r.signum() == 0 || r.add(k).equals(n)) {
                continue;
            }
            // s = (1 + d)^-1 · (k − r·d) mod n. The subtraction can go negative, but mod(n) always
            // returns a value in [0, n). modInverse throws ArithmeticException when d + 1 ≡ 0 mod
            // n.
            BigInteger s = d.add(BigInteger.ONE).modInverse(n).multiply(k.subtract(r.multiply(d))).mod(n);
            if (s.signum() != 0) {
                // Each half is left-padded to exactly 32 bytes, so an r with 31 significant bytes
                // still fills its slot, and the result is always 64 bytes.
                return Arrays.concatenate(BigIntegers.asUnsignedByteArray(32, r), BigIntegers.asUnsignedByteArray(32, s));
            }
        }
    }

    /** Verifies an SM2 signature (r||s, or DER) of a 32-byte value e. */
    public static boolean sm2VerifyHash(byte[] publicKey, byte[] e, byte[] signature) {
        // Exactly 64 bytes are taken as raw r||s; anything else is parsed as DER, and a parse
        // failure returns null and so false.
        byte[] raw = signature.length == 64 ? signature : derDecodeSM2Signature(signature);
        if (raw == null || raw.length != 64) {
            return false;
        }
        BigInteger n = SM2_DOMAIN.getN();
        BigInteger r = new BigInteger(1, Arrays.copyOfRange(raw, 0, 32));
        BigInteger s = new BigInteger(1, Arrays.copyOfRange(raw, 32, 64));
        BigInteger t = r.add(s).mod(n);
        // r and s must lie in [1, n−1], and t = (r + s) mod n must be non-zero, before any point
        // arithmetic is done.
        if (r.signum() == 0 || r.compareTo(n) >= 0 || s.signum() == 0 || s.compareTo(n) >= 0 || t.signum() == 0) {
            return false;
        }
        // The point computed is s·G + t·P. A malformed public key is not caught here, so the
        // exception from decodePoint reaches the caller.
        ECPoint p = SM2_DOMAIN.getG().multiply(s).add(sm2PublicKey(publicKey).getQ().multiply(t)).normalize();
        // The signature holds when (e + x) mod n, with x the x coordinate of that point, equals r.
        return new BigInteger(1, e).add(p.getAffineXCoord().toBigInteger()).mod(n).equals(r);
    }

    // ---------------------------------------------------------------- SM3 and digests
    public static byte[] sm3Data(byte[] data) {
        SM3Digest digest = new SM3Digest();
        digest.update(data, 0, data.length);
        // SM3 always yields 32 bytes.
        byte[] out = new byte[32];
        digest.doFinal(out, 0);
        return out;
    }

    public static byte[] dataPreProcessSM3(byte[] data, byte[] publicKey) {
        return dataPreProcessSM3(data, publicKey, SM2_DEFAULT_ID);
    }

    /** e = SM3(Z||M), Z the user hash of GM/T 0003 part 2 (the SM crypto library's Sm2Engine.userZ). */
    public static byte[] dataPreProcessSM3(byte[] data, byte[] publicKey, byte[] id) {
        // The 32-byte Z is prepended to the data before hashing, so e depends on both the signer's
        // public key and the id. A verifier must therefore use the same id as the signer.
        return sm3Data(Arrays.concatenate(Sm2Engine.instance().userZ(id, sm2PublicKey(publicKey).getQ()), data));
    }

    /** r||s as the DER SEQUENCE {r, s} (the SM crypto library's Sm2Signature). */
    public static byte[] derEncodeSM2Signature(byte[] signValue) {
        try {
            // Returns null on any failure instead of throwing, so callers must check for null.
            return Sm2Signature.fromRaw(signValue).getEncoded(ASN1Encoding.DER);
        } catch (Exception e) {
            return null;
        }
    }

    public static byte[] derDecodeSM2Signature(byte[] signValue) {
        try {
            return Sm2Signature.parseDer(signValue).toRaw();
        } catch (Exception e) {
            return null;
        }
    }

    /** The OID of a digest named SM3, SHA1, SHA256 (or SHA-256), ..., MD5, or given as an OID. */
    public static ASN1ObjectIdentifier digestOid(String algorithm) throws Exception {
        // Hyphens are removed and case is folded, so "sha-256" and "Sha256" both match SHA256.
        switch (algorithm.replace("-", "").toUpperCase(Locale.ROOT)) {
            case "SM3": return GMObjectIdentifiers.sm3;
            case "SHA1": return OIWObjectIdentifiers.idSHA1;
            case "SHA224": return NISTObjectIdentifiers.id_sha224;
            case "SHA256": return NISTObjectIdentifiers.id_sha256;
            case "SHA384": return NISTObjectIdentifiers.id_sha384;
            case "SHA512": return NISTObjectIdentifiers.id_sha512;
            case "MD5": return PKCSObjectIdentifiers.md5;
            default:
                // In the default branch, the unmodified string must be dotted digits with at least
                // two arcs, so "1.2.3" becomes an OID while "5" throws.
                if (algorithm.matches("[0-9]+(\\.[0-9]+)+")) {
                    return new ASN1ObjectIdentifier(algorithm);
                }
                throw new Exception("unsupported digest " + algorithm);
        }
    }

    public static byte[] digestMessage(byte[] data, String algorithm) throws Exception {
        ASN1ObjectIdentifier oid = digestOid(algorithm);
        // SM3 is computed with BouncyCastle's SM3Digest rather than looked up through
        // MessageDigest.
        if (GMObjectIdentifiers.sm3.equals(oid)) {
            return sm3Data(data);
        }
        // The lookup is by the OID string, so an OID that no installed provider knows makes
        // getInstance throw NoSuchAlgorithmException.
        return MessageDigest.getInstance(oid.getId()).digest(data);
    }

    /** DER DigestInfo of a digest value, as PKCS#1 signatures carry it. */
    public static byte[] encodeDigestValue(byte[] digest, String algorithm) throws Exception {
        // The structure is SEQUENCE { AlgorithmIdentifier with NULL parameters, OCTET STRING
        // digest }, built even for SM3. The digest length is not checked against the algorithm.
        return new DigestInfo(new AlgorithmIdentifier(digestOid(algorithm), DERNull.INSTANCE), digest).getEncoded(ASN1Encoding.DER);
    }

    // ---------------------------------------------------------------- RSA
    public static RSAPublicKey parseEncodedKeyToRSAPublicKey(byte[] publicKeyEncoded) throws Exception {
        // The RSA KeyFactory rejects a SubjectPublicKeyInfo that does not hold an RSA key.
        return (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(publicKeyEncoded));
    }

    /** Public key X.509 (SubjectPublicKeyInfo) encoded. */
    public static byte[] rsaPublicKeyEncrypt(byte[] data, byte[] publicKey, int method) throws Exception {
        // The data limit depends on padding: PKCS1Padding allows up to k − 11 bytes and SHA-1 OAEP
        // up to k − 42, where k is the modulus size in bytes. For a 2048-bit key that is 245 and
        // 214 bytes.
        Cipher cipher = Cipher.getInstance(rsaTransformation(method));
        cipher.init(Cipher.ENCRYPT_MODE, parseEncodedKeyToRSAPublicKey(publicKey));
        return cipher.doFinal(data);
    }

    /** Private key PKCS#8 encoded. */
    public static byte[] rsaPrivateKeyDecrypt(byte[] data, byte[] privateKey, int method) throws Exception {
        Cipher cipher = Cipher.getInstance(rsaTransformation(method));
        // The private key must be PKCS#8 DER.
        cipher.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(privateKey)));
        return cipher.doFinal(data);
    }

    public static byte[] rsaCertEncrypt(byte[] data, byte[] certData, int method) throws Exception {
        X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(certData));
        // The certificate's public key is re-encoded as SubjectPublicKeyInfo and parsed back by
        // rsaPublicKeyEncrypt.
        return rsaPublicKeyEncrypt(data, cert.getPublicKey().getEncoded(), method);
    }

    private static String rsaTransformation(int method) throws Exception {
        // The method codes are the three BusinessModel RSA constants; any other value throws.
        if (method == BusinessModel.RSANoPadding) {
            return "RSA/ECB/NoPadding";
        } else if (method == BusinessModel.RSAPKCS1Padding) {
            return "RSA/ECB/PKCS1Padding";
        } else if (method == BusinessModel.RSAOAEPPadding) {
            return "RSA/ECB/OAEPWithSHA-1AndMGF1Padding";
        }
        throw new Exception("unsupported RSA padding " + method);
    }
}
