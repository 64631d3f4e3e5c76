/*
 * Shortcuts: an emptiness test that delegates to StringUtils, and a show/hide that ignores null
 * views and hides with GONE.
 */
package cn.talrolor.lib.util.text;

import android.view.View;

/**
 * 字符串与视图显示工具
 */
public class StringUtils2 {

    public static boolean isEmpty(CharSequence text) {
        return StringUtils.isEmpty(text);
    }

    public static void setVisible(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
