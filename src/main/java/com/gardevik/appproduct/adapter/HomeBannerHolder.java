/*
 * Binds one MineBean to a page of the banner view: getLayoutId supplies the item layout and onBind
 * sets the title, subtitle and play-label colour based on the bean's type.
 */
package com.gardevik.appproduct.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.gardevik.appproduct.model.bean.MineBean;
import com.gardevik.xahyz.R;
import com.zhpan.bannerview.holder.ViewHolder;

public class HomeBannerHolder implements ViewHolder<MineBean> {
    Activity activity;

    public HomeBannerHolder(Activity activity) {
        this.activity = activity;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_home_banner;
    }

    @Override
    public void onBind(View view, MineBean data, int position, int size) {
        // Any exception is swallowed and leaves the page partly or fully unbound. For example, a
        // null type makes equals throw before any text is set.
        try {
            ImageView mBannerIV = view.findViewById(R.id.mBannerIV);
            TextView titleTV = view.findViewById(R.id.banner_title_tv);
            TextView playTV = view.findViewById(R.id.play_tv);

            TextView contentTV = view.findViewById(R.id.banner_content_tv);

            // Only the exact string "1" selects the certificate-management texts and the blue
            // label. Every other value, such as "2" or an empty string, falls through to the
            // seal-management texts and the orange label.
            if (data.getType().equals("1")) {
                titleTV.setText("移动证书管理");
                playTV.setTextColor(Color.parseColor("#6180FD"));
                contentTV.setText("证书在线办理与查询");
                new RoundedCorners(1);
            } else {
                titleTV.setText("电子印章管理");
                contentTV.setText("印章在线申请与查询");
                playTV.setTextColor(Color.parseColor("#FF8A6D"));
                new RoundedCorners(1);
            }
        } catch (Exception e) {
        }
    }
}
