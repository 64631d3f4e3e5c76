/*
 * Moves work between threads: background work goes to BackgroundExecutor, and main-thread work
 * goes to AppContext's handler.
 */
package cn.talrolor.lib.util.base;

import android.os.Looper;

import cn.talrolor.lib.util.app.AppContext;
import cn.talrolor.lib.util.thread.BackgroundExecutor;

/**
 * 线程切换工具
 */
public class ThreadUtils {

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static void runInBackground(Runnable runnable) {
        BackgroundExecutor.execute(runnable);
    }

    public static void runOnMainThread(Runnable runnable) {
        // On the main thread, the runnable runs inline and finishes before this returns. From any
        // other thread, it is posted and runs later in queue order.
        if (isMainThread()) {
            runnable.run();
        } else {
            AppContext.getMainHandler().post(runnable);
        }
    }
}
