package cn.org.bjca.signet.component.core.storage;

import android.content.Context;
import android.content.SharedPreferences;

import cn.org.bjca.signet.component.core.base.SignetException;
import cn.org.bjca.signet.component.core.util.StringUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Every user's data on this device, by msspId: certificates ("_SM2_SIGN_CERT" ...), keys, phone
 * ("_USER_PHONE"), name ("_USER_NAME"), signature image ("_HANDWRITE_IMG"), fingerprint values
 * ("_FINGER_IV" ...). Each value is kept under msspId + key; a missing key reads as "".
 */
public final class CertStore {

  private static final String STORE = "signet_user_data";
  private static final String USERS = "USER_LIST";

  private static CertStore instance;

  private final Context context;
  private final SharedPreferences prefs;

  private CertStore(Context context) {
    this.context = context;
    this.prefs = context.getSharedPreferences(STORE, Context.MODE_PRIVATE);
  }

  public static synchronized CertStore getInstance(Context context) {
    Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    if (instance == null || instance.context != app) {
      instance = new CertStore(app);
    }
    return instance;
  }

  /**
   * True when any certificate (a key ending in "_CERT") is stored for the user.
   */
  public boolean hasCert(String msspId) {
    if (StringUtil.isEmpty(msspId)) {
      return false;
    }
    for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
      if (entry.getKey().startsWith(msspId + "_") && entry.getKey().endsWith("_CERT")
          && !StringUtil.isEmpty(String.valueOf(entry.getValue()))) {
        return true;
      }
    }
    return false;
  }

  public String getValue(String msspId, String key) throws SignetException {
    checkUser(msspId);
    return prefs.getString(msspId + key, "");
  }

  public void putValue(String msspId, String key, String value) throws SignetException {
    checkUser(msspId);
    Set<String> users = new HashSet<>(prefs.getStringSet(USERS, new HashSet<String>()));
    users.add(msspId);
    prefs.edit().putString(msspId + key, value).putStringSet(USERS, users).apply();
  }

  /**
   * Removes everything stored for the user, and the user from the list.
   */
  public void clearAll(String msspId) throws SignetException {
    checkUser(msspId);
    SharedPreferences.Editor editor = prefs.edit();
    for (String key : prefs.getAll().keySet()) {
      if (key.startsWith(msspId + "_")) {
        editor.remove(key);
      }
    }
    Set<String> users = new HashSet<>(prefs.getStringSet(USERS, new HashSet<String>()));
    users.remove(msspId);
    editor.putStringSet(USERS, users).apply();
  }

  /**
   * msspId -> user name ("" when none was stored) of every user who has data here.
   */
  public HashMap<String, String> getUserList(Context context) throws SignetException {
    HashMap<String, String> userList = new HashMap<>();
    for (String msspId : prefs.getStringSet(USERS, new HashSet<String>())) {
      userList.put(msspId, getValue(msspId, "_USER_NAME"));
    }
    return userList;
  }

  private static void checkUser(String msspId) throws SignetException {
    if (StringUtil.isEmpty(msspId)) {
      throw new SignetException("0x12200001", "参数不能为空");
    }
  }
}
