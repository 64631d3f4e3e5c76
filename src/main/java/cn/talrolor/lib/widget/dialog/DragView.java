/*
 * Lets a touch drag this layout around its parent. onInterceptTouchEvent watches each gesture and
 * takes it over once the finger passes the touch slop. onTouchEvent then moves the view by each
 * step's raw-coordinate delta, clamped to the parent's bounds. downX and downY are the reference
 * point that both handlers share and update.
 */
package cn.talrolor.lib.widget.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * Floating box the finger can drag anywhere inside its parent. Taps still reach its children; a
 * move past the touch slop turns into a drag.
 */
public class DragView extends LinearLayout {
    private final int touchSlop;
    private float downX, downY;
    private boolean dragging;

    public DragView(Context context) {
        this(context, null);
    }

    public DragView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getRawX();
                downY = ev.getRawY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Raw screen coordinates are used because the view itself moves during the drag.
                // Once this returns true, the rest of the gesture goes to onTouchEvent. Its first
                // move is measured from the down point, so the view catches up the slop distance
                // at once.
                dragging = Math.abs(ev.getRawX() - downX) > touchSlop || Math.abs(ev.getRawY() - downY) > touchSlop;
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getRawX();
            downY = ev.getRawY();
            return true;
        }
        // When the first pointer lifts, the reference moves to the second pointer's screen
        // position (the view offset rawX minus getX, plus getX(1)). The next move follows the
        // remaining finger without a jump.
        if (ev.getActionMasked() == MotionEvent.ACTION_POINTER_UP && ev.getActionIndex() == 0) {
            downX = ev.getRawX() - ev.getX() + ev.getX(1);
            downY = ev.getRawY() - ev.getY() + ev.getY(1);
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            moveBy(ev.getRawX() - downX, ev.getRawY() - downY);
            downX = ev.getRawX();
            downY = ev.getRawY();
        }
        return true;
    }

    private void moveBy(float dx, float dy) {
        View parent = (View) getParent();
        // Without a parent there is no upper bound. If the view is larger than the parent, maxX is
        // negative and the outer Math.max pins x to 0. For example, a parent 300 wide and a view
        // 400 wide give maxX -100 and x 0.
        float maxX = parent != null ? parent.getWidth() - getWidth() : Float.MAX_VALUE;
        float maxY = parent != null ? parent.getHeight() - getHeight() : Float.MAX_VALUE;
        setX(Math.max(0, Math.min(maxX, getX() + dx)));
        setY(Math.max(0, Math.min(maxY, getY() + dy)));
    }
}
