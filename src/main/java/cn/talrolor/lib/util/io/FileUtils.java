/*
 * Small file helpers: one reads a whole asset into a UTF-8 string, one formats byte counts in
 * 1024-based units, and one tests a path for existence.
 */
package cn.talrolor.lib.util.io;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * 文件工具: assets 读取, 文件大小显示, 文件是否存在
 */
public class FileUtils {

    /**
     * 读取 assets 下的文本文件 (UTF-8), 读取失败返回 null
     */
    public static String getAssetString(Context context, String fileName) {
        try (InputStream in = context.getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            // Copies in 4096-byte chunks until read returns -1; the whole asset is held in memory,
            // and try-with-resources closes the stream on every path.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * 字节数转为 B / KB / MB / GB 显示
     */
    public static String getReadableFileSize(long size) {
        if (size <= 0) {
            return "0B";
        }
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        // The unit index is log base 1024 of size, truncated and capped at TB: 1536 gives 1.06, so
        // group 1 and "1.50KB"; 1023 stays in group 0 and prints "1023B".
        int group = Math.min(units.length - 1, (int) (Math.log10(size) / Math.log10(1024)));
        if (group == 0) {
            return size + "B";
        }
        return String.format(Locale.US, "%.2f%s", size / Math.pow(1024, group), units[group]);
    }

    public static boolean fileIsExists(String path) {
        // Null gives false, and a directory also counts as existing.
        return path != null && new File(path).exists();
    }
}
