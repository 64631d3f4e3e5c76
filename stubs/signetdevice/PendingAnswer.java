/*
 * Stand-in, not the product's code: what the signing SDK's device plug-in stand-ins (QR scanner, OCR, live check,
 * seal pad) share. A plug-in answers its caller's Handler once both are there: the request (the screen asked) and
 * the answer (a test or the start command gave it, before or after the request).
 */
package signetdevice;

import android.os.Handler;

public final class PendingAnswer {

    private Handler waiting;
    private boolean given;
    private int what;
    private Object obj;

    public synchronized void await(Handler handler) {
        waiting = handler;
        flush();
    }

    public synchronized void give(int what, Object obj) {
        this.given = true;
        this.what = what;
        this.obj = obj;
        flush();
    }

    private void flush() {
        if (waiting != null && given) {
            waiting.obtainMessage(what, obj).sendToTarget();
            waiting = null;
            given = false;
            obj = null;
        }
    }
}
