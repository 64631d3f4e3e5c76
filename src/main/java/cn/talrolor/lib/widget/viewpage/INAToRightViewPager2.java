package cn.talrolor.lib.widget.viewpage;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * Pager that can sit in a scroll view: unless its height is exact, it takes the height of the
 * tallest page measured since its pages were last set up with initPage (a pager in a scroll view
 * would otherwise get no height).
 */
public class INAToRightViewPager2 extends ViewPager {
    private int pageHeight;
    private final Map<Integer, View> pageViews = new HashMap<>();

    public INAToRightViewPager2(Context context) {
        this(context, null);
    }

    public INAToRightViewPager2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Announces the page at this position of a new set of pages; page 0 starts the set afresh. */
    public void initPage(int position) {
        if (position == 0) {
            pageHeight = 0;
        }
        requestLayout();
    }

    /** Keeps the view of the page at this position, for resetHeight. */
    public void setObjectForPosition(View view, int position) {
        pageViews.put(position, view);
    }

    /** Takes the height of the page at this position (its content may have changed). */
    public void resetHeight(int position) {
        View view = pageViews.get(position);
        if (view != null && getWidth() > 0) {
            view.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            pageHeight = view.getMeasuredHeight();
        }
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            pageHeight = Math.max(pageHeight, child.getMeasuredHeight());
        }
        if (pageHeight > 0) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(pageHeight, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
