/*
 * Builds the shared parameters a web container request carries: platform "android", the app's
 * version name, the stored device id, and the stored token under "Authorization" when it is not
 * empty. Each call returns a new HashMap, so callers may change it; its iteration order is not
 * fixed.
 */
package cn.talrolor.lib.util.params;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import cn.talrolor.lib.util.system.DevicesUtils;
import cn.talrolor.lib.util.text.StringUtils;
import cn.talrolor.lib.util.utils.AuthStorage;

/**
 * 容器 (WebView) 请求附带的公共参数
 */
public class ContainerHelper {

    /**
     * 平台, 应用版本, 设备id, 以及登录后的 token (Authorization)
     */
    public static Map<String, String> getCommonParams(Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("platform", "android");
        params.put("appVersion", DevicesUtils.getVersionName(context));
        params.put("deviceId", AuthStorage.getDeviceId());
        String token = AuthStorage.getAuthToken();
        if (StringUtils.isNotEmpty(token)) {
            params.put("Authorization", token);
        }
        return params;
    }
}
