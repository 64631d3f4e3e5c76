package cn.org.bjca.signet.component.core.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.os.Handler;
import android.security.keystore.KeyProperties;
import android.text.InputType;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;

import cn.org.bjca.signet.component.core.storage.CertStore;

import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;

/**
 * The signing screen's dialogs, one at a time (dismiss() closes the one showing). They answer the
 * screen's handler: 2119 carries the PIN to sign with, 2115 is the user's cancel.
 */
public final class ProgressUtil {

  public enum ProgressDialogType {
    TYPE_CONFIRM
  }

  private static Dialog dialog;

  private ProgressUtil() {
  }

  public static void dismiss() {
    if (dialog != null && dialog.isShowing()) {
      try {
        dialog.dismiss();
      } catch (IllegalArgumentException e) {
        // its window is already gone with its activity
      }
    }
    dialog = null;
  }

  /**
   * A request signed without a PIN: the user confirms the memo (2119 with "") or cancels.
   */
  public static void showDialog(Activity activity, String memo, Handler handler, ProgressDialogType type) {
    show(answering(new AlertDialog.Builder(activity).setTitle("确认签名").setMessage(memo), handler)
        .setPositiveButton("确定", sending(handler, 2119, "")));
  }

  /**
   * A two-button dialog whose buttons run the given listeners (they close it with dismiss()).
   * detail, when not empty, is shown under the message.
   */
  public static void showDialog(Activity activity, String title, String message, String detail, String positiveText,
      View.OnClickListener positive, String negativeText, View.OnClickListener negative) {
    String text = StringUtil.isEmpty(detail) ? message : message + "\n" + detail;
    AlertDialog alert = new AlertDialog.Builder(activity).setTitle(title).setMessage(text).setCancelable(false)
        .setPositiveButton(positiveText, null).setNegativeButton(negativeText, null).create();
    show(alert);
    alert.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(positive);
    alert.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(negative);
  }

  /**
   * Asks for the PIN: 2119 with what was typed, or the cancel.
   */
  public static void showPinInput(Activity activity, Handler handler) {
    final EditText input = new EditText(activity);
    input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    input.setHint("请输入PIN码");
    final Handler target = handler;
    show(answering(new AlertDialog.Builder(activity).setTitle("PIN码").setView(input), handler)
        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface d, int which) {
            dialog = null;
            ResultDispatcher.sendMessage(2119, input.getText().toString(), target);
          }
        }));
  }

  /**
   * For a user who signs by fingerprint (request 1031 stored the PIN encrypted: "_FINGER_IV" and
   * "_FINGER_ENC_RESULT", Base64, AES/CBC/PKCS7Padding with the Android key store key
   * "SIGNET_FINGER_" + msspId): the fingerprint unlocks the key and the PIN goes on (2119). The
   * user may type the PIN instead; where the fingerprint cannot be used, the PIN is asked for.
   */
  public static void showFingerprintAuth(final Activity activity, final Handler handler, String msspId) {
    final Cipher cipher;
    final byte[] encrypted;
    try {
      KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
      keyStore.load(null);
      Key key = keyStore.getKey("SIGNET_FINGER_" + msspId, null);
      cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/" + KeyProperties.BLOCK_MODE_CBC + "/"
          + KeyProperties.ENCRYPTION_PADDING_PKCS7);
      cipher.init(Cipher.DECRYPT_MODE, key,
          new IvParameterSpec(StringUtil.decodeToBytes(CertStore.getInstance(activity).getValue(msspId, "_FINGER_IV"))));
      encrypted = StringUtil.decodeToBytes(CertStore.getInstance(activity).getValue(msspId, "_FINGER_ENC_RESULT"));
    } catch (Exception e) {
      showPinInput(activity, handler);
      return;
    }
    final CancellationSignal cancel = new CancellationSignal();
    show(answering(new AlertDialog.Builder(activity).setTitle("指纹验证").setMessage("请验证指纹"), handler)
        .setPositiveButton("使用PIN码", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface d, int which) {
            cancel.cancel();
            showPinInput(activity, handler);
          }
        })
        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface d, int which) {
            cancel.cancel();
            dialog = null;
            ResultDispatcher.sendMessage(2115, null, handler);
          }
        }));
    activity.getSystemService(FingerprintManager.class).authenticate(new FingerprintManager.CryptoObject(cipher), cancel, 0,
        new FingerprintManager.AuthenticationCallback() {
          @Override
          public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
            dismiss();
            try {
              byte[] pin = result.getCryptoObject().getCipher().doFinal(encrypted);
              ResultDispatcher.sendMessage(2119, new String(pin, StandardCharsets.UTF_8), handler);
            } catch (Exception e) {
              showPinInput(activity, handler);
            }
          }
        }, null);
  }

  private static void show(AlertDialog.Builder builder) {
    show(builder.create());
  }

  private static void show(Dialog next) {
    dismiss();
    dialog = next;
    dialog.show();
  }

  private static AlertDialog.Builder answering(AlertDialog.Builder builder, Handler handler) {
    return builder.setCancelable(false).setNegativeButton("取消", sending(handler, 2115, null));
  }

  private static DialogInterface.OnClickListener sending(final Handler handler, final int what, final Object obj) {
    return new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface d, int which) {
        dialog = null;
        ResultDispatcher.sendMessage(what, obj, handler);
      }
    };
  }
}
