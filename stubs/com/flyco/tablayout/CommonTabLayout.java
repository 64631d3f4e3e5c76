/*
 * Stand-in, not the product's code: FlycoTabLayout (com.flyco.tablayout), whose support-library line
 * is not served. Only the members the app calls (none of this one: the app only declares a field).
 */
package com.flyco.tablayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** A tab strip without a pager. */
public class CommonTabLayout extends FrameLayout {

    public CommonTabLayout(Context context) {
        this(context, null);
    }

    public CommonTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
