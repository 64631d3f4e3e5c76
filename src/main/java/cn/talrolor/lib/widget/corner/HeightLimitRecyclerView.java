/*
 * A RecyclerView that caps its height once it has already been measured taller than a set maximum.
 * setMaxHeight stores the cap, and onMeasure replaces the height spec with an exact one. A
 * negative cap, such as the default -1, leaves the incoming spec untouched.
 */
package cn.talrolor.lib.widget.corner;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class HeightLimitRecyclerView extends RecyclerView
{

    private int maxHeight = -1;

    public HeightLimitRecyclerView(Context context) {
        this(context, null);
    }

    public HeightLimitRecyclerView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public HeightLimitRecyclerView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public void setMaxHeight(int maxHeight)
    {
        this.maxHeight = maxHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int maxHeight = this.maxHeight;
        // getMeasuredHeight() is the result of the previous pass, so the first measure is never
        // capped. For example, with a cap of 500 and a prior height of 800, the spec becomes
        // EXACTLY 500, while a prior height of 400 keeps the parent's spec.
        heightMeasureSpec = maxHeight >= 0 && getMeasuredHeight() > maxHeight
                ? MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY)
                : heightMeasureSpec;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
