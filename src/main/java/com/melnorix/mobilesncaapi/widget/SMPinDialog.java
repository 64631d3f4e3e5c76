package com.melnorix.mobilesncaapi.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;

/**
 * 证书密码输入框：showPinDlg 以给定标题弹出 {@link SMPinView}，确定或取消（含返回键）后关闭并回调一次
 */
public class SMPinDialog extends Dialog {
    private final SMPinView pinView;

    public SMPinDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        pinView = new SMPinView(context);
        setContentView(pinView);
        setCanceledOnTouchOutside(false);
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                pinView.result(SMPinView.PIN_RESULT_CANCEL, null);
            }
        });
    }

    public void showPinDlg(String title, final SMPinView.OnResultCallBack callBack) {
        pinView.setTitle(title);
        pinView.setOnResultCallBack(new SMPinView.OnResultCallBack() {
            @Override
            public void onResult(Integer code, String pin) {
                dismiss();
                callBack.onResult(code, pin);
            }
        });
        show();
    }
}
