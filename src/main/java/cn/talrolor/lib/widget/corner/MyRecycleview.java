/*
 * A RecyclerView that claims every touch gesture for itself. On each touch event it tells its
 * third ancestor up not to intercept, logs the action and reports the event as handled.
 */
package cn.talrolor.lib.widget.corner;

import android.content.Context;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

@Keep
public class MyRecycleview extends RecyclerView
{

    public MyRecycleview(@NonNull Context context) {
        super(context, null);
    }

    public MyRecycleview(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyRecycleview(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // This needs at least three ancestors above the view, because getParent returns null
        // beyond the root and a shallower hierarchy throws here. Disallowing interception keeps
        // that ancestor from taking over the gesture.
        this.getParent().getParent().getParent().requestDisallowInterceptTouchEvent(true);

        // Down and up fall through to the move log.
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
                Log.d("竖向滑动", "You up button");
            case MotionEvent.ACTION_MOVE:
                Log.d("竖向滑动", "You move button");
                break;
            default:
                break;
        }
        // Returning true for every action keeps the rest of the gesture's events coming to this
        // view.
        return true;
    }
}
