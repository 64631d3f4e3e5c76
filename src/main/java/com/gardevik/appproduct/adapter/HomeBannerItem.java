/*
 * Supplies one banner slide per holder. createView inflates the slide layout and keeps its image
 * view, then bind loads the slide's image address into that view through Glide with slight corner
 * rounding.
 */
package com.gardevik.appproduct.adapter;

import android.content.Context;
import android.support.annotation.Keep;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.gardevik.xahyz.R;

import cn.talrolor.lib.widget.banner.holder.BannerItemHolder;

/**
 *自定义轮播图view item
 */
@Keep
public class HomeBannerItem implements BannerItemHolder<String> {

    /**
     * Set by createView and used by bind, so each holder must create its view before binding.
     */
    private ImageView mBannerIV;


    @Override
    public View createView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_home_banner, null);
        mBannerIV = view.findViewById(R.id.mBannerIV);
        return view;
    }

    @Override
    public void bind(Context context, String item, int position) {
        // Any exception while building the request is swallowed, so bind never throws; the same
        // bundled drawable serves as placeholder and error image.
        try {
            RoundedCorners roundedCorners = new RoundedCorners(1);
            Glide.with(context)
                    .load(item)
                    .apply(RequestOptions.bitmapTransform(roundedCorners).placeholder(R.drawable.banner_zhanwei)
                            .error(R.drawable.banner_zhanwei))
                    .into(mBannerIV);
        } catch (Exception e) {
        }
    }
}
