/*
 * Sends messages to Android's log. Methods without a module use the tag "App", the others use the
 * enum constant's name, e.g. "VERSION", and each method chooses the level (v, d, i, w or e). Every
 * formatted message goes through format, which falls back to the raw pattern when it does not
 * match its arguments; the Throwable overloads pass the stack trace to Log unformatted.
 */
package cn.talrolor.lib.util.log;

import android.util.Log;

import java.util.IllegalFormatException;

import cn.talrolor.lib.util.model.LogCategory;
import cn.talrolor.lib.util.model.LogModule;

/**
 * 应用日志: tag 为模块名, 消息按 String.format 格式化
 */
public class AppLogger {

    private static final String DEFAULT_TAG = "App";

    public static void trace(String format, Object... args) {
        Log.v(DEFAULT_TAG, format(format, args));
    }

    public static void log() {
        // Logs only the calling method's name, as a quick marker of where execution passed.
        Log.d(DEFAULT_TAG, caller());
    }

    public static void log(String format, Object... args) {
        Log.d(DEFAULT_TAG, format(format, args));
    }

    public static void log(LogModule module, String format, Object... args) {
        Log.d(module.name(), format(format, args));
    }

    public static void log(LogModule module, Throwable t, String message) {
        Log.d(module.name(), message, t);
    }

    public static void logFormatted(LogCategory category, String format, Object... args) {
        Log.d(category.name(), format(format, args));
    }

    public static void debug(String format, Object... args) {
        Log.d(DEFAULT_TAG, format(format, args));
    }

    public static void debug(LogModule module, String format, Object... args) {
        Log.d(module.name(), format(format, args));
    }

    public static void debugException(LogModule module, Throwable t, String message) {
        Log.d(module.name(), message, t);
    }

    public static void info(LogModule module, String format, Object... args) {
        Log.i(module.name(), format(format, args));
    }

    public static void warn(LogModule module, String format, Object... args) {
        Log.w(module.name(), format(format, args));
    }

    public static void error(LogModule module, String format, Object... args) {
        Log.e(module.name(), format(format, args));
    }

    public static void error(LogModule module, Throwable t, String message) {
        Log.e(module.name(), message, t);
    }

    private static String format(String format, Object... args) {
        // Without arguments the pattern is returned as it is, so log("50%") prints "50%" instead
        // of failing; a null pattern prints "null".
        if (format == null || args == null || args.length == 0) {
            return String.valueOf(format);
        }
        try {
            return String.format(format, args);
        } catch (IllegalFormatException e) {
            // A mismatch such as "%d" with a String argument keeps the raw pattern rather than
            // losing the log line.
            return format;
        }
    }

    private static String caller() {
        StackTraceElement[] trace = new Throwable().getStackTrace();
        // Index 0 is caller, 1 is the logging method, and 2 is the method that called it; a
        // shorter trace gives an empty string.
        return trace.length > 2 ? trace[2].getMethodName() : "";
    }
}
