/*
 * Registers three WebView JS interfaces and initializes VersionManager in the main process, then
 * runs automatic update checks. The shared flag hasGotoMainPageEvent connects the EventBus handler
 * to the lifecycle callbacks. A GotoMainPageEvent sets the flag and schedules a check one second
 * later. While the flag is set, every activity start triggers another check. Shortly after an
 * activity is destroyed, the flag is cleared if the tracker holds no activities.
 */
package com.gardevik.appproduct.application;

import android.app.Activity;
import android.app.Application;

import cn.talrolor.container.module.AppServiceContract;
import cn.talrolor.container.module.BaseAppModule;
import cn.talrolor.lib.util.activity.ActivityLifecycleAdapter;
import cn.talrolor.lib.util.activity.ActivityTracker;
import cn.talrolor.lib.util.app.AppContext;
import cn.talrolor.lib.util.log.AppLogger;
import cn.talrolor.lib.util.model.LogModule;
import cn.talrolor.lib.version.manager.VersionManager;
import cn.talrolor.lib.webview.component.WebLauncher;

import com.gardevik.appproduct.jsinterface.LiveJSInterface;
import com.gardevik.appproduct.jsinterface.PersonalVerifyJSInterface;
import com.gardevik.appproduct.jsinterface.VersionJSInterface;
import com.gardevik.appproduct.model.GotoMainPageEvent;
import com.sankuai.waimai.router.annotation.RouterService;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import quatetix.saas.R;

/**
 * APP版本自动更新初始化
 */
@RouterService(interfaces = AppServiceContract.class)
public class VersionNodeInitializer extends BaseAppModule {
    /**
     * This config name is passed to every checkUpdate call in this class.
     */
    private static final String VERSION_CONFIG_NAME = "huijiaoyi/version.config";
    /**
     * False until a GotoMainPageEvent arrives; onActivityStarted only checks for updates while it
     * is true.
     */
    private boolean hasGotoMainPageEvent = false;

    /**
     * Registration happens at construction, in every process, not only in the main-process branch
     * of onCreate.
     */
    public VersionNodeInitializer() {
        EventBus.getDefault().register(this);
    }

    @Override
    public void onCreate(Application application, String processName, boolean isMainProcess) {
        super.onCreate(application, processName, isMainProcess);
        if (!isMainProcess) {
            return;
        }

        AppLogger.log(LogModule.VERSION, "VersionNode begin initialization");
        long beginTime = System.currentTimeMillis();

        WebLauncher.registerJSInterface("version", VersionJSInterface.class);
        WebLauncher.registerJSInterface("live", LiveJSInterface.class);
        WebLauncher.registerJSInterface("verify_personal", PersonalVerifyJSInterface.class);
        String appName = application.getString(R.string.app_name);
        // The icon comes from a different R class than the app name; the last argument is passed
        // as null.
        VersionManager.getInstance().init(application, com.gardevik.xahyz.R.mipmap.app_icon, appName, null);

        long costTime = System.currentTimeMillis() - beginTime;
        AppLogger.log(LogModule.VERSION, "VersionNode complete initialization, it takes [%s] MS", costTime);
    }

    @Subscribe
    public void onReceiveGotoMainPageEvent(GotoMainPageEvent e) {
        AppLogger.log(LogModule.VERSION, "Receive GotoMainPageEvent");
        hasGotoMainPageEvent = true;
        // The check runs 1000 ms later against whichever activity is then on top. If the tracker
        // has none, this one check is skipped, but later starts still check because the flag is
        // already set.
        AppContext.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Activity topActivity = ActivityTracker.getInstance().getCurrentActivity();
                if (topActivity != null) {
                    VersionManager.getInstance().checkUpdate(topActivity, VERSION_CONFIG_NAME, VersionManager.MODE_AUTO);
                }
            }
        }, 1000);
    }

    @Override
    public List<Application.ActivityLifecycleCallbacks> registerActivityLifecycleCallbacks() {
        List<Application.ActivityLifecycleCallbacks> callbacks = new ArrayList<>();

        callbacks.add(new VersionLifecycleCallbacks());

        return callbacks;
    }

    /**
     * Activity生命周期监听, 用于控制自动更新
     */
    private class VersionLifecycleCallbacks extends ActivityLifecycleAdapter {
        @Override
        public void onActivityStarted(Activity activity) {
            super.onActivityStarted(activity);
            if (hasGotoMainPageEvent) {
                // Each start after the event calls checkUpdate in MODE_AUTO; how often an update
                // is actually shown is up to VersionManager.
                VersionManager.getInstance().checkUpdate(activity, VERSION_CONFIG_NAME, VersionManager.MODE_AUTO);
            }
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            super.onActivityDestroyed(activity);

            // The tracker is read 100 ms after destruction rather than inside this callback.
            AppContext.getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The result is null only when the tracker is empty, and otherwise it is the
                    // destroyed activity. So the flag is cleared only once no activity remains,
                    // and auto checks stop until the next GotoMainPageEvent.
                    Activity topActivity = ActivityTracker.getInstance().isEmpty() ? null : activity;
                    if (topActivity == null && hasGotoMainPageEvent) {
                        hasGotoMainPageEvent = false;
                    }
                }
            }, 100);
        }
    }
}
