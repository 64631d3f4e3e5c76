package cn.org.bjca.signet.component.core.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public final class StringUtil {

  private StringUtil() {
  }

  /**
   * Null and "" are empty; blanks are not.
   */
  public static boolean isEmpty(String text) {
    return text == null || text.length() == 0;
  }

  /**
   * Base64 text (line breaks allowed) to its bytes.
   */
  public static byte[] decodeToBytes(String base64) {
    return Base64.decode(base64, Base64.DEFAULT);
  }

  /**
   * The UTF-8 bytes of the text as one line of Base64; null stays null.
   */
  public static String encode64(String text) {
    if (text == null) {
      return null;
    }
    return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
  }

  /**
   * Enterprise users' msspIds start with "ENA_".
   */
  public static boolean isEnterpriseUser(String msspId) {
    return msspId != null && msspId.startsWith("ENA_");
  }

  /**
   * A PIN is 6 to 12 letters or digits.
   */
  public static boolean isValidPin(String pin) {
    return pin != null && pin.matches("[A-Za-z0-9]{6,12}");
  }
}
