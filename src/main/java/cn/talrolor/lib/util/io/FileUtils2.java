/*
 * Returns a named folder under the app's private files directory, creating the folder and any
 * missing parents on first use.
 */
package cn.talrolor.lib.util.io;

import android.content.Context;

import java.io.File;

/**
 * 应用私有目录工具
 */
public class FileUtils2 {

    /**
     * 应用 files 目录下的子目录, 不存在时创建
     */
    public static File getDirectory(Context context, String name) {
        File dir = new File(context.getFilesDir(), name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
