/*
 * Measures cold-start time so that the splash screen waits only for whatever remains of its
 * intended delay. onBaseContextAttached records the start time in a static field.
 * getDelaySplashTime subtracts the time elapsed since then from the requested delay and clamps the
 * result at zero. It then resets the field to 0, which isAppHotLanch reads as a hot launch.
 */
package cn.talrolor.extension.base.splash;

import android.app.Application;

import cn.talrolor.container.annotation.NodePriority;
import cn.talrolor.container.module.AppServiceContract;
import cn.talrolor.container.module.BaseAppModule;
import cn.talrolor.lib.util.log.AppLogger;
import cn.talrolor.lib.util.model.LogModule;

import com.sankuai.waimai.router.annotation.RouterService;

/**
 *
 * <pre>
 *      闪屏时间控制器
 *
 * </pre>
 */

@NodePriority(value = 0)
@RouterService(interfaces = AppServiceContract.class)
public class LaunchTimer extends BaseAppModule {


    /**
     * 0 means no start time is pending: either onBaseContextAttached has not run or
     * getDelaySplashTime has already consumed the value.
     */
    private static long appLanchStartTime = 0;

    @Override
    public void onBaseContextAttached(Application app) {
        super.onBaseContextAttached(app);
        appLanchStartTime = System.currentTimeMillis();
    }

    /**
     * 获取实际需要延迟的闪屏页时间
     *
     * @param delayTime 应该延迟的时间
     *
     * @return 实际延迟时间
     */
    static long getDelaySplashTime(long delayTime) {
        long startDelayTime = delayTime;
        if (!isAppHotLanch()) {
            // Example: delayTime 3000 with 1200 ms elapsed gives 1800; with 4000 ms elapsed the
            // result is negative and is clamped to 0 below.
            startDelayTime =
                    delayTime - getAppLanchTime(System.currentTimeMillis());
            if (startDelayTime < 0) {
                startDelayTime = 0;
            }
        }
        // Reset on every call, so a later call counts as hot and returns delayTime unchanged.
        resetAppLanchStartTime();
        AppLogger.debug(LogModule.APPLICATION, "启动页阻塞时间: [%s]", startDelayTime);
        return startDelayTime;
    }


    private static long getAppLanchTime(long currentTime) {
        return currentTime - appLanchStartTime;
    }

    /**
     * 获取App启动方式
     *
     * @return true  热启
     */
    public static boolean isAppHotLanch() {
        return appLanchStartTime == 0;
    }

    /**
     * 重置App启动时间
     */
    private static void resetAppLanchStartTime() {
        appLanchStartTime = 0;
    }
}
