package cn.talrolor.lib.widget.textview;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * Text view drawn in bold (the paint's fake bold, so any font gets it) until setBold(false).
 */
public class BlodTextview extends AppCompatTextView {

    public BlodTextview(Context context) {
        this(context, null);
    }

    public BlodTextview(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public BlodTextview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBold(true);
    }

    public void setBold(boolean bold) {
        getPaint().setFakeBoldText(bold);
        invalidate();
    }
}
