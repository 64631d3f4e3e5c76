/*
 * Shows a row of circular app icons in one of two modes chosen by the constructor. Given a list of
 * AppDataBean, it loads each entry's image address and uses the bundled default icon as
 * placeholder and on error. Given the placeholder constructor, it shows that default icon once per
 * element of nullList, which only sets the row count. isNull decides which list getItemCount and
 * onBindViewHolder read.
 */
package com.gardevik.appproduct.adapter;

import android.app.Activity;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.gardevik.appproduct.model.bean.AppDataBean;
import com.gardevik.xahyz.R;

import java.util.List;

/**
 * rc adapter 模板
 */
@Keep
public class NounMeIconAdpter extends RecyclerView.Adapter<NounMeIconAdpter.NounMeHolder> {

    private Activity context;
    private List<AppDataBean> list ;
    private NounMeIconItemClickListener mOnItemClickListener;

    private boolean isEditing;
    /**
     * True only after the placeholder constructor; in that mode list stays null and must not be
     * read.
     */
    boolean isNull = false;
    /**
     * Only its size is used, to decide how many placeholder icons appear.
     */
    List<String> nullList;

    public NounMeIconAdpter(Activity context, List<AppDataBean> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * isnull is stored as given. Passing false here leaves list null, so getItemCount would throw.
     */
    public NounMeIconAdpter(Activity context, List<String> nullList,boolean isnull) {
        this.context = context;
        this.nullList = nullList;
        this.isNull = isnull;
    }



    @NonNull
    @Override
    public NounMeHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_noun_icon_me, parent, false);
        return new NounMeHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull NounMeHolder holder, final int position) {
        // Placeholder mode ignores position and draws the same circle-cropped default icon in
        // every row.
        if (isNull) {
            Glide.with(context)
                    .load(R.drawable.app_me_zw_icon)
                    .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                    .into(holder.item_noun_img);
        } else {
            Glide.with(context)
                    .load(list.get(position).getImgUrl())
                    .apply(RequestOptions
                            .bitmapTransform(new CircleCrop())
                            .placeholder(R.drawable.app_me_zw_icon)
                            .error(R.drawable.app_me_zw_icon))
                    .into(holder.item_noun_img);
        }


    }

    @Override
    public int getItemCount() {
        // Example: placeholder mode with a three-element nullList gives three rows.
        if (isNull) {
            return nullList.size();
        }
        return list.size();
    }

    public void setOnItemClickListener(NounMeIconItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }


    public interface NounMeIconItemClickListener {
        public void onItemClick(View v, int position, NounMeHolder holder, List<AppDataBean> list);
    }


    /**
     * 各个控件
     */
    @Keep
    public static class NounMeHolder extends RecyclerView.ViewHolder {
        public ImageView item_noun_img;


        public NounMeHolder(View itemView) {
            super(itemView);
            item_noun_img = itemView.findViewById(R.id.item_noun_img);

        }
    }

}
