/*
 * Shows app entries in a RecyclerView, each with a name, an icon and an unread badge. The entry
 * named 全部 gets a bundled drawable instead of a remote icon, and every other entry loads its image
 * address through Glide. The badge follows each bean's isMsgShow flag. Taps go to the registered
 * listener with the position, the holder and the full list.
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
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.gardevik.appproduct.model.bean.AppDataBean;
import com.gardevik.xahyz.R;

import java.util.List;

/**
 * rc adapter 模板
 */
@Keep
public class NounAdpter extends RecyclerView.Adapter<NounAdpter.NounHolder> {

    private Activity context;
    private List<AppDataBean> list;
    /**
     * Invoked without a null check when a row is tapped, so register it before the list is shown.
     */
    private NounItemClickListener mOnItemClickListener;

    public NounAdpter(Activity context, List<AppDataBean> list) {
        this.context = context;
        this.list = list;
    }


    @NonNull
    @Override
    public NounHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_home_noun, parent, false);
        return new NounHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull NounHolder holder, final int position) {
        holder.item_noun_name.setText(list.get(position).getAppName());
        // equals is called on the name, so each AppDataBean needs a non-null app name.
        if (list.get(position).getAppName().equals("全部")) {
            Glide.with(context).load(R.drawable.app_more_icon_new).into(holder.item_noun_img);
        } else {
            Glide.with(context).load(list.get(position).getImgUrl()).into(holder.item_noun_img);
        }
        // Both branches set visibility, so a recycled holder never keeps the badge state of the
        // row it showed before.
        if (list.get(position).isMsgShow()) {
            holder.item_noun_unread_tv.setVisibility(View.VISIBLE);
        } else {
            holder.item_noun_unread_tv.setVisibility(View.INVISIBLE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the value captured when this row was bound, not a live lookup.
                mOnItemClickListener.onItemClick(holder.itemView, position, holder, list);
            }
        });

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void setOnItemClickListener(NounItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }


    public interface NounItemClickListener {
        public void onItemClick(View v, int position, NounHolder holder, List<AppDataBean> list);
    }


    /**
     * 各个控件
     */
    @Keep
    public static class NounHolder extends RecyclerView.ViewHolder {
        public ImageView item_noun_img;
        /**
         * item_noun_unread_tv is the badge toggled from isMsgShow.
         */
        public TextView item_noun_name,item_noun_unread_tv;

        public NounHolder(View itemView) {
            super(itemView);
            item_noun_name = itemView.findViewById(R.id.item_noun_name);
            item_noun_img = itemView.findViewById(R.id.item_noun_img);
            item_noun_unread_tv = itemView.findViewById(R.id.item_noun_unread_tv);
        }
    }
}
