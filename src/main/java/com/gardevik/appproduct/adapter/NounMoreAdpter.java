/*
 * Lists the full set of app entries, each with a name and a remote icon. When the adapter is built
 * in editing mode, every row also shows an extra marker icon. The mode is fixed at construction
 * and read on each bind. Taps go to the registered listener with the row's position, its holder
 * and the full list.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.gardevik.appproduct.model.bean.AppDataBean;
import com.gardevik.xahyz.R;

import java.util.List;

/**
 * rc adapter 模板
 */
@Keep
public class NounMoreAdpter extends RecyclerView.Adapter<NounMoreAdpter.NounMoreHolder> {

    private Activity context;
    private List<AppDataBean> list;
    private NounMoreItemClickListener mOnItemClickListener;
    /**
     * Read on every bind; only the constructor sets it in this class.
     */
    boolean isEditing;

    public NounMoreAdpter(Activity context, List<AppDataBean> list, boolean isEditing) {
        this.context = context;
        this.list = list;
        this.isEditing = isEditing;
    }


    @NonNull
    @Override
    public NounMoreHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_noun_more, parent, false);
        return new NounMoreHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull NounMoreHolder holder, final int position) {
        context.getResources();

        // Both branches set visibility so a recycled holder shows the current mode; INVISIBLE
        // keeps the marker's space.
        if (isEditing) {
            holder.item_noun_icon.setVisibility(View.VISIBLE);
        } else {
            holder.item_noun_icon.setVisibility(View.INVISIBLE);
        }


        holder.item_noun_name.setText(list.get(position).getAppName());

        // The listener is called without a null check, so it must be registered first; position is
        // the value captured at bind time.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemClickListener.onItemClick(holder.itemView, position, holder, list);
            }
        });


        // The icon loads asynchronously through Glide after the text and click handler are already
        // in place.
        Glide.with(context).load(list.get(position).getImgUrl()).into(holder.item_noun_img);

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void setOnItemClickListener(NounMoreItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }


    public interface NounMoreItemClickListener {
        public void onItemClick(View v, int position, NounMoreHolder holder, List<AppDataBean> list);
    }


    /**
     * 各个控件
     */
    @Keep
    public static class NounMoreHolder extends RecyclerView.ViewHolder {
        /**
         * item_noun_icon is the editing marker, while item_noun_img shows the remote icon.
         */
        public ImageView item_noun_img, item_noun_icon;

        public TextView item_noun_name;
        public RelativeLayout noun_item_bg;

        public NounMoreHolder(View itemView) {
            super(itemView);
            item_noun_name = itemView.findViewById(R.id.item_noun_name);
            item_noun_img = itemView.findViewById(R.id.item_noun_img);
            item_noun_icon = itemView.findViewById(R.id.item_noun_icon);
            noun_item_bg = itemView.findViewById(R.id.noun_item_bg);

        }
    }

}
