package cn.talrolor.extension.base.splash;

/**
 * 闪屏停留时间策略
 */
public interface SplashDelayPolicy {

    /**
     * 是否热启动 (冷启动的计时已被使用或从未开始)
     */
    boolean isHotLaunch();

    /**
     * 闪屏还需停留的时间 (毫秒)
     */
    long getDelaySplashTime(long delayTime);
}
