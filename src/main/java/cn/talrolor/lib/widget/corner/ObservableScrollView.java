/*
 * A NestedScrollView that reports scroll changes to an optional listener and steps aside from
 * mostly horizontal drags. onInterceptTouchEvent records where ACTION_DOWN happened. On each
 * ACTION_MOVE it compares horizontal and vertical distance from that point and declines to
 * intercept when horizontal is larger. All other cases go to NestedScrollView's own intercept
 * logic. onScrollChanged passes each new and old offset to the listener after the base class has
 * handled it.
 */
package cn.talrolor.lib.widget.corner;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

public class ObservableScrollView extends NestedScrollView
{
    /**
     * Position of the latest ACTION_DOWN in view coordinates. MOVE distances are measured from
     * here.
     */
    private float downX = 0.0f;
    private float downY = 0.0f;
    boolean interceptEnabled = false;
    private ScrollViewListener scrollViewListener = null;

    public ObservableScrollView(Context context)
    {
        this(context, null);
    }

    public ObservableScrollView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public ObservableScrollView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        int action = ev.getAction();
        float x = ev.getX();
        float y = ev.getY();

        switch (action)
        {
            case MotionEvent.ACTION_MOVE:
            {
                // Example: DOWN at (100, 200) and MOVE at (130, 210) give deltaX 30 and deltaY 10,
                // so the event is left to the children. When the two are equal, the base class
                // decides.
                float deltaX = Math.abs(x - downX);
                float deltaY = Math.abs(y - downY);
                Log.d("竖向滑动nv", deltaY + "::" + getScrollY());
                // Leave mostly horizontal moves to the children
                if (deltaX > deltaY)
                {
                    return false;
                }
                break;
            }
            case MotionEvent.ACTION_DOWN:
            {
                downX = x;
                downY = y;
                break;
            }
            default:
                break;
        }

        // DOWN also reaches super, so the base class can start tracking the gesture.
        return super.onInterceptTouchEvent(ev);
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener)
    {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY)
    {
        super.onScrollChanged(x, y, oldX, oldY);
        if (scrollViewListener != null)
        {
            // Without a listener, the scroll change is handled only by the base class.
            scrollViewListener.onScrollChanged2(this, x, y, oldX, oldY);
        }
    }

    public interface ScrollViewListener
    {
        void onScrollChanged2(ObservableScrollView scrollView, int x, int y, int oldX, int oldY);
    }
}
