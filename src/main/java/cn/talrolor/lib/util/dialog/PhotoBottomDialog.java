/*
 * Shows a bottom sheet with album and cancel items, plus a camera item only when type is 1, and
 * reports each tap to the listener as a flag string. The dialog does not dismiss itself: the
 * listener receives the dialog and an isClose hint, and must call dismiss itself. onCreate builds
 * the layout and window, and onClick maps the tapped view's id to "camera", "photo" or "cancel".
 */
package cn.talrolor.lib.util.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import cn.talrolor.lib.util.R;

/**
 * 底部选图菜单: "拍照" (flag "camera", type 为 1 时才有), "从相册选择" ("photo"), "取消" ("cancel", isClose 为
 * true). 选择后只回调, 由调用方关闭对话框
 */
public class PhotoBottomDialog extends Dialog implements View.OnClickListener {
    private final int type;
    private final OnPhotoSelectedListener listener;

    public PhotoBottomDialog(int type, Activity activity, OnPhotoSelectedListener listener) {
        super(activity, R.style.Theme_Light_Dialog);
        this.type = type;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lib_util_photo_dialog);
        View camera = findViewById(R.id.lib_util_photo_camera);
        // Any other type value hides the camera item with GONE, so it takes no space and cannot be
        // tapped.
        camera.setVisibility(type == 1 ? View.VISIBLE : View.GONE);
        camera.setOnClickListener(this);
        findViewById(R.id.lib_util_photo_album).setOnClickListener(this);
        findViewById(R.id.lib_util_photo_cancel).setOnClickListener(this);
        Window window = getWindow();
        // Bottom gravity, full width and wrapped height make the window sit as a sheet along the
        // bottom edge.
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setWindowAnimations(R.style.lib_util_bottom_dialog_anim);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Any id that is neither camera nor album, including the cancel item, gives "cancel".
        String flag = id == R.id.lib_util_photo_camera ? "camera" : id == R.id.lib_util_photo_album ? "photo" : "cancel";
        listener.onItemSelected(this, "cancel".equals(flag), flag);
    }

    public interface OnPhotoSelectedListener {
        void onItemSelected(Dialog dialog, boolean isClose, String flag);
    }
}
