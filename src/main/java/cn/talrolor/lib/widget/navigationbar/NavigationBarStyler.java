/*
 * apply() works in a fixed order: bar visibility, height converted from dp, background, divider,
 * both buttons, the title text, and last the title's RelativeLayout rules. Colours go through
 * parseColor, which returns a fallback instead of throwing. The casts to
 * RelativeLayout.LayoutParams require the title and buttons to already sit in a RelativeLayout, as
 * they do in NavigationBarView.
 */
package cn.talrolor.lib.widget.navigationbar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.talrolor.lib.util.system.DevicesUtils;
import cn.talrolor.lib.widget.navigationbar.config.NavigationBarConfig;
import cn.talrolor.lib.widget.navigationbar.view.NavigationBarButton;
import cn.talrolor.lib.widget.navigationbar.view.NavigationBarView;

/**
 * Puts a NavigationBarConfig on a bar: its visibility, height, background, title, both buttons
 * and divider.
 */
public class NavigationBarStyler {

    public static void apply(Context context, NavigationBarView bar, NavigationBarConfig config) {
        bar.setVisibility(config.isVisible() ? View.VISIBLE : View.GONE);
        int height = DevicesUtils.dp2px(context, config.getHeight());
        ViewGroup.LayoutParams params = bar.getLayoutParams();
        // A bar not yet added to a parent has no layout params. Full-width params are created so
        // the height can still be set.
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        }
        params.height = height;
        bar.setLayoutParams(params);
        bar.setBackgroundColor(parseColor(config.getBackgroundColor(), Color.WHITE));
        bar.getDivider().setVisibility(config.getDividerConfig().isVisible() ? View.VISIBLE : View.GONE);

        // The back button is styled as the left button, so its spacing goes on its right margin,
        // toward the title.
        styleButton(context, bar.getBackButton(), config.getLeftButtonConfig(), true);
        styleButton(context, bar.getRightButton(), config.getRightButtonConfig(), false);
        NavigationBarConfig.TextConfig titleConfig = config.getTitleConfig();
        TextView title = bar.getTitleView();
        styleText(title, titleConfig);
        RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) title.getLayoutParams();
        // An auto-width centred title sits in the middle of the bar; any other fills the room
        // between the buttons and aligns its text there.
        int horizontal = titleConfig.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK;
        boolean centred = titleConfig.isAutoWidth() && horizontal == Gravity.CENTER_HORIZONTAL;
        // Passing 0 removes a rule, so styling the same bar again switches cleanly between the two
        // layouts. For example, a LEFT title drops CENTER_IN_PARENT and gains RIGHT_OF and
        // LEFT_OF.
        titleParams.addRule(RelativeLayout.CENTER_IN_PARENT, centred ? RelativeLayout.TRUE : 0);
        titleParams.addRule(RelativeLayout.RIGHT_OF, centred ? 0 : bar.getBackButton().getId());
        titleParams.addRule(RelativeLayout.LEFT_OF, centred ? 0 : bar.getRightButton().getId());
        // Added in both cases, so the title stays vertically centred even after CENTER_IN_PARENT
        // is removed.
        titleParams.addRule(RelativeLayout.CENTER_VERTICAL);
        title.setLayoutParams(titleParams);
    }

    /** color as "#RRGGBB" or "#AARRGGBB"; fallback when it is missing or malformed. */
    public static int parseColor(String color, int fallback) {
        try {
            return Color.parseColor(color);
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static void styleText(TextView view, NavigationBarConfig.TextConfig config) {
        view.setVisibility(config.isVisible() ? View.VISIBLE : View.GONE);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, config.getTextSize());
        // The fallback is the view's current colour, so a bad config colour leaves the text colour
        // unchanged.
        view.setTextColor(parseColor(config.getTextColor(), view.getCurrentTextColor()));
        view.setTypeface(Typeface.DEFAULT, config.isBold() ? Typeface.BOLD : Typeface.NORMAL);
        view.setGravity(config.getGravity());
    }

    private static void styleButton(Context context, NavigationBarButton button,
            NavigationBarConfig.ButtonConfig config, boolean left) {
        styleText(button, config);
        button.setMinWidth(config.getMinWidth());
        // Top and bottom padding are always set to 0; only the left and right sides come from the
        // config.
        button.setPadding(config.getPaddingLeft(), 0, config.getPaddingRight(), 0);
        // An icon of 0 passes null, which clears any left drawable set earlier.
        button.setCompoundDrawablesWithIntrinsicBounds(
                config.getIconRes() != 0 ? context.getResources().getDrawable(config.getIconRes()) : null, null, null, null);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) button.getLayoutParams();
        params.width = config.isAutoWidth() ? ViewGroup.LayoutParams.WRAP_CONTENT : config.getMinWidth();
        // Spacing is added only on the side facing the title. With spacing 8, the right button's
        // left margin is marginLeft + 8.
        params.leftMargin = config.getMarginLeft() + (left ? 0 : config.getSpacing());
        params.rightMargin = config.getMarginRight() + (left ? config.getSpacing() : 0);
        button.setLayoutParams(params);
    }
}
