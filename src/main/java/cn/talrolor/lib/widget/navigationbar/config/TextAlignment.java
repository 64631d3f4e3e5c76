package cn.talrolor.lib.widget.navigationbar.config;

/**
 * Text alignment as the web container's config names it; the values are NavigationBarGravity's.
 */
public enum TextAlignment {
    LEFT(NavigationBarGravity.LEFT),
    CENTER(NavigationBarGravity.CENTER),
    RIGHT(NavigationBarGravity.RIGHT);

    private final NavigationBarGravity gravity;

    TextAlignment(NavigationBarGravity gravity) {
        this.gravity = gravity;
    }

    public int getValue() {
        return gravity.getValue();
    }
}
