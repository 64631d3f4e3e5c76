/*
 * Handles the outcome of a face capture on the activity's thread, switching on msg.what. A success
 * message carries the face image as a base64 string. Request 1064 keeps it in
 * SessionData.resultMap and reports success. Other requests write it as a JPEG under external
 * storage and start a FaceUploadTask on the shared static worker thread. Each of the four negative
 * codes records its own error code with msg.obj as the message, then sends message 2110 to the
 * activity handler; any other code is ignored.
 */
package cn.org.bjca.signet.component.core.activity;

import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import cn.org.bjca.signet.component.core.base.SignetException;
import cn.org.bjca.signet.component.core.session.SessionData;
import cn.org.bjca.signet.component.core.task.FaceUploadTask;
import cn.org.bjca.signet.component.core.util.FileUtil;
import cn.org.bjca.signet.component.core.util.ResultDispatcher;
import cn.org.bjca.signet.component.core.util.StringUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

class FaceImageHandler extends Handler {

    final SignetCoreApiActivity activity;

    FaceImageHandler(SignetCoreApiActivity activity) {
        super();
        this.activity = activity;
    }

    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            String base64 = String.valueOf(msg.obj);
            if (activity.reqCode == 1064) {
                SessionData.resultMap.put("LIVECHECK_BEST_FACE_IMAGE", base64);
                activity.showError("0x00000000", "成功");
            } else {
                // The folder name has minute resolution, so captures within the same minute reuse
                // one folder and overwrite bestface.jpg.
                SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmm");
                String tempBestFaceDir = new StringBuilder().append(Environment.getExternalStorageDirectory().getAbsolutePath()).append(File.separator).append("cloudwalk").append(File.separator).append(sdf.format(new Date())).toString();
                FileUtil.mkdirs(tempBestFaceDir);
                String tempBestFacePath = tempBestFaceDir + "/" + "bestface" + ".jpg";
                try {
                    FileUtil.writeBytes(StringUtil.decodeToBytes(base64), tempBestFacePath);
                } catch (Exception e) {
                    // On a decode or write failure the error goes to the activity handler and the
                    // method returns, so no path is stored and no upload starts.
                    ResultDispatcher.sendError(new SignetException(e.getMessage()), activity.handler);
                    return;
                }
                // The path is recorded before the upload thread starts, and the new thread
                // replaces any earlier reference held in the static workerThread field.
                SessionData.tempResults.put("TEMP_BESTFACE_PATH", tempBestFacePath);
                SignetCoreApiActivity.workerThread = new Thread(
                        new FaceUploadTask(activity, activity.handler)
                );
                SignetCoreApiActivity.workerThread.start();
            }
        } else if (msg.what == -1) {
            SessionData.resultMap.put("ERR_CODE", "0x11000001");
            SessionData.resultMap.put("ERR_MSG", String.valueOf(msg.obj));
            ResultDispatcher.sendMessage(2110, null, activity.handler);
        } else if (msg.what == -2) {
            SessionData.resultMap.put("ERR_CODE", "0x12200000");
            SessionData.resultMap.put("ERR_MSG", String.valueOf(msg.obj));
            ResultDispatcher.sendMessage(2110, null, activity.handler);
        } else if (msg.what == -3) {
            SessionData.resultMap.put("ERR_CODE", "0x14100001");
            SessionData.resultMap.put("ERR_MSG", String.valueOf(msg.obj));
            ResultDispatcher.sendMessage(2110, null, activity.handler);
        } else if (msg.what == -4) {
            SessionData.resultMap.put("ERR_CODE", "0x15100001");
            SessionData.resultMap.put("ERR_MSG", String.valueOf(msg.obj));
            ResultDispatcher.sendMessage(2110, null, activity.handler);
        }
    }
}
