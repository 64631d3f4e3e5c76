/*
 * Stand-in, not the product's code: the signing SDK's live-check (face) plug-in, which SignetCoreApiActivity loads
 * by reflection. The camera is a device: the "best face" is the image (Base64 JPEG) a test or the start command
 * hands it with capture(), or the user backs out with cancel(). It answers as the plug-in does: what 1 with the
 * image, or -1 with a message.
 */
package cn.org.bjca.livecheckplugin;

import android.content.Context;
import android.os.Handler;

import signetdevice.PendingAnswer;

public class LiveCheckApi {

    private static final PendingAnswer ANSWER = new PendingAnswer();

    public static void startLiveCheckInvoke(Context context, int actionCount, Handler handler) {
        ANSWER.await(handler);
    }

    public static void capture(String base64Jpeg) {
        ANSWER.give(1, base64Jpeg);
    }

    public static void cancel() {
        ANSWER.give(-1, "用户取消操作");
    }
}
