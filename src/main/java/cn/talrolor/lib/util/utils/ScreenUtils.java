/*
 * Caches display metrics once in static fields through init and converts dp and design-draft
 * values to pixels from them; dpToPx, calcColumnWidth, isTablet and getScaledHeight read metrics
 * from the given context instead. init must run before dp2px, designToPx or setScaledPadding,
 * otherwise density and dpWidth are still 0 and each result is 0.
 */
package cn.talrolor.lib.util.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import cn.talrolor.lib.util.system.DevicesUtils;

public class ScreenUtils {
    /** 屏幕宽度 */
    public static int screenWidth;
    /** 屏幕高度 */
    public static int screenHeight;
    /** 屏幕密度*/
    public static float density;

    /** 屏幕宽度（dp） */
    public static int dpWidth;
    /** 屏幕高度（dp） */
    public static int dpHeight;

    /**
     * Set before metrics are read, so only the first non-null context is used; later calls, for
     * example after rotation, leave the cached values unchanged.
     */
    private static boolean initialized;

    public static void init(Context context) {
        if (!initialized && context != null) {
           initialized = true;
           DisplayMetrics metric = new DisplayMetrics();
           WindowManager wm = (WindowManager) context
                   .getSystemService(Context.WINDOW_SERVICE);
           wm.getDefaultDisplay().getMetrics(metric);

           screenWidth = metric.widthPixels;
           screenHeight = metric.heightPixels;
           density = metric.density;
           dpWidth = (int) (screenWidth/metric.density);
           dpHeight = (int) (screenHeight/metric.density);
       }
    }

    public static int dp2px(float dpVal) {
        // Adding 0.5 before the int cast rounds halves up for positive values: 10dp at density
        // 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dpVal * density + 0.5f);
    }

    /**
     * 设计图里使用的宽度，自适应手机密度之后的像素值
     */
    public static int designToPx(float val) {
        int result;
        if (dpWidth == 320) {
            result = dp2px(val);
        } else {
            // Scales to a 320dp-wide design: with dpWidth 360, val 16 becomes 18dp, then 54 pixels
            // at density 3.
            result = dp2px(val*dpWidth/320f);
        }
        return result;
    }

    /**
     * set padding，value在设计图里使用的数值，自适应手机密度之后的padding值
     */
    public static void setScaledPadding(View view, float left, float top, float right, float bottom) {
        // Horizontal values scale with screen width through designToPx, while vertical ones use
        // plain dp2px.
        view.setPadding(designToPx(left), dp2px(top), designToPx(right), dp2px(bottom));
    }

    public static int dpToPx(Context context, float dpVal) {
        return (int) (dpVal * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 计算单列宽度
     */
    public static int calcColumnWidth(Context context,int horizontalMargin, int colNum, int intervalWidth) {
        int screenWidth = DevicesUtils.getScreenWidth(context);
        // Example: width 1080, margin 30, 3 columns and gap 15 give (1080 - 60 - 30) / 3 = 330;
        // colNum 0 throws ArithmeticException.
        return (screenWidth - 2 * horizontalMargin - intervalWidth * (colNum - 1)) / colNum;
    }

    public static boolean isTablet(Context context) {
        boolean result = false;
        if (context != null) {
            // Counts the large and extra-large size classes as tablets; a null context gives
            // false.
            result = (context.getResources().getConfiguration().screenLayout
                    & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        }
        return result;
    }

    public static int getScaledHeight(Activity activity, boolean inContainActionBar) {
        int width = DevicesUtils.getScreenWidth(activity);
        // Height is 379/1080 of the screen width, so 720 wide gives 252 after truncation; the
        // status bar height is added when the flag is set.
        int result = (int) (width * 379f / 1080f);
        if (inContainActionBar) {
            result += DevicesUtils.getStatusBarHeight(activity);
        }
        return result;
    }
}
