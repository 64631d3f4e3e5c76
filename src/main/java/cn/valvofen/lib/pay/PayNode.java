/*
 * App module found through the router service annotation. In the main process it loads
 * config_pay.json from assets and gives PayManager a PayConfig holding the WeChat app id. It also
 * puts a ValvofenPayHandler into PayHandlerHolder and registers the "pay" JS interface and the
 * WebView plugin. It weakly records the activity that last started a payment, and when that same
 * activity resumes it asks PayManager for a pending result query one second later.
 */
package cn.valvofen.lib.pay;

import android.app.Activity;
import android.app.Application;

import cn.talrolor.container.module.AppServiceContract;
import cn.talrolor.container.module.BaseAppModule;
import cn.talrolor.lib.util.app.AppContext;
import cn.talrolor.lib.util.io.FileUtils;
import cn.talrolor.lib.util.activity.ActivityLifecycleAdapter;
import cn.talrolor.lib.util.log.AppLogger;
import cn.talrolor.lib.util.model.LogModule;
import cn.talrolor.lib.util.text.StringUtils;
import cn.talrolor.lib.util.utils.JsonUtils;
import cn.talrolor.lib.webview.component.WebLauncher;
import cn.valvofen.lib.pay.api.PayHandler;
import cn.valvofen.lib.pay.valvofen.ValvofenPayHandler;
import cn.valvofen.lib.pay.jsinterface.PayJSInterface;
import cn.valvofen.lib.pay.model.PayAssetConfig;
import cn.valvofen.lib.pay.model.PayConfig;
import cn.valvofen.lib.pay.model.PayPlatform;
import cn.valvofen.lib.pay.plugin.PayWebViewPlugin;

import com.sankuai.waimai.router.annotation.RouterService;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 支付组件
 */
@RouterService(interfaces = AppServiceContract.class)
public class PayNode extends BaseAppModule {
    /**
     * Starts as an empty reference, so get returns null until setStartPayActivity runs; being
     * static, it holds only the latest starting activity.
     */
    private static WeakReference<Activity> weakStartPayActivity = new WeakReference<>(null);
    private static final String ASSET_CONFIG_PATH = "config_pay.json";

    public static void setStartPayActivity(Activity activity) {
        weakStartPayActivity  = new WeakReference<>(activity);
    }

    @Override
    public void onCreate(Application app, String processName, boolean isMainProcess) {
        super.onCreate(app, processName, isMainProcess);
        // Other processes skip all setup, so PayHandlerHolder stays empty there.
        if (!isMainProcess) return;

        AppLogger.info(LogModule.VERIFY, "PayNode begin initialization");
        long startTime = System.currentTimeMillis();

        // Throws on a missing or invalid asset, which aborts onCreate before any handler is
        // installed.
        PayAssetConfig bundleConfig = getPayAssetConfig();
        PayConfig payConfig = new PayConfig();
        payConfig.setAppId(PayPlatform.WECHAT, bundleConfig.getAppId());
        PayManager.getInstance().setPayConfig(payConfig);

        PayHandler payHandler = new ValvofenPayHandler();
        PayHandlerHolder.setHandler(payHandler);
        WebLauncher.registerJSInterface("pay", PayJSInterface.class);
        WebLauncher.registerPlugin(PayWebViewPlugin.class);

        long takeTime = System.currentTimeMillis() - startTime;
        AppLogger.info(LogModule.VERIFY, "PayNode complete initialization, it takes [%s] MS", takeTime);
    }

    private PayAssetConfig getPayAssetConfig() {
        PayAssetConfig payConfig = null;
        String content = FileUtils.getAssetString(AppContext.getContext(), ASSET_CONFIG_PATH);
        if (StringUtils.isNotEmpty(content)) {
            payConfig = JsonUtils.parseObject(content, PayAssetConfig.class);
        }
        // Fails both when the file is empty or cannot be parsed into the model and when isValid
        // rejects the parsed config.
        if (payConfig == null || !payConfig.isValid()) {
            throw new IllegalArgumentException(String.format("Cannot find configuration file or configuration is illegal, " +
                    "filePath: [%s]", ASSET_CONFIG_PATH));
        }
        return payConfig;
    }

    @Override
    public List<Application.ActivityLifecycleCallbacks> registerActivityLifecycleCallbacks() {
        List<Application.ActivityLifecycleCallbacks> callbacks = new ArrayList<>();
        callbacks.add(new ActivityLifecycleAdapter() {
            @Override
            public void onActivityResumed(Activity activity) {
                super.onActivityResumed(activity);
                Activity weakActivity = weakStartPayActivity.get();
                if (weakActivity == null) return;
                // Identity comparison, so only the exact instance that started the payment
                // triggers the check.
                if (weakActivity == activity) {
                    // Delayed by 1000 ms; a payer callback that arrives within that second sets
                    // queryRunning and turns resumePendingQuery into a no-op.
                    AppContext.getMainHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            PayManager.getInstance().resumePendingQuery();
                        }
                    }, 1000);
                }
            }
        });
        return callbacks;
    }
}
