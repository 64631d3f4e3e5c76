/*
 * Startup module that, in the main process only, sets up push and registers the appPush JavaScript
 * interface for web pages. Push is registered through PushManager and switched on only when the
 * stored "policy" flag is true.
 */
package cn.valvofen.lib.push;

import android.app.Application;

import cn.talrolor.container.annotation.NodePriority;
import cn.talrolor.container.module.AppServiceContract;
import cn.talrolor.container.module.BaseAppModule;
import cn.talrolor.lib.util.app.AppContext;
import cn.talrolor.lib.util.io.FileUtils;
import cn.talrolor.lib.util.io.PreferenceUtils;
import cn.talrolor.lib.util.log.AppLogger;
import cn.talrolor.lib.util.model.LogModule;
import cn.talrolor.lib.util.text.StringUtils;
import cn.talrolor.lib.util.utils.JsonUtils;
import cn.talrolor.lib.webview.component.WebLauncher;
import cn.valvofen.lib.push.jsinterface.PushJSInterface;
import cn.valvofen.lib.push.model.PushAssetConfig;

import com.sankuai.waimai.router.annotation.RouterService;

/**
 * <p>推送服务: 推送服务注册, 初始化等</p>
 */

@NodePriority(101)
@RouterService(interfaces = AppServiceContract.class)
public class PushNode extends BaseAppModule {

    /**
     * 配置文件路径
     */
    private static final String ASSET_CONFIG_PATH = "config_push.json";


    @Override
    public void onCreate(Application application, String processName, boolean isMainProcess) {
        super.onCreate(application, processName, isMainProcess);

        // Other processes of the app skip all push setup, including the JS interface.
        if (!isMainProcess) {
            return;
        }

        AppLogger.info(LogModule.PUSH, "PushNode begin initialization");
        long start = System.currentTimeMillis();

        //注册推送

        boolean isUserPolicy = PreferenceUtils.getBoolean(application, "policy", false);
        // When the flag is false, push is neither registered nor enabled, but the JS interface
        // below is still registered.
        if (isUserPolicy) {

            // Throws IllegalArgumentException when config_push.json is missing or invalid, and
            // that exception propagates out of onCreate.
            PushAssetConfig pushAssetConfig = getPushAssetConfig();
            PushConfig pushConfig = new PushConfig();
            pushConfig.setAppId(pushAssetConfig.getAppId());
            pushConfig.setAppKey(pushAssetConfig.getAppKey());

            PushManager.getInstance().registerPush(pushConfig);
            // Because setPushEnabled persists its argument, this overwrites any stored choice with
            // true on each main-process start where the policy flag is set.
            PushManager.getInstance().setPushEnabled(true);
        }


        //注册appPush
        WebLauncher.registerJSInterface("appPush", PushJSInterface.class);

        long end = System.currentTimeMillis();
        // The elapsed time is passed as a string to fill the %s placeholder; for example, start
        // 1000 and end 1042 log "42".
        AppLogger.info(LogModule.PUSH, "推送PushNode complete initialization, it takes [%s] MS", String.valueOf(end - start));
    }

    /**
     * <p>获取推送配置</p>
     *
     * @return 配置
     */
    private PushAssetConfig getPushAssetConfig() {
        PushAssetConfig config = null;
        String resultJson = FileUtils.getAssetString(AppContext.getContext(), ASSET_CONFIG_PATH);
        if (StringUtils.isNotEmpty(resultJson)) {
            config = JsonUtils.parseObject(resultJson, PushAssetConfig.class);
        }
        // Applies the same check as PushManager: an absent, empty, unparsable or invalid
        // configuration raises IllegalArgumentException.
        if (config == null || !config.isValid()) {
            throw new IllegalArgumentException(String.format("Cannot find configuration file or configuration is illegal, filePath: [%s]", ASSET_CONFIG_PATH));
        } else {
            return config;
        }
    }
}
