/*
 * Stand-in, not the product's code: the signing SDK's OCR plug-in (identity card reader), which
 * SignetCoreApiActivity loads by reflection. The camera is a device: the card "read" is the name and number a test
 * or the start command hands it with read(), or the user backs out with cancel(). It answers as the plug-in does:
 * what 1 (or -1) with the map NAME, IDNUM, ERR_CODE, ERR_MSG.
 */
package cn.org.bjca.signet.component.ocr.activity;

import android.content.Context;
import android.os.Handler;

import java.util.HashMap;
import java.util.Map;

import signetdevice.PendingAnswer;

public class SignetOcrApi {

    private static final PendingAnswer ANSWER = new PendingAnswer();

    public static void useOcrFuncInvoke(Context context, Handler handler) {
        ANSWER.await(handler);
    }

    public static void read(String name, String idNumber) {
        Map<String, String> result = new HashMap<>();
        result.put("NAME", name);
        result.put("IDNUM", idNumber);
        result.put("ERR_CODE", "0x00000000");
        result.put("ERR_MSG", "成功");
        ANSWER.give(1, result);
    }

    public static void cancel() {
        Map<String, String> result = new HashMap<>();
        result.put("ERR_CODE", "0x11000001");
        result.put("ERR_MSG", "用户取消操作");
        ANSWER.give(-1, result);
    }
}
