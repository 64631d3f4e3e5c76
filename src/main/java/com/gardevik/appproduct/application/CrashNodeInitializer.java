/*
 * Registers with the router as an AppServiceContract module at priority 200 and, in the main
 * process only, installs a default uncaught-exception handler. On a crash, the handler increments
 * a crash count kept in preferences and schedules a splash-screen restart while the count is below
 * three. It then finishes all tracked activities and ends the process.
 */
package com.gardevik.appproduct.application;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import cn.talrolor.container.annotation.NodePriority;
import cn.talrolor.container.module.AppServiceContract;
import cn.talrolor.container.module.BaseAppModule;
import cn.talrolor.lib.util.activity.ActivityTracker;
import cn.talrolor.lib.util.io.PreferenceStore;
import cn.talrolor.lib.util.log.AppLogger;
import cn.talrolor.lib.util.model.LogModule;

import com.gardevik.appproduct.splash.NativeSplashActivity;
import com.sankuai.waimai.router.annotation.RouterService;

/**
 * APP 奔溃捕获模块初始化
 */
@NodePriority(200)
@RouterService(interfaces = AppServiceContract.class)
public class CrashNodeInitializer extends BaseAppModule {

    @Override
    public void onCreate(Application application, String processName, boolean isMainProcess) {
        super.onCreate(application, processName, isMainProcess);

        if (!isMainProcess) {
            return;
        }

        AppLogger.log(LogModule.CRASH, "CrashNode begin initialization");
        long beginTime = System.currentTimeMillis();

        // APP异常处理
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(application));

        long costTime = System.currentTimeMillis() - beginTime;
        AppLogger.log(LogModule.CRASH, "CrashNode complete initialization, it takes [%s] MS", costTime);
    }

    /**
     * 异常捕获处理
     */
    private static class CrashHandler implements Thread.UncaughtExceptionHandler {

        /**
         * Because the count is incremented before the check, the first crash (count 1) and second
         * crash (count 2) schedule a restart. The third crash (count 3) does not.
         */
        private static final int MAX_CRASH_COUNT = 3; // 最多重启次数
        private static final String CRASH_COUNT_KEY = "crash_count"; // APP异常重启次数
        private Application application;

        public CrashHandler(Application application) {
            this.application = application;
        }

        @Override
        public void uncaughtException(Thread t, Throwable e) {
            AppLogger.log(LogModule.CRASH, e, "App crash, kill process.");

            // 更新 Crash 次数
            incrementCrashCount();
            // Read back after the increment, so it equals the stored value plus one, or 1 when no
            // count was stored.
            int crashCount = getCrashCount();
            AppLogger.log(LogModule.CRASH, "crashCount: [%s]", crashCount);

            if (crashCount < MAX_CRASH_COUNT) {
                AlarmManager mgr = (AlarmManager) application.getSystemService(Context.ALARM_SERVICE);
                try {
                    // Crash 后进行重新启动
                    Intent intent = new Intent(application, NativeSplashActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Request code 0 with FLAG_ONE_SHOT makes the pending intent usable for a
                    // single launch.
                    PendingIntent restartIntent = PendingIntent.getActivity(application, 0, intent,
                            PendingIntent.FLAG_ONE_SHOT);
                    // RTC uses wall-clock time and does not wake a sleeping device. The splash
                    // screen opens about 1500 ms later, after this process is gone.
                    mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1500, restartIntent);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            // Activities are finished before the process is killed, and System.exit follows in
            // case the kill call returns.
            ActivityTracker.getInstance().finishAllActivities();

            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        }

        /**
         * 更新 Crash 次数
         */
        public void incrementCrashCount() {
            // A missing key reads as 0, so the first crash stores 1.
            int cacheCount = getCrashCount();
            cacheCount++;
            saveCrashCount(cacheCount);
        }

        /**
         * 更新 Crash 次数
         */
        public void saveCrashCount(int crashCount) {
            PreferenceStore.getInstance(application).putInt(CRASH_COUNT_KEY, crashCount);
        }

        /**
         * 获取 Crash 次数
         */
        public int getCrashCount() {
            return PreferenceStore.getInstance(application).getInt(CRASH_COUNT_KEY, 0);
        }
    }

}
