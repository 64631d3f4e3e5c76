/*
 * Reads the environment configuration from the bundled asset config_env.json and stores two
 * environment switches, debug and zk, as booleans in PreferenceStore. loadEnvConfig fails fast
 * with an exception, while both switches read as false until they are set.
 */
package cn.talrolor.lib.util.utils;

import cn.talrolor.lib.util.app.AppContext;
import cn.talrolor.lib.util.io.FileUtils;
import cn.talrolor.lib.util.io.PreferenceStore;
import cn.talrolor.lib.util.text.StringUtils;

public class EnvConfigs {
    private static String configFileName = "config_env.json";

    private static final String zkStatus = "key_zk_status";

    private static final String debugStatus = "key_debug_status";

    /**
     * Throws IllegalArgumentException when the asset is missing or empty, cannot be parsed
     * (JsonUtils returns null), or EnvAssetConfig.isValid() is false; it never returns null.
     */
    public static EnvAssetConfig loadEnvConfig() {
        String configStr = FileUtils.getAssetString(AppContext.getContext(), configFileName);
        EnvAssetConfig config = null;
        if (StringUtils.isNotEmpty(configStr)) {
            config = JsonUtils.parseObject(configStr, EnvAssetConfig.class);
        }
        if (config == null || !config.isValid()) {
            throw new IllegalArgumentException(String.format("Cannot find configuration file or configuration is illegal, filePath: [%s]", configFileName));
        }
        return config;
    }



    public static void setDebugStatus(boolean status) {
        PreferenceStore.getInstance(AppContext.getContext()).putBoolean(debugStatus, status);
    }

    public static boolean getDebugStatus() {
        return PreferenceStore.getInstance(AppContext.getContext()).getBoolean(debugStatus, false);
    }



    //zk环境
    public static void setZkStatus(boolean status) {
        PreferenceStore.getInstance(AppContext.getContext()).putBoolean(zkStatus, status);
    }



    public static boolean getZkStatus() {
        return PreferenceStore.getInstance(AppContext.getContext()).getBoolean(zkStatus, false);
    }

}
