/*
 * Stand-in, not the product's code: marqueelibrary (com.gongwen.marqueen), not served. Only the
 * members the app calls.
 */
package com.gongwen.marqueen;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/** Makes one view per data item; the marquee view flips through them. */
public abstract class MarqueeFactory<V extends View, E> {
    protected final Context mContext;
    private final List<E> data = new ArrayList<>();
    private final List<V> views = new ArrayList<>();

    public MarqueeFactory(Context context) {
        mContext = context;
    }

    protected abstract V generateMarqueeItemView(E data);

    public void setData(List<E> datas) {
        data.clear();
        views.clear();
        if (datas != null) {
            for (E item : datas) {
                data.add(item);
                views.add(generateMarqueeItemView(item));
            }
        }
    }

    public List<E> getData() {
        return data;
    }

    public List<V> getMarqueeViews() {
        return views;
    }
}
