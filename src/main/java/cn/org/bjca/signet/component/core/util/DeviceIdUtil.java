package cn.org.bjca.signet.component.core.util;

import android.content.Context;
import android.provider.Settings;

/**
 * The device's id for the signing server: the system's ANDROID_ID, or 32 random characters where
 * the system has none. It is kept in the configuration, so it stays the same for the device.
 */
public final class DeviceIdUtil {

  private DeviceIdUtil() {
  }

  public static String getDeviceId(Context context) {
    String deviceId = PrefsUtil.getConfig(context, "DEVICE_ID");
    if (StringUtil.isEmpty(deviceId)) {
      deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
      if (StringUtil.isEmpty(deviceId)) {
        deviceId = RandomUtil.randomString(32);
      }
      PrefsUtil.putConfig(context, "DEVICE_ID", deviceId);
    }
    return deviceId;
  }
}
