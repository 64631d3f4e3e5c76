/*
 * Implements SplashDelayPolicy by forwarding both methods to LaunchTimer's static state, so all
 * instances share one launch timestamp.
 */
package cn.talrolor.extension.base.splash;

/**
 *
 * <pre>
 *      闪屏时间控制器实现类
 *
 * </pre>
 */

public class SplashDelayImpl implements SplashDelayPolicy {


    @Override
    public boolean isHotLaunch() {
        return LaunchTimer.isAppHotLanch();
    }

    @Override
    public long getDelaySplashTime(long delayTime) {
        return LaunchTimer.getDelaySplashTime(delayTime);
    }
}
