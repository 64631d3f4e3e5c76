package quatetix.saas.mobileshield.sdk.business.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import quatetix.saas.mobileshield.sdk.business.define.EncAndDec;
import quatetix.saas.mobileshield.sdk.business.sync.util.SyncMobileShieldException;

/**
 * The device's key container: one key pair per user (alias) in the app's private storage, each
 * guarded by its PIN (kept as a salted SM3 digest), with the user's sign certificate once issued.
 * A successful PIN check unlocks the key for this process, which the PIN-less sync calls need.
 */
public class KeyContainer {
    public static final String KEY_NOT_EXIST = "0x00000201";
    public static final String PIN_ERROR = "0x00000202";
    public static final String PIN_NOT_VERIFIED = "0x00000203";
    public static final String CERT_NOT_EXIST = "0x00000204";

    private static final String PREFS = "mobileshield_container";
    private static final Set<String> UNLOCKED = Collections.synchronizedSet(new HashSet<String>());

    /** One user's key: "SM2" with raw keys, or "RSA" with X.509 / PKCS#8 encodings, all Base64. */
    public static class Entry {
        public String keyType;
        public int keyLen;
        public String label;
        public String publicKey;
        public String privateKey;
        public String pinSalt;
        public String pinHash;
        public String signCert;

        public byte[] privateKey() {
            return BusinessLocalPublicUtils.base64decode(privateKey);
        }

        public byte[] publicKey() {
            return BusinessLocalPublicUtils.base64decode(publicKey);
        }

        void setPin(String pin) {
            byte[] salt = new byte[16];
            new SecureRandom().nextBytes(salt);
            pinSalt = BusinessLocalPublicUtils.base64encode(salt);
            pinHash = pinDigest(pin);
        }

        boolean pinMatches(String pin) {
            return pin != null && pinDigest(pin).equals(pinHash);
        }

        private String pinDigest(String pin) {
            return BusinessLocalPublicUtils.base64encode(EncAndDec.sm3Data((pinSalt + pin).getBytes()));
        }
    }

    private final SharedPreferences prefs;
    private final Gson gson = new Gson();

    public KeyContainer(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public List<String> users() {
        return new ArrayList<>(prefs.getAll().keySet());
    }

    /** The user's entry, or null. */
    public Entry get(String alias) {
        String json = alias == null ? null : prefs.getString(alias, null);
        return json == null ? null : gson.fromJson(json, Entry.class);
    }

    public Entry require(String alias) throws SyncMobileShieldException {
        Entry entry = get(alias);
        if (entry == null) {
            throw new SyncMobileShieldException(KEY_NOT_EXIST, "no key for user " + alias);
        }
        return entry;
    }

    /** Checks the PIN; on success the key is unlocked for this process. */
    public Entry unlock(String alias, String pin) throws SyncMobileShieldException {
        Entry entry = require(alias);
        if (!entry.pinMatches(pin)) {
            UNLOCKED.remove(alias);
            throw new SyncMobileShieldException(PIN_ERROR, "wrong PIN");
        }
        UNLOCKED.add(alias);
        return entry;
    }

    /** The entry of a key unlocked earlier by its PIN. */
    public Entry unlocked(String alias) throws SyncMobileShieldException {
        Entry entry = require(alias);
        if (!UNLOCKED.contains(alias)) {
            throw new SyncMobileShieldException(PIN_NOT_VERIFIED, "PIN not verified for " + alias);
        }
        return entry;
    }

    /** Stores a new key under its PIN and unlocks it. */
    public void create(String alias, Entry entry, String pin) {
        entry.setPin(pin);
        put(alias, entry);
        UNLOCKED.add(alias);
    }

    public void changePin(String alias, Entry entry, String newPin) {
        entry.setPin(newPin);
        put(alias, entry);
    }

    public void put(String alias, Entry entry) {
        prefs.edit().putString(alias, gson.toJson(entry)).commit();
    }

    public boolean remove(String alias) {
        UNLOCKED.remove(alias);
        return prefs.contains(alias) && prefs.edit().remove(alias).commit();
    }
}
