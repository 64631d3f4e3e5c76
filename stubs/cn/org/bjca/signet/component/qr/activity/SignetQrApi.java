/*
 * Stand-in, not the product's code: the signing SDK's QR plug-in, which SignetCoreApiActivity loads by reflection.
 * The camera is a device: the scanner "sees" the text a test or the start command hands it with scan(), or the
 * user backs out with cancel(). It answers as the plug-in does: what 1 with the text, or -1 with the cancel code.
 */
package cn.org.bjca.signet.component.qr.activity;

import android.content.Context;
import android.os.Handler;

import signetdevice.PendingAnswer;

public class SignetQrApi {

    private static final PendingAnswer ANSWER = new PendingAnswer();

    public static void useQrFuncInvoke(Context context, Handler handler) {
        ANSWER.await(handler);
    }

    public static void scan(String text) {
        ANSWER.give(1, text);
    }

    public static void cancel() {
        ANSWER.give(-1, "0x11000001");
    }
}
