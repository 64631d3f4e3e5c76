/*
 * Shows the user's chosen app entries with a name and a remote icon. While editing mode is on,
 * every row also shows an extra marker icon. The mode is a single flag set through
 * changetShowImage and read only during binding. Taps go to the registered listener with the row's
 * position, its holder and the full list.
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
public class NounMeAdpter extends RecyclerView.Adapter<NounMeAdpter.NounMeHolder> {

    private Activity context;
    private List<AppDataBean> list;
    private NounMeItemClickListener mOnItemClickListener;

    /**
     * Shared by all rows; false until changetShowImage sets it.
     */
    private boolean isEditing;

    public NounMeAdpter(Activity context, List<AppDataBean> list) {
        this.context = context;
        this.list = list;

    }


    /**
     * Only stores the flag. Rows already on screen keep their marker until they are rebound, so
     * callers must also refresh the adapter, for example with notifyDataSetChanged.
     */
    public void changetShowImage(boolean showImage) {
        isEditing = showImage;


    }


    @NonNull
    @Override
    public NounMeHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_noun_me, parent, false);
        return new NounMeHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull NounMeHolder holder, final int position) {
        context.getResources();
        // Set in both branches so a recycled holder picks up the current mode.
        if (isEditing) {
            holder.item_noun_icon.setVisibility(View.VISIBLE);
        } else {
            holder.item_noun_icon.setVisibility(View.INVISIBLE);
        }

        holder.item_noun_name.setText(list.get(position).getAppName());
        Glide.with(context).load(list.get(position).getImgUrl()).into(holder.item_noun_img);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null list makes the tap do nothing instead of calling the listener.
                if (list == null) {
                    return;
                }
                // The listener is called without a null check, so it must be registered before
                // rows can be tapped.
                mOnItemClickListener.onItemClick(holder.itemView, position, holder, list);
            }
        });

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void setOnItemClickListener(NounMeItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }


    public interface NounMeItemClickListener {
        public void onItemClick(View v, int position, NounMeHolder holder, List<AppDataBean> list);
    }


    /**
     * 各个控件
     */
    @Keep
    public static class NounMeHolder extends RecyclerView.ViewHolder {
        public ImageView item_noun_img, item_noun_icon;
        public TextView item_noun_name;
        public RelativeLayout noun_item_bg;

        public NounMeHolder(View itemView) {
            super(itemView);
            item_noun_name = itemView.findViewById(R.id.item_noun_name);
            item_noun_img = itemView.findViewById(R.id.item_noun_img);
            item_noun_icon = itemView.findViewById(R.id.item_noun_icon);
            noun_item_bg = itemView.findViewById(R.id.noun_item_bg);

        }
    }

}
