/*
 * Stand-in, not the product's code: marqueelibrary (com.gongwen.marqueen), not served. Only the
 * members the app calls.
 */
package com.gongwen.marqueen.util;

import android.view.View;

/** Told which item of a marquee was tapped. */
public interface OnItemClickListener<V extends View, E> {
    void onItemClickListener(V view, E data, int position);
}
