/*
 * Built entirely in code. The constructor creates the four child views in a fixed order and keeps
 * them in final fields, which the getters hand to NavigationBarStyler and other callers. The
 * buttons get generated IDs because the styler's RIGHT_OF and LEFT_OF rules for the title refer to
 * them. At first the wrap-content title is centred; the styler may later place it between the
 * buttons.
 */
package cn.talrolor.lib.widget.navigationbar.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.talrolor.lib.widget.navigationbar.api.NavigationBar;

/**
 * The bar itself: back button at the left, title in the middle, right button, and a divider line
 * along the bottom. The back button goes back in the activity until someone sets its listener.
 */
public class NavigationBarView extends RelativeLayout implements NavigationBar {
    private final NavigationBarButton backButton;
    private final NavigationBarButton rightButton;
    private final TextView titleView;
    private final View divider;

    public NavigationBarView(Context context) {
        this(context, null);
    }

    public NavigationBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.WHITE);
        backButton = new NavigationBarButton(context);
        backButton.setId(View.generateViewId());
        LayoutParams backParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        backParams.addRule(ALIGN_PARENT_LEFT);
        addView(backButton, backParams);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an Activity context can go back. With any other context, such as a wrapped
                // one, the click does nothing.
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).onBackPressed();
                }
            }
        });

        rightButton = new NavigationBarButton(context);
        rightButton.setId(View.generateViewId());
        LayoutParams rightParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        rightParams.addRule(ALIGN_PARENT_RIGHT);
        addView(rightButton, rightParams);

        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setSingleLine(true);
        // Since the title is single-line, a long title is cut with an ellipsis at its end instead
        // of wrapping.
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        titleParams.addRule(CENTER_IN_PARENT);
        addView(titleView, titleParams);

        divider = new View(context);
        divider.setBackgroundColor(Color.parseColor("#E5E5E5"));
        // The height of 1 is in pixels, so the line stays one physical pixel thick at any density.
        LayoutParams dividerParams = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
        dividerParams.addRule(ALIGN_PARENT_BOTTOM);
        addView(divider, dividerParams);
    }

    @Override
    public View getView() {
        // The bar is its own view, which is what NavigationComponent asks for.
        return this;
    }

    @Override
    public TextView getTitleView() {
        return titleView;
    }

    @Override
    public NavigationBarButton getBackButton() {
        return backButton;
    }

    @Override
    public NavigationBarButton getRightButton() {
        return rightButton;
    }

    /**
     * Not part of NavigationBar; the styler reaches it through this concrete class.
     */
    public View getDivider() {
        return divider;
    }
}
