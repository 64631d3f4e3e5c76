package cn.talrolor.lib.widget.loading;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import cn.talrolor.lib.util.system.DevicesUtils;

/**
 * Overlay that fills its parent, takes the touches meant for what lies under it, and spins a
 * progress indicator in its middle while it is visible.
 */
public class LoadingView extends FrameLayout {
    private final ProgressBar indicator;

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        indicator = new ProgressBar(context);
        int size = DevicesUtils.dp2px(context, 48f);
        addView(indicator, new LayoutParams(size, size, Gravity.CENTER));
    }

    /** Width and height of the indicator, in pixels. */
    public void setSize(int width, int height) {
        LayoutParams params = (LayoutParams) indicator.getLayoutParams();
        params.width = width;
        params.height = height;
        indicator.setLayoutParams(params);
    }

    /** Lifts the indicator by this many pixels from the middle. */
    public void setBottomMargin(int bottomMargin) {
        LayoutParams params = (LayoutParams) indicator.getLayoutParams();
        params.bottomMargin = bottomMargin;
        indicator.setLayoutParams(params);
    }
}
