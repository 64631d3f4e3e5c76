/*
 * Stand-in, not the product's code: the signing SDK's seal plug-in (the pad where the user draws the handwritten
 * signature, or picks a picture of it), which SignetCoreApiActivity loads by reflection. The pad is a device: the
 * drawing is the image (Base64 PNG) a test or the start command hands it with draw(), or the user backs out with
 * cancel(). It answers as the plug-in does: what 1 with the image, or -2 with a message.
 */
package cn.org.bjca.signet.component.seal.activity;

import android.content.Context;
import android.os.Handler;

import signetdevice.PendingAnswer;

public class SignetSealApi {

    private static final PendingAnswer ANSWER = new PendingAnswer();

    public static void useSealFuncInvoke(Context context, String handWriteImage, Handler handler) {
        ANSWER.await(handler);
    }

    public static void useSealPictureFuncInvoke(Context context, Handler handler) {
        ANSWER.await(handler);
    }

    public static void draw(String base64Image) {
        ANSWER.give(1, base64Image);
    }

    public static void cancel() {
        ANSWER.give(-2, "用户取消操作");
    }
}
