package cn.talrolor.lib.util.dialog;

import android.app.Dialog;
import android.content.Context;

import cn.talrolor.lib.util.R;

/**
 * CA 办理中心弹框. 目前调用方只声明此类型 (HomeFrament 的字段), 尚未调用其任何成员
 */
public class CaCenterDialog extends Dialog {

    public CaCenterDialog(Context context) {
        super(context, R.style.Theme_Light_Dialog);
    }
}
