package cn.talrolor.lib.widget.navigationbar.config;

import android.view.Gravity;

/**
 * Where a title or button puts its text; getValue() is an android.view.Gravity value.
 */
public enum NavigationBarGravity {
    LEFT(Gravity.LEFT | Gravity.CENTER_VERTICAL),
    CENTER(Gravity.CENTER),
    RIGHT(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

    private final int value;

    NavigationBarGravity(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
