/*
 * Holds the single process-wide push manager. It registers the app with MiPush using an app ID and
 * key read from the config_push.json asset. It also keeps the callback receiver that
 * MessageReceiver looks up, and tracks whether push is enabled. The enabled flag is cached in
 * memory and persisted in PreferenceStore: setPushEnabled writes both and toggles the SDK, while
 * isPushEnabled reads the store only on first use. registerPush throws if the asset is missing or
 * invalid, so the asset must be in place before it is called.
 */
package cn.valvofen.lib.push;

import cn.talrolor.lib.util.app.AppContext;
import cn.talrolor.lib.util.io.FileUtils;
import cn.talrolor.lib.util.io.PreferenceStore;
import cn.talrolor.lib.util.log.AppLogger;
import cn.talrolor.lib.util.model.LogModule;
import cn.talrolor.lib.util.text.StringUtils;
import cn.talrolor.lib.util.utils.JsonUtils;
import cn.valvofen.lib.push.model.PushAssetConfig;
import cn.valvofen.lib.push.receiver.PushReceiver;

import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;

/**
 * <p>推送管理器</p>
 *
 */
public class PushManager {
    /**
     * 配置文件路径
     */
    private static final String ASSET_CONFIG_PATH = "config_push.json";
    /**
     * 推送启用标识
     */
    private static final String KEY_PUSH_ENABLE = "key_push_enable";
    /**
     * 单例对象
     */
    private final static PushManager INSTANCE = new PushManager();

    /**
     * 推送接收器
     */
    private PushReceiver receiver;
    /**
     * 推送启用标识
     */
    private volatile Boolean pushEnabled = null;

    /**
     * 实例创建方法
     *
     * @return 实例
     */
    public static PushManager getInstance() {
        return INSTANCE;
    }

    /**
     * <p>设置推送接收器</p>
     *
     * @param receiver 接收器
     */
    public void setReceiver(PushReceiver receiver) {
        // The receiver is a plain field with no synchronization. MessageReceiver reads it on each
        // callback, so events that arrive before it is set are logged but not forwarded.
        this.receiver = receiver;
    }

    /**
     * <p>获取接收器</p>
     *
     * @return 接收器
     */
    public PushReceiver getReceiver() {
        return receiver;
    }

    /**
     * <p>推送注册</p>
     *
     * @param pushConfig 配置
     */
    public void registerPush(PushConfig pushConfig) {
        // Reads and validates the asset first, so an IllegalArgumentException from here aborts
        // registration before the SDK is called.
        PushAssetConfig pushAssetConfig = getPushAssetConfig();
        pushConfig = new PushConfig();
        pushConfig.setAppId(pushAssetConfig.getAppId());
        pushConfig.setAppKey(pushAssetConfig.getAppKey());

        //注册push服务
        MiPushClient.registerPush(AppContext.getContext(),
                pushConfig.getAppId(),
                pushConfig.getAppKey());

        //打开Log
        com.xiaomi.a.a.a.a_2 newLogger = new com.xiaomi.a.a.a.a_2() {
            // Plain messages from the SDK logger are dropped; only messages with a throwable and
            // those passed to b reach AppLogger.
            @Override
            public void a(String content) {
                // ignore
            }

            @Override
            public void a(String content, Throwable t) {
                AppLogger.error(LogModule.PUSH, t, content);
            }

            @Override
            public void b(String content) {
                AppLogger.info(LogModule.PUSH, content);
            }
        };
        // Installs the adapter so that the SDK's error and info output appear under
        // LogModule.PUSH.
        Logger.setLogger(AppContext.getContext(), newLogger);
    }


    /**
     * <p>设置推送标识值</p>
     *
     * @param enabled 标识值, true: 启用推送, false: 禁用推送
     */
    public void setPushEnabled(boolean enabled) {
        // The cache is updated first, so isPushEnabled sees the new value without reading the
        // store.
        this.pushEnabled = enabled;
        if (enabled)
            MiPushClient.enablePush(AppContext.getContext());
        else
            MiPushClient.disablePush(AppContext.getContext());

        // Persisting the flag lets a later process start recover the choice through isPushEnabled.
        PreferenceStore.getInstance(AppContext.getContext()).put(PushManager.KEY_PUSH_ENABLE, enabled);
    }

    /**
     * <p>获取推送标识</p>
     *
     * @return true: 推送启用, false: 推送禁用
     */
    public boolean isPushEnabled() {
        // A null value means the flag has not been loaded yet. The first call reads the store and
        // defaults to true when nothing was saved, so push counts as enabled until
        // setPushEnabled(false) is called.
        if (pushEnabled == null) {
            pushEnabled = PreferenceStore.getInstance(AppContext.getContext()).getBoolean(KEY_PUSH_ENABLE, true);
        }
        return pushEnabled;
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
        // Fails for an empty or absent asset (config stays null), for JSON that parses to null,
        // and for a config whose isValid check fails; the message names the asset path.
        if (config == null || !config.isValid()) {
            throw new IllegalArgumentException(String.format("Cannot find configuration file or configuration is illegal, filePath: [%s]", ASSET_CONFIG_PATH));
        } else {
            return config;
        }
    }
}
