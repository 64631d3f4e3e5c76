package cn.org.bjca.signet.component.core.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import cn.org.bjca.signet.component.core.base.SignetException;
import cn.org.bjca.signet.component.core.storage.CertStore;

import java.util.Map;

/**
 * The SDK's three preference files: its values (APP_ID, SERV_URL, SEED_RANDOM ...), its
 * configuration (APP_POLICY, OCR_CONFIG, CURRENT_MSSP_ID ...) and the data SDK 2.1 left behind.
 * A missing key reads as "".
 */
public final class PrefsUtil {

  private static final String VALUES = "signet_values";
  private static final String CONFIG = "signet_config";
  private static final String LEGACY = "signet_sdk2.1";

  private PrefsUtil() {
  }

  public static String getValue(Context context, String key) {
    return prefs(context, VALUES).getString(key, "");
  }

  public static void putValue(Context context, String key, String value) {
    prefs(context, VALUES).edit().putString(key, value).apply();
  }

  public static String getConfig(Context context, String key) {
    return prefs(context, CONFIG).getString(key, "");
  }

  public static void putConfig(Context context, String key, String value) {
    prefs(context, CONFIG).edit().putString(key, value).apply();
  }

  public static String getLegacyValue(Context context, String key) {
    return prefs(context, LEGACY).getString(key, "");
  }

  public static void putLegacyValue(Context context, String key, String value) {
    prefs(context, LEGACY).edit().putString(key, value).apply();
  }

  /**
   * Wipes the values file; the configuration and the users' data stay.
   */
  public static void clear(Context context) {
    prefs(context, VALUES).edit().clear().apply();
  }

  /**
   * Moves SDK 2.1's users into the CertStore. Its KEY_USER_LIST is a JSON object msspId -> user
   * name, and it kept each user's data under msspId + key ("_SM2_SIGN_CERT" ...): every such entry
   * is copied under the same key, the name under "_USER_NAME". The legacy file is left as it is.
   */
  public static void updateData(Context context) {
    Map<?, ?> users = JsonUtil.fromJson(getLegacyValue(context, "KEY_USER_LIST"), Map.class);
    Map<String, ?> legacy = prefs(context, LEGACY).getAll();
    CertStore store = CertStore.getInstance(context);
    for (Map.Entry<?, ?> user : users.entrySet()) {
      String msspId = String.valueOf(user.getKey());
      try {
        store.putValue(msspId, "_USER_NAME", String.valueOf(user.getValue()));
        for (Map.Entry<String, ?> entry : legacy.entrySet()) {
          if (entry.getKey().startsWith(msspId + "_")) {
            store.putValue(msspId, entry.getKey().substring(msspId.length()), String.valueOf(entry.getValue()));
          }
        }
      } catch (SignetException e) {
        Log.e("PrefsUtil", "legacy user " + msspId + " not moved: " + e.getMessage());
      }
    }
  }

  private static SharedPreferences prefs(Context context, String name) {
    return context.getSharedPreferences(name, Context.MODE_PRIVATE);
  }
}
