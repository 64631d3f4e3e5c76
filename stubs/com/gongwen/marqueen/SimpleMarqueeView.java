/*
 * Stand-in, not the product's code: marqueelibrary (com.gongwen.marqueen), not served. Only the
 * members the app calls.
 */
package com.gongwen.marqueen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ViewFlipper;

import com.gongwen.marqueen.util.OnItemClickListener;

/**
 * Flips through the views of its factory every 3 s once started (ViewFlipper's startFlipping /
 * stopFlipping / isFlipping); a tap on the shown view tells the listener its item and position.
 */
public class SimpleMarqueeView<E> extends ViewFlipper {
    private MarqueeFactory factory;
    private OnItemClickListener onItemClickListener;

    public SimpleMarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFlipInterval(3000);
    }

    public void setMarqueeFactory(MarqueeFactory factory) {
        this.factory = factory;
        removeAllViews();
        for (Object view : factory.getMarqueeViews()) {
            final View item = (View) view;
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        int position = indexOfChild(item);
                        onItemClickListener.onItemClickListener(item, SimpleMarqueeView.this.factory.getData().get(position), position);
                    }
                }
            });
            addView(item);
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
