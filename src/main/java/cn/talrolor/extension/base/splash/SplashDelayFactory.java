/*
 * Hands out a new SplashDelayImpl on each create call, typed as SplashDelayPolicy.
 */
package cn.talrolor.extension.base.splash;

/**
 *
 * <pre>
 *      创建闪屏时间控制器实例
 *
 * </pre>
 */

public class SplashDelayFactory {

    /**
     * 创建闪屏时间控制器实例
     */
    public static SplashDelayPolicy create(){
        return new SplashDelayImpl();
    }
}
