/*
 * Confirmation dialog that shows a message with a cancel button and a confirm button. The public
 * constructor labels the confirm button "去登录", and the package-private one lets subclasses supply
 * their own label. Clicks go to the ResultListener. Cancel dismisses the dialog and then reports
 * false. Confirm reports true and leaves the dialog open, so the listener must dismiss it.
 */
package cn.talrolor.lib.util.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.talrolor.lib.util.R;

/**
 * 登录提示: 提示文字, "取消" 与 "去登录". 取消时对话框先关闭再回调 false, 确认时只回调 true
 */
public class LoginCenterDialog extends Dialog implements View.OnClickListener {
    private final String content;
    private final String confirmText;
    private final ResultListener listener;

    public LoginCenterDialog(Context context, String title, ResultListener listener) {
        this(context, title, "去登录", listener);
    }

    LoginCenterDialog(Context context, String content, String confirmText, ResultListener listener) {
        super(context, R.style.Theme_Light_Dialog);
        this.content = content;
        this.confirmText = confirmText;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lib_util_confirm_dialog);
        // A touch outside does not close the dialog. The back key can still cancel it, and that
        // path reports nothing to the listener.
        setCanceledOnTouchOutside(false);
        ((TextView) findViewById(R.id.lib_util_confirm_content)).setText(content);
        TextView ok = (TextView) findViewById(R.id.lib_util_confirm_ok);
        ok.setText(confirmText);
        ok.setOnClickListener(this);
        findViewById(R.id.lib_util_confirm_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any clicked view other than the confirm button counts as cancel.
        boolean confirm = v.getId() == R.id.lib_util_confirm_ok;
        if (!confirm) {
            dismiss();
        }
        // With no listener, a click only dismisses the dialog on cancel.
        if (listener != null) {
            listener.onResult(this, confirm);
        }
    }

    public interface ResultListener {
        void onResult(Dialog dialog, boolean confirm);
    }
}
