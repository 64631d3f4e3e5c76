package cn.talrolor.lib.widget.banner.holder;

import cn.talrolor.lib.widget.banner.BannerItemFactory;

/**
 * The holder an app's banner item implements (BannerItemFactory's ItemHolder under its own name).
 */
public interface BannerItemHolder<T> extends BannerItemFactory.ItemHolder<T> {
}
