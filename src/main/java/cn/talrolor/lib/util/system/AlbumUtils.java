/*
 * Starts the system image picker for a result and reads the picked image's Uri from the returned
 * Intent.
 */
package cn.talrolor.lib.util.system;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 系统相册选图
 */
public class AlbumUtils {

    public static void openAlbum(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 相册返回的图片 Uri, 没有选择时为 null
     */
    public static Uri getResultUri(Context context, Intent data) {
        // A null Intent gives null instead of throwing.
        return data == null ? null : data.getData();
    }
}
