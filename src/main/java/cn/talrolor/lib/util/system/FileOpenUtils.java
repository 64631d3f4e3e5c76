/*
 * Offers a local file to other apps. It checks that the path is a regular file, turns it into a
 * content Uri from this app's FileProvider, guesses the MIME type from the extension and shows a
 * chooser. A missing file or no matching app shows a Toast through MessageDialog and returns
 * false.
 */
package cn.talrolor.lib.util.system;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Locale;

import cn.talrolor.lib.util.ui.MessageDialog;

/**
 * 用其他应用打开本地文件 (经 FileProvider "包名.fileProvider" 授权读取)
 */
public class FileOpenUtils {

    public static boolean openWithOtherApp(Context context, String path) {
        File file = new File(path);
        if (!file.isFile()) {
            MessageDialog.show(context, "文件不存在", false);
            return false;
        }
        // The authority is the package name plus ".fileProvider", e.g.
        // "com.example.app.fileProvider", and must match the provider the app declares;
        // FileProvider throws IllegalArgumentException for a file outside the paths it is
        // configured with.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, getMimeType(file.getName()));
        // The read grant lets the chosen app open the content Uri; NEW_TASK is set on both intents
        // because context need not be an Activity.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(Intent.createChooser(intent, "选择打开方式")
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return true;
        } catch (ActivityNotFoundException e) {
            MessageDialog.show(context, "没有可以打开此文件的应用", false);
            return false;
        }
    }

    private static String getMimeType(String name) {
        int dot = name.lastIndexOf('.');
        String ext = dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.US);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        return type == null ? "*/*" : type;
    }
}
