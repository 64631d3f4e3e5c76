package quatetix.saas.mobileshield.sdk.business.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Device and storage helpers of the mobile-shield SDK.
 */
public class BusinessLocalPublicUtils {
    private static final String DEVICE_PREFS = "mobileshield_device";
    private static final String DEVICE_ID = "udid";

    /** The users (key aliases) that have a key in this device's container. */
    public static List<String> getUserList(Context context) {
        return new KeyContainer(context).users();
    }

    public static void saveFileStream(byte[] data, String filePath) throws Exception {
        File file = new File(filePath);
        if (file.getParentFile() != null && !file.getParentFile().exists() && !file.getParentFile().mkdirs()) {
            throw new Exception("cannot create " + file.getParent());
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * The device id sent as udid: made once per installation and kept in the app's storage. The
     * user name does not change it: one device, one id.
     */
    public static String getId(Context context, String username) {
        SharedPreferences prefs = context.getSharedPreferences(DEVICE_PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(DEVICE_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(DEVICE_ID, id).apply();
        }
        return id;
    }

    /** Brand, Android release and SDK level, e.g. "google|15|35". */
    public static String getBrandSysSdkVersion() {
        return Build.BRAND + "|" + Build.VERSION.RELEASE + "|" + Build.VERSION.SDK_INT;
    }

    public static String base64encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] base64decode(String data) {
        return Base64.decode(data, Base64.NO_WRAP);
    }

    /** Saves value under fileName + key in the preference file fileName. */
    public static boolean saveYMDATA(Context context, String fileName, String key, String value) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().putString(fileName + key, value).commit();
    }

    /** All values of the preference file fileName, keyed fileName + key. */
    public static Map<String, ?> readYMDATA(Context context, String fileName, String key) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getAll();
    }
}
