/*
 * Starts Bugly crash reporting from a JSON asset config. init gets the config from loadConfig,
 * which throws IllegalArgumentException rather than return null. init then starts reporting only
 * when the appId has no "xxx" and the stored "policy" flag is true.
 */
package cn.talrolor.extension.base.bugly;

import android.app.Application;

import cn.talrolor.extension.base.model.BuglyAssetConfig;
import cn.talrolor.lib.util.app.AppContext;
import cn.talrolor.lib.util.io.FileUtils;
import cn.talrolor.lib.util.io.PreferenceUtils;
import cn.talrolor.lib.util.log.AppLogger;
import cn.talrolor.lib.util.model.LogModule;
import cn.talrolor.lib.util.text.StringUtils;
import cn.talrolor.lib.util.utils.JsonUtils;

import com.tencent.bugly.crashreport.CrashReport;

public class BuglyInit {

    private static final String CONFIG_FILE = "config_bugly.json";

    public static void init(Application app) {
        BuglyAssetConfig config = loadConfig();
        // An appId containing "xxx" counts as unconfigured, so only a warning is logged and
        // reporting never starts.
        if (!config.getAppId().contains("xxx")) {
            // Bugly is only started once the privacy policy has been accepted
            boolean privacyState = PreferenceUtils.getBoolean(app, "policy", false);
            if (privacyState) {
                CrashReport.initCrashReport(app, config.getAppId(), false);
            }
        } else {
            AppLogger.warn(LogModule.BUGLY, "Please config appId for bugly");
        }
    }

    private static BuglyAssetConfig loadConfig() {
        String configJson = FileUtils.getAssetString(AppContext.getContext(), CONFIG_FILE);
        BuglyAssetConfig config;
        // Missing or empty asset content leaves config null, which the check below turns into an
        // exception.
        if (StringUtils.isNotEmpty(configJson)) {
            config = JsonUtils.parseObject(configJson, BuglyAssetConfig.class);
        } else {
            config = null;
        }
        // The config must also pass its own isValid check.
        if (config == null || !config.isValid()) {
            throw new IllegalArgumentException(String.format("Cannot find configuration file or configuration is illegal, filePath: [%s]", CONFIG_FILE));
        }
        return config;
    }
}
