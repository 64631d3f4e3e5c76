/*
 * Builds random strings of ASCII letters and digits, picking each character on its own from one
 * SecureRandom shared by all calls.
 */
package cn.org.bjca.signet.component.core.util;

import java.security.SecureRandom;

public final class RandomUtil {

  private static final String CHARS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
  private static final SecureRandom RANDOM = new SecureRandom();

  private RandomUtil() {
  }

  /**
   * length letters and digits from a SecureRandom.
   */
  public static String randomString(int length) {
    // A length of 0 returns ""; a negative length fails here in the StringBuilder constructor.
    StringBuilder builder = new StringBuilder(length);
    for (int i = 0; i < length; i++) {
      // Each pick is uniform over the 62 characters of CHARS.
      builder.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
    }
    return builder.toString();
  }
}
