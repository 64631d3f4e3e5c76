/*
 * Mutable holder with defaults: a visible 45 dp white bar, a centred 16 sp black title, and
 * buttons that start from the same text defaults with zero sizes, margins and paddings and no
 * icon. The nested configs are final and created once, so getters return the live objects, and
 * callers change them in place. ButtonConfig extends TextConfig, which lets the styler use the
 * same text styling for the title and the buttons. No value is checked here.
 */
package cn.talrolor.lib.widget.navigationbar.config;

import android.support.annotation.DrawableRes;

/**
 * What a navigation bar looks like; NavigationBarStyler puts it on a bar. Height is in dp, text
 * sizes in sp, widths, margins and paddings in pixels, colours are "#RRGGBB" or "#AARRGGBB".
 */
public class NavigationBarConfig {
    private boolean visible = true;
    /**
     * In dp; the styler converts it to pixels when it sets the bar's layout height.
     */
    private int height = 45;
    private String backgroundColor = "#FFFFFF";
    /**
     * Final, with setters only on the nested object, so everyone holding this config sees the same
     * title settings.
     */
    private final TextConfig titleConfig = new TextConfig();
    private final ButtonConfig leftButtonConfig = new ButtonConfig();
    private final ButtonConfig rightButtonConfig = new ButtonConfig();
    private final DividerConfig dividerConfig = new DividerConfig();

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public TextConfig getTitleConfig() {
        return titleConfig;
    }

    /** The back button. */
    public ButtonConfig getLeftButtonConfig() {
        return leftButtonConfig;
    }

    public ButtonConfig getRightButtonConfig() {
        return rightButtonConfig;
    }

    public DividerConfig getDividerConfig() {
        return dividerConfig;
    }

    /** The title's text; buttons add their size and icon to it. */
    public static class TextConfig {
        private boolean visible = true;
        private int textSize = 16;
        private String textColor = "#000000";
        private boolean bold;
        /**
         * Gravity.CENTER includes horizontal centring, so the default auto-width title gets the
         * styler's centred-in-bar layout.
         */
        private int gravity = NavigationBarGravity.CENTER.getValue();
        /**
         * Buttons inherit true, so by default their width wraps their text, with minWidth as the
         * lower limit.
         */
        private boolean autoWidth = true;

        public boolean isVisible() {
            return visible;
        }

        public void setVisible(boolean visible) {
            this.visible = visible;
        }

        public int getTextSize() {
            return textSize;
        }

        public void setTextSize(int textSize) {
            this.textSize = textSize;
        }

        public String getTextColor() {
            return textColor;
        }

        public void setTextColor(String textColor) {
            this.textColor = textColor;
        }

        public boolean isBold() {
            return bold;
        }

        public void setBold(boolean bold) {
            this.bold = bold;
        }

        public int getGravity() {
            return gravity;
        }

        /** A NavigationBarGravity or TextAlignment value. */
        public void setGravity(int gravity) {
            this.gravity = gravity;
        }

        public boolean isAutoWidth() {
            return autoWidth;
        }

        /** True: the width follows the text (buttons: at least their min width). */
        public void setAutoWidth(boolean autoWidth) {
            this.autoWidth = autoWidth;
        }
    }

    public static class ButtonConfig extends TextConfig {
        /**
         * 0 by default. A button without auto width therefore gets width 0 until this is set.
         */
        private int minWidth;
        private int marginLeft;
        private int marginRight;
        private int paddingLeft;
        private int paddingRight;
        /**
         * The styler adds this to the margin facing the title: the right margin of the left button
         * and the left margin of the right button.
         */
        private int spacing;
        /**
         * 0 means no icon; the styler then clears the left drawable.
         */
        @DrawableRes private int iconRes;

        public int getMinWidth() {
            return minWidth;
        }

        /** Without auto width, the button is exactly this wide. */
        public void setMinWidth(int minWidth) {
            this.minWidth = minWidth;
        }

        public int getMarginLeft() {
            return marginLeft;
        }

        public void setMarginLeft(int marginLeft) {
            this.marginLeft = marginLeft;
        }

        public int getMarginRight() {
            return marginRight;
        }

        public void setMarginRight(int marginRight) {
            this.marginRight = marginRight;
        }

        public int getPaddingLeft() {
            return paddingLeft;
        }

        public void setPaddingLeft(int paddingLeft) {
            this.paddingLeft = paddingLeft;
        }

        public int getPaddingRight() {
            return paddingRight;
        }

        public void setPaddingRight(int paddingRight) {
            this.paddingRight = paddingRight;
        }

        /** Left and right padding. */
        public void setPadding(int padding) {
            // Sets both sides, so calling it after setPaddingLeft or setPaddingRight replaces
            // those values.
            this.paddingLeft = padding;
            this.paddingRight = padding;
        }

        public int getSpacing() {
            return spacing;
        }

        /** Room kept between the button and the title. */
        public void setSpacing(int spacing) {
            this.spacing = spacing;
        }

        public int getIconRes() {
            return iconRes;
        }

        /** Drawn left of the text; 0 for none. */
        public void setIconRes(@DrawableRes int iconRes) {
            this.iconRes = iconRes;
        }
    }

    public static class DividerConfig {
        /**
         * Only visibility can be configured; the line's colour and 1 px height come from
         * NavigationBarView.
         */
        private boolean visible = true;

        public boolean isVisible() {
            return visible;
        }

        public void setVisible(boolean visible) {
            this.visible = visible;
        }
    }
}
