/*
 * Reuses LoginCenterDialog with "确定" as its confirm text and forwards that dialog's result to an
 * OnSubjectListener, so callers get the dialog and whether the user confirmed.
 */
package cn.talrolor.lib.util.dialog;

import android.app.Dialog;
import android.content.Context;

/**
 * 功能仅向市场主体开放的提示: 提示文字, "取消" 与 "确定" (行为同 LoginCenterDialog)
 */
public class SubjectCenterDialog extends LoginCenterDialog {

    public SubjectCenterDialog(Context context, String content, final OnSubjectListener listener) {
        super(context, content, "确定", new ResultListener() {
            @Override
            public void onResult(Dialog dialog, boolean confirm) {
                listener.onConfirm(dialog, confirm);
            }
        });
    }

    public interface OnSubjectListener {
        void onConfirm(Dialog dialog, boolean isConfirm);
    }
}
