package cn.talrolor.lib.widget.errorview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Page shown in place of content that failed to load: a message in its middle, and a click
 * anywhere on it hands over to the retry listener.
 */
public class ErrorView extends FrameLayout {
    private final TextView messageView;

    public ErrorView(Context context) {
        this(context, null);
    }

    public ErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.WHITE);
        messageView = new TextView(context);
        messageView.setGravity(Gravity.CENTER);
        messageView.setTextColor(Color.parseColor("#666666"));
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        messageView.setText("加载失败，点击屏幕重试");
        addView(messageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setText(String text) {
        messageView.setText(text);
    }

    public void setClickListener(View.OnClickListener listener) {
        setOnClickListener(listener);
    }
}
