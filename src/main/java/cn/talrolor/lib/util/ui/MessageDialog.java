/*
 * Shows Toasts from any thread by posting them to the main thread, keeps an estimate of when the
 * last Toast disappears, and throttles repeated clicks. show records the end time on the calling
 * thread, before the Toast is posted.
 */
package cn.talrolor.lib.util.ui;

import android.content.Context;
import android.os.SystemClock;
import android.widget.Toast;

import cn.talrolor.lib.util.app.AppContext;
import cn.talrolor.lib.util.base.ThreadUtils;

/**
 * 提示消息 (Toast), 以及防止重复点击的判断
 */
public class MessageDialog {

    private static final long SHORT_DURATION = 2000;
    private static final long LONG_DURATION = 3500;
    private static final long FAST_CLICK_INTERVAL = 500;

    private static long shownUntil;
    /**
     * Starting at -500 lets the first click pass even while uptime is still below 500 ms.
     */
    private static long lastClickTime = -FAST_CLICK_INTERVAL;

    /**
     * 显示提示; longDuration 为 true 时显示较长时间. 可在任意线程调用
     */
    public static void show(final Context context, final String message, final boolean longDuration) {
        shownUntil = SystemClock.uptimeMillis() + (longDuration ? LONG_DURATION : SHORT_DURATION);
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The application context keeps the Toast from holding an Activity; a null context
                // falls back to AppContext.
                Context target = context != null ? context.getApplicationContext() : AppContext.getContext();
                Toast.makeText(target, message, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void showShort(Context context, String message) {
        show(context, message, false);
    }

    /**
     * 提示是否仍在显示
     */
    public static boolean isShowing() {
        // An estimate based on the last show call and the fixed 2000 or 3500 ms durations, not on
        // the Toast's real state.
        return SystemClock.uptimeMillis() < shownUntil;
    }

    /**
     * 距上次点击不足 500 毫秒时为 true (本次点击应忽略)
     */
    public static synchronized boolean isFastClick() {
        long now = SystemClock.uptimeMillis();
        // Rejected clicks do not move lastClickTime, so the gap is measured from the last accepted
        // click: clicks at 1000, 1300 and 1600 ms pass, fail and pass.
        boolean fast = now - lastClickTime < FAST_CLICK_INTERVAL;
        if (!fast) {
            lastClickTime = now;
        }
        return fast;
    }
}
