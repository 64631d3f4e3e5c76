/*
 * A LinearLayout that forces its height down to a cap once it has already been measured taller
 * than that cap. setMaxHeight stores the cap, and onMeasure swaps in an exact height spec when
 * needed. A negative cap, such as the default -1, turns the limit off.
 */
package cn.talrolor.lib.widget.corner;

import android.content.Context;
import android.support.annotation.Keep;
import android.util.AttributeSet;
import android.widget.LinearLayout;

@Keep
public class HeightLimitLinearLayout extends LinearLayout
{
    private int mMaxHeight = -1;

    public HeightLimitLinearLayout(Context context)
    {
        this(context, null);
    }

    public HeightLimitLinearLayout(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public HeightLimitLinearLayout(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    public void setMaxHeight(int maxHeight)
    {
        mMaxHeight = maxHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // The test uses the height from the previous pass, so the cap only applies after the view
        // has once measured taller than it. For example, with a cap of 300 and a last height of
        // 420, the spec becomes EXACTLY 300.
        heightMeasureSpec = mMaxHeight >= 0 && getMeasuredHeight() > mMaxHeight
                ? MeasureSpec.makeMeasureSpec(mMaxHeight, MeasureSpec.EXACTLY)
                : heightMeasureSpec;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
