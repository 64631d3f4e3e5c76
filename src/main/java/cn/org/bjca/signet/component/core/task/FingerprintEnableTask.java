/*
 * Stores the user's PIN encrypted under a new AES key in the Android key store. execute first
 * proves the PIN with the SM2 sign key, then generates the key, encrypts the PIN's UTF-8 bytes,
 * and writes the IV and ciphertext as Base64 into the cert store under this msspId before it
 * reports success.
 */
package cn.org.bjca.signet.component.core.task;

import android.app.Activity;
import android.os.Handler;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/**
 * Signing by fingerprint (1031): the PIN, checked against the sign certificate, is kept encrypted
 * (AES/CBC/PKCS7Padding under the Android key store key "SIGNET_FINGER_" + msspId) as _FINGER_IV
 * and _FINGER_ENC_RESULT, which the fingerprint prompt opens; then success (2022).
 */
public class FingerprintEnableTask extends BaseTask {

  private final String msspId;
  private final String userPin;

  public FingerprintEnableTask(Activity activity, Handler handler, String msspId, String userPin) {
    super(activity, handler);
    this.msspId = msspId;
    this.userPin = userPin;
  }

  @Override
  protected void execute() throws Exception {
    // The returned key is thrown away and only the check matters: a wrong PIN or a missing sign
    // certificate throws here, so no key-store key is made and nothing is stored.
    unlock(msspId, "_SM2_SIGN", userPin, true);
    KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
    generator.init(new KeyGenParameterSpec.Builder("SIGNET_FINGER_" + msspId,
        KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT).setBlockModes(KeyProperties.BLOCK_MODE_CBC)
        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7).build());
    SecretKey key = generator.generateKey();
    Cipher cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/" + KeyProperties.BLOCK_MODE_CBC + "/"
        + KeyProperties.ENCRYPTION_PADDING_PKCS7);
    // No IV is passed, so the cipher picks its own; it is saved with the ciphertext because CBC
    // decryption needs the same IV.
    cipher.init(Cipher.ENCRYPT_MODE, key);
    byte[] encrypted = cipher.doFinal(userPin.getBytes(StandardCharsets.UTF_8));
    store().putValue(msspId, "_FINGER_IV", base64(cipher.getIV()));
    store().putValue(msspId, "_FINGER_ENC_RESULT", base64(encrypted));
    send(2022, "成功");
  }
}
