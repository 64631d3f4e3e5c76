/*
 * Formats and parses dates in the server format yyyy-MM-dd HH:mm:ss with the CHINA locale. Parse
 * failures become null internally, and the public methods turn that into the original string or
 * into "". A new SimpleDateFormat is made for each call, since that class is not thread-safe.
 */
package cn.talrolor.lib.util.date;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具, 服务端时间格式为 yyyy-MM-dd HH:mm:ss
 */
public class DateUtils {

    private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";

    public static Date now() {
        return new Date();
    }

    public static String format(Date date) {
        return new SimpleDateFormat(DATE_TIME, Locale.CHINA).format(date);
    }

    public static String getCurrentTime() {
        return format(now());
    }

    /**
     * 文件的最后修改时间
     */
    public static String getFileDate(File file) {
        return format(new Date(file.lastModified()));
    }

    /**
     * yyyy-MM-dd HH:mm:ss 转为 yyyy-MM-dd, 无法解析时原样返回
     */
    public static String formatDate(String dateTime) {
        return reformat(dateTime, "yyyy-MM-dd");
    }

    /**
     * yyyy-MM-dd HH:mm:ss 转为 HH:mm, 无法解析时原样返回
     */
    public static String formatTime(String dateTime) {
        return reformat(dateTime, "HH:mm");
    }

    /**
     * 距结束时间的剩余时间, 格式 "分:秒" (分可超过 59), 已过期为 "0:0", 无法解析为 ""
     */
    public static String getRemainingTime(String endTime) {
        Date end = parse(endTime);
        if (end == null) {
            return "";
        }
        // Clamps the remaining time at zero. For example, 125,400 ms left gives 125 s, which
        // becomes "2:5"; seconds are not zero-padded.
        long seconds = Math.max(0, (end.getTime() - System.currentTimeMillis()) / 1000);
        return (seconds / 60) + ":" + (seconds % 60);
    }

    private static String reformat(String dateTime, String pattern) {
        Date date = parse(dateTime);
        // An unparseable string, including null, is returned unchanged.
        return date == null ? dateTime : new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    private static Date parse(String dateTime) {
        if (dateTime == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(DATE_TIME, Locale.CHINA).parse(dateTime);
        } catch (ParseException e) {
            return null;
        }
    }
}
