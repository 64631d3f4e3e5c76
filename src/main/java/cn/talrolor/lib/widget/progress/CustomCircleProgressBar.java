/*
 * Draws a progress ring. setProgress clamps the value, builds the "done/total" text, updates the
 * content description and asks for a redraw. onDraw then paints a grey full circle, a blue arc for
 * the share done starting at the top, and two centred text lines. The paints and the oval live in
 * fields and are reused on every draw.
 */
package cn.talrolor.lib.widget.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Ring that fills clockwise with the percent, which it writes in its middle (and gives as its
 * content description), with the done and total sizes under it.
 */
public class CustomCircleProgressBar extends View {
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;
    private String sizeText = "";

    public CustomCircleProgressBar(Context context) {
        this(context, null);
    }

    public CustomCircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        // The stroke is 5dp wide. onDraw insets the oval by half of that width so the whole ring
        // stays inside the view bounds.
        ringPaint.setStrokeWidth(dp(5));
        textPaint.setTextAlign(Paint.Align.CENTER);
        // Starts at 0%, and the size line reads "/" because both sizes are empty.
        setProgress(0, "", "");
    }

    /** progress is clamped to 0..100; done and total are readable sizes such as "1.2MB". */
    public void setProgress(int progress, String done, String total) {
        this.progress = Math.max(0, Math.min(100, progress));
        this.sizeText = done + "/" + total;
        setContentDescription(this.progress + "%");
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float half = ringPaint.getStrokeWidth() / 2;
        oval.set(half, half, getWidth() - half, getHeight() - half);
        ringPaint.setColor(Color.parseColor("#E0E0E0"));
        canvas.drawArc(oval, 0, 360, false, ringPaint);
        ringPaint.setColor(Color.parseColor("#1E6FD9"));
        // The sweep starts at the top (-90 degrees) and runs clockwise. For example, progress 25
        // gives 360 * 25 / 100 = 90 degrees, a quarter ring.
        canvas.drawArc(oval, -90, 360f * progress / 100, false, ringPaint);
        textPaint.setColor(Color.parseColor("#333333"));
        textPaint.setTextSize(dp(18));
        // The baseline is the vertical centre, so the percent sits just above the middle and the
        // size text goes 16dp below it.
        canvas.drawText(progress + "%", getWidth() / 2f, getHeight() / 2f, textPaint);
        textPaint.setTextSize(dp(10));
        canvas.drawText(sizeText, getWidth() / 2f, getHeight() / 2f + dp(16), textPaint);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
