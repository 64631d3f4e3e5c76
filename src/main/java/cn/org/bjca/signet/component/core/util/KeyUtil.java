package cn.org.bjca.signet.component.core.util;

import android.util.Base64;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.CryptoException;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.generators.ECKeyPairGenerator;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.params.ECKeyGenerationParameters;
import org.bouncycastle.crypto.params.ECNamedDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.signers.SM2Signer;
import org.bouncycastle.crypto.util.PublicKeyFactory;
import org.bouncycastle.crypto.util.SubjectPublicKeyInfoFactory;
import org.bouncycastle.util.Arrays;
import org.bouncycastle.util.BigIntegers;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

/**
 * The user's SM2 keys on the device. A private key is kept under the user's PIN: salt (16 bytes),
 * IV (16) and the 32-byte key SM4-CBC encrypted with the first 16 bytes of SM3(salt | PIN), all
 * Base64. There is no check value, so a wrong PIN gives a wrong key: the signing server, which
 * verifies every signature against the certificate it issued, is what tells (and counts) a wrong
 * PIN; steps that sign without it compare the key with the certificate's (matches).
 */
public final class KeyUtil {

  private static final X9ECParameters SM2 = GMNamedCurves.getByName("sm2p256v1");
  private static final ECNamedDomainParameters DOMAIN = new ECNamedDomainParameters(GMObjectIdentifiers.sm2p256v1, SM2);
  private static final SecureRandom RANDOM = new SecureRandom();

  private KeyUtil() {
  }

  public static AsymmetricCipherKeyPair newSm2KeyPair() {
    ECKeyPairGenerator generator = new ECKeyPairGenerator();
    generator.init(new ECKeyGenerationParameters(DOMAIN, RANDOM));
    return generator.generateKeyPair();
  }

  /**
   * The public key of the pair as Base64 DER SubjectPublicKeyInfo, as the server certifies it.
   */
  public static String publicKeyInfo(AsymmetricCipherKeyPair pair) throws IOException {
    return Base64.encodeToString(
        SubjectPublicKeyInfoFactory.createSubjectPublicKeyInfo(pair.getPublic()).getEncoded(), Base64.NO_WRAP);
  }

  public static BigInteger privateKey(AsymmetricCipherKeyPair pair) {
    return ((ECPrivateKeyParameters) pair.getPrivate()).getD();
  }

  public static String protect(BigInteger d, String pin) throws InvalidCipherTextException {
    byte[] salt = new byte[16];
    byte[] iv = new byte[16];
    RANDOM.nextBytes(salt);
    RANDOM.nextBytes(iv);
    byte[] sealed = sm4(true, salt, iv, pin, BigIntegers.asUnsignedByteArray(32, d));
    return Base64.encodeToString(Arrays.concatenate(salt, iv, sealed), Base64.NO_WRAP);
  }

  public static BigInteger recover(String protectedKey, String pin) throws InvalidCipherTextException {
    byte[] all = StringUtil.decodeToBytes(protectedKey);
    byte[] opened = sm4(false, Arrays.copyOfRange(all, 0, 16), Arrays.copyOfRange(all, 16, 32), pin,
        Arrays.copyOfRange(all, 32, all.length));
    return new BigInteger(1, opened);
  }

  /**
   * SM3withSM2 signature (DER) with the default user id.
   */
  public static byte[] sign(BigInteger d, byte[] data) throws CryptoException {
    SM2Signer signer = new SM2Signer();
    signer.init(true, new ParametersWithRandom(new ECPrivateKeyParameters(d, DOMAIN), RANDOM));
    signer.update(data, 0, data.length);
    return signer.generateSignature();
  }

  public static boolean verify(String cert, byte[] data, byte[] signature) throws IOException {
    SM2Signer signer = new SM2Signer();
    signer.init(false, certKey(cert));
    signer.update(data, 0, data.length);
    return signer.verifySignature(signature);
  }

  /**
   * True when d is the private key of the certificate (Base64 DER): the PIN check of the steps
   * that sign on the device alone.
   */
  public static boolean matches(BigInteger d, String cert) throws IOException {
    ECPublicKeyParameters key = certKey(cert);
    return key.getQ().equals(key.getParameters().getG().multiply(d).normalize());
  }

  private static ECPublicKeyParameters certKey(String cert) throws IOException {
    return (ECPublicKeyParameters) PublicKeyFactory.createKey(
        Certificate.getInstance(StringUtil.decodeToBytes(cert)).getSubjectPublicKeyInfo());
  }

  private static byte[] sm4(boolean encrypt, byte[] salt, byte[] iv, String pin, byte[] input)
      throws InvalidCipherTextException {
    SM3Digest digest = new SM3Digest();
    byte[] pinBytes = String.valueOf(pin).getBytes(StandardCharsets.UTF_8);
    byte[] hash = new byte[32];
    digest.update(salt, 0, salt.length);
    digest.update(pinBytes, 0, pinBytes.length);
    digest.doFinal(hash, 0);
    BufferedBlockCipher cipher = new BufferedBlockCipher(CBCBlockCipher.newInstance(new SM4Engine()));
    cipher.init(encrypt, new ParametersWithIV(new KeyParameter(hash, 0, 16), iv));
    byte[] output = new byte[cipher.getOutputSize(input.length)];
    int length = cipher.processBytes(input, 0, input.length, output, 0);
    cipher.doFinal(output, length);
    return output;
  }
}
