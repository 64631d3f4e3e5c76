package cn.talrolor.lib.util.dialog;

import android.content.Context;

/**
 * CA 办理中心弹框: 提示办理数字证书, "取消" 与 "去办理"; 去往何处由调用方的 ResultListener 决定
 */
public class CaCenterDialog extends LoginCenterDialog {

    public CaCenterDialog(Context context, ResultListener listener) {
        super(context, "是否前往办理CA数字证书？", "去办理", listener);
    }
}
