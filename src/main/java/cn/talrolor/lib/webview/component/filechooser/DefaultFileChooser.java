/*
 * Answers a web page's file-input requests. Each entry point stores the page's callback (a single
 * Uri or a Uri array) and then asks for storage permission. On approval it shows a photo dialog,
 * from which the gallery or camera is started, or it starts a generic content picker. The results
 * must be passed to handleActivityResult, which answers whichever callback is pending and then
 * clears it. The two callbacks, pickerChosen and cameraUri are the state shared between starting a
 * picker and receiving its result.
 */
package cn.talrolor.lib.webview.component.filechooser;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.annotation.Keep;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.util.Log;

import cn.talrolor.lib.permission.DefaultPermissionCallback;
import cn.talrolor.lib.permission.PermissionHelper;
import cn.talrolor.lib.util.activity.ActivityTracker;
import cn.talrolor.lib.util.app.AppContext;
import cn.talrolor.lib.util.dialog.PhotoBottomDialog;
import cn.talrolor.lib.util.io.FileUtils2;
import cn.talrolor.lib.util.log.AppLogger;
import cn.talrolor.lib.util.model.LogModule;
import cn.talrolor.lib.util.text.StringUtils;
import cn.talrolor.lib.util.ui.MessageDialog;
import cn.talrolor.lib.util.utils.DomainManager;

import com.tencent.smtt.sdk.ValueCallback;

import java.io.File;

/**
 * h5文件选择器
 */
public class DefaultFileChooser implements FileChooser {
    /**
     * Both codes must stay distinct.
     */
    private static final int FILE_REQUEST_CODE = 10000;
    private static final int CAMERA_REQUEST_CODE = 10001;
    /**
     * Output location handed to the camera, reset on each openCamera call; returned when the
     * camera result carries no data Uri.
     */
    Uri cameraUri;

    /**
     * Pending callback from the older single-file entry points; set to null once answered.
     */
    private ValueCallback<Uri> fileCallback;

    /**
     * Pending callback from onShowFileChooser; set to null once answered, so each request is
     * answered at most once.
     */
    private ValueCallback<Uri[]> fileArrayCallback;

    private PhotoBottomDialog photoDialog;

    /**
     * Set when gallery or camera is chosen, so the cancel listener and cancelPending leave the
     * callback for handleActivityResult to answer instead of answering it with null.
     */
    boolean pickerChosen = false;

    /**
     * Starts the gallery and the generic picker, so its activity results must be forwarded to
     * handleActivityResult.
     */
    private Fragment fragment;

    private File photoFile;

    public DefaultFileChooser(Fragment fragment) {
        this.fragment = fragment;
    }

    @Keep
    @Override
    public void openFileChooser(ValueCallback<Uri> valueCallback) {
        // These overloads always pass an empty url and accept, so launchChooser takes its final
        // branch and opens the generic picker.
        fileCallback = valueCallback;

        String url = "";
        String accept = "";
        launchChooser(url, accept);
    }

    @Keep
    @Override
    public void openFileChooser(ValueCallback valueCallback, String s) {
        fileCallback = valueCallback;
        String url = "";
        String accept = "";
        launchChooser(url, accept);
    }

    @Keep
    @Override
    public void openFileChooser(ValueCallback<Uri> valueCallback, String s, String s1) {
        fileCallback = valueCallback;
        String url = "";
        String accept = "";
        launchChooser(url, accept);
    }

    @Keep
    @Override
    public boolean onShowFileChooser(String url, String[] acceptTypes, ValueCallback<Uri[]> filePathCallback) {
        fileArrayCallback = filePathCallback;
        // Only the first accept type is used, so acceptTypes must have at least one entry or this
        // throws.
        String accept = acceptTypes[0];
        launchChooser(url, accept);
        return true;
    }

    /**
     * The url is used for logging and to choose a branch; nothing is loaded from it.
     */
    private void launchChooser(String url, final String accept) {

        String temp;
        if (StringUtils.isNotEmpty(url)) {
            temp = url;
        } else {
            temp = "空";
        }
        Log.d("当前的页面", temp);

        // The current activity must be a FragmentActivity for this cast to succeed.
        PermissionHelper.requestStorage((FragmentActivity) ActivityTracker.getInstance().getCurrentActivity(), new DefaultPermissionCallback() {
            @Override
            public void onResult(boolean success) {
                super.onResult(success);
                AppLogger.debug(LogModule.WEBVIEW, "success: [%s]", success);
                if (success) {
                    // Only onShowFileChooser supplies a non-empty url, so the photo dialog is
                    // reached only from that entry, where fileArrayCallback is set.
                    if (StringUtils.isNotEmpty(url) && accept.equals("image/*")) { //加载图片
                        showPhotoDialog(ActivityTracker.getInstance().getCurrentActivity());
                    } else if (StringUtils.isNotEmpty(url) && accept.contains("all/*")) { //打开所有文件
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.setType("*/*");//设置类型
                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                        fragment.startActivityForResult(Intent.createChooser(intent, "选择文件"), FILE_REQUEST_CODE);
                    } else if (url != null && StringUtils.isNotEmpty(url) && (url.contains("203.0.113.10") || url.contains("portal-one.example") || url.contains(DomainManager.PATH_BASE_ZK) || url.contains("portal-two.example"))) {
                        showPhotoDialog(ActivityTracker.getInstance().getCurrentActivity());
                    } else {  //打开所有文件
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.setType("*/*");//设置类型
                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                        fragment.startActivityForResult(Intent.createChooser(intent, "选择文件"), FILE_REQUEST_CODE);
                    }

                } else {
                    // A denial answers the pending request with null and drops it before prompting
                    // for the permission.
                    if (fileArrayCallback != null) {
                        fileArrayCallback.onReceiveValue(null);
                        fileArrayCallback = null;
                    }
                    if (fileCallback != null) {
                        fileCallback.onReceiveValue(null);
                        fileCallback = null;
                    }
                    MessageDialog.show(ActivityTracker.getInstance().getCurrentActivity(), "请授权权限", false);
                }
            }
        });
    }

    /**
     * Dispatches on the request code; any other code is ignored, and a result that arrives with no
     * pending callback returns early.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == FILE_REQUEST_CODE) {
            if (fileCallback == null && fileArrayCallback == null) {
                return;
            }
            Uri result = null;
            if (intent != null && resultCode == Activity.RESULT_OK) {
                // A cancelled or failed pick leaves result null, which answers the callback with
                // null.
                result = intent.getData();
            }
            if (fileArrayCallback != null) {
                handleClipDataResult(requestCode, resultCode, intent);
            } else if (fileCallback != null) {
                fileCallback.onReceiveValue(result);
                fileCallback = null;
            }
        } else if (requestCode == CAMERA_REQUEST_CODE) {
            if (fileCallback == null && fileArrayCallback == null) {
                return;
            }
            Uri result = null;
            if (intent != null && resultCode == Activity.RESULT_OK) {
                result = intent.getData();
            }
            if (fileArrayCallback != null) {
                // A returned data Uri is wrapped as a one-element array for the array callback.
                if (result !=null) {
                    Uri[] temp = new Uri[1];
                    temp[0] = result;
                    fileArrayCallback.onReceiveValue(temp);
                    fileArrayCallback = null;
                }else {
                    // With no data URI, an OK result delivers the preset cameraUri; a non-OK
                    // result delivers null.
                    fileArrayCallback.onReceiveValue(resultCode == Activity.RESULT_OK ? new Uri[]{cameraUri} : null);
                    fileArrayCallback = null;
                }
            } else if (fileCallback != null) {
                fileCallback.onReceiveValue(result);
                fileCallback = null;
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void handleClipDataResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == FILE_REQUEST_CODE) {
            if (fileArrayCallback == null)
                return;
            Uri[] results = null;
            // Check that the response is a good one
            if (resultCode == Activity.RESULT_OK && intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                if (clipData != null) {
                    // The array is sized to the clip's item count, so an empty clip gives an empty
                    // array rather than null.
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                // A data string replaces any clip items: two clip items plus a data string yield a
                // one-element array.
                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
            }
            // results stays null for a non-OK result or a null intent, which the page receives as
            // no selection.
            fileArrayCallback.onReceiveValue(results);
            fileArrayCallback = null;
        }
    }

    /**
     * Cancels the dialog and, unless gallery or camera was chosen, answers the array callback with
     * null; this needs fileArrayCallback to be set.
     */
    private void cancelPending() {
        if (photoDialog != null) {
            photoDialog.cancel();
            photoDialog = null;
        }
        if (!pickerChosen) {
            fileArrayCallback.onReceiveValue(null);
            fileArrayCallback = null;
        }
    }

    public void showPhotoDialog(Activity activity) {
        // Reset on every call so a choice from an earlier dialog does not stop this one's cancel
        // from answering null.
        pickerChosen = false;
        photoDialog = new PhotoBottomDialog(1, activity, new PhotoBottomDialog.OnPhotoSelectedListener() {
            @Override
            public void onItemSelected(Dialog dlg, boolean isClose, String flag) {

                if (flag.equals("photo")) {
                    pickerChosen = true;
                    openGallery();
                    dlg.dismiss();
                } else if (flag.equals("camera")) {
                    pickerChosen = true;
                    openCamera();
                    dlg.dismiss();
                } else {
                    pickerChosen = false;
                    dlg.dismiss();
                    // Any flag other than photo or camera dismisses the dialog and answers the
                    // array callback with null.
                    fileArrayCallback.onReceiveValue(null);
                    fileArrayCallback = null;
                }
            }
        });
        photoDialog.show();
        // The cancel listener answers null only when no picker was chosen, because a chosen picker
        // is answered later through handleActivityResult.
        photoDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (!pickerChosen) {
                    fileArrayCallback.onReceiveValue(null);
                    fileArrayCallback = null;
                }

            }
        });
    }

    private void openGallery() {
        Log.d("dev", "*****************打开图库********************");
        Intent i1 = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Uses FILE_REQUEST_CODE, so the gallery result is handled in the same way as the generic
        // picker.
        fragment.startActivityForResult(Intent.createChooser(i1, "请选择图片"), FILE_REQUEST_CODE);
    }

    private void openCamera() {
        Log.d("dev", "*****************打开相机********************");
        cameraUri = null;
        // The file name comes from the current time in milliseconds, inside the file_upload
        // directory.
        photoFile = new File(FileUtils2.getDirectory(AppContext.getContext(), "file_upload"),
                String.format("%s.jpg", System.currentTimeMillis()));
        Activity activity = ActivityTracker.getInstance().getCurrentActivity();
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // From API 24 a content Uri from FileProvider is used; the authority must match a
        // FileProvider declared in the manifest whose paths cover this directory, or getUriForFile
        // throws.
        if (Build.VERSION.SDK_INT >= 24) {//兼容android 7.0
            // Lets the camera app write the captured image to the content Uri.
            camera.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            cameraUri = FileProvider.getUriForFile(activity,
                    AppContext.getContext().getApplicationInfo().packageName + ".fileProvider",
                    photoFile);
            camera.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        } else {
            // Below API 24 a plain file Uri is passed.
            cameraUri = Uri.fromFile(photoFile);
            camera.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        }
        // Started from the current activity instead of the fragment, so this result arrives
        // through that activity's onActivityResult.
        activity.startActivityForResult(camera, CAMERA_REQUEST_CODE);
    }
}
