/*
 * Forwards a dialog's cancel or dismiss event to the listener it wraps. Each instance wraps one
 * listener of one kind, and the other kind does nothing. After release(), both references are
 * null, so the dialog that still holds this wrapper no longer reaches the wrapped listener.
 */
package cn.talrolor.lib.util.compatible;

import android.content.DialogInterface;

/**
 * 包装对话框的取消 / 关闭监听, release() 之后不再转发, 对话框不再持有外部对象 (避免泄漏)
 */
public final class DialogCompat implements DialogInterface.OnCancelListener, DialogInterface.OnDismissListener {
    private DialogInterface.OnCancelListener cancelListener;
    private DialogInterface.OnDismissListener dismissListener;

    /**
     * Instances are created only through the two wrap methods.
     */
    private DialogCompat() {
    }

    public static DialogCompat wrap(DialogInterface.OnCancelListener listener) {
        DialogCompat compat = new DialogCompat();
        compat.cancelListener = listener;
        return compat;
    }

    public static DialogCompat wrap(DialogInterface.OnDismissListener listener) {
        DialogCompat compat = new DialogCompat();
        compat.dismissListener = listener;
        return compat;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The listener is null after release() or when only a dismiss listener was wrapped.
        if (cancelListener != null) {
            cancelListener.onCancel(dialog);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    public void release() {
        cancelListener = null;
        dismissListener = null;
    }
}
