package cn.talrolor.lib.widget.banner;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Makes the holder of each banner page; BannerWrapperView asks for one per page it builds.
 */
public interface BannerItemFactory {

    ItemHolder createItem(ViewGroup parent);

    /** Builds one page's view, then shows the item of that page in it. */
    interface ItemHolder<T> {
        View createView(Context context);

        void bind(Context context, T item, int position);
    }
}
